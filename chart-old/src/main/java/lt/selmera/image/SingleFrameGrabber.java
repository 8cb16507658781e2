package lt.selmera.image;

import java.awt.image.ImageProducer;

/**
 * This class extends {@code SimpleFrameProducer} to grab a single frame from
 * an {@code ImageProducer}. The frame is grabbed once, when the first
 * {@code FrameConsumer} is added, and is then available to all
 * {@code FrameConsumer}s.
 * 
 */
public class SingleFrameGrabber extends SimpleFrameProducer {

  /**
   * Grabs a frame from specified image producer, waiting until it is
   * available, and returns it as a {@code RGBBitmap}.
   * 
   * @param source
   *          the image producer.
   * @return the grabbed frame.
   * @throws InterruptedException
   *           if operation is interrupted.
   */
  public static RGBBitmap grab(ImageProducer source) throws InterruptedException {
    FrameGrabber grabber = new FrameGrabber(source);
    SimpleFameConsumer consumer = new SimpleFameConsumer();
    grabber.addConsumer(consumer);

    // Blocks until the grabber delivers a frame to the consumer.
    RGBBitmap frame = consumer.awaitFrame();

    grabber.removeConsumer(consumer);

    return frame;
  }

  /**
   * Frame consumer that keeps the last received frame.
   * 
   */
  private static class SimpleFameConsumer implements FrameConsumer {

    RGBBitmap frame = null;

    @Override
    public synchronized void updateFrame(RGBBitmap frame) {
      this.frame = frame;
      notify();
    }

    /**
     * Both methods lock the consumer, so a frame delivered before this call is seen by the null
     * check instead of being waited for.
     */
    public synchronized RGBBitmap awaitFrame() throws InterruptedException {
      while (frame == null) {
        wait();
      }
      return frame;
    }
  }

  /**
   * The image source.
   */
  protected ImageProducer source;

  /**
   * Construct producer that grabs frames from specified image source.
   * 
   * @param source
   *          the image source to grab frame data from.
   */
  public SingleFrameGrabber(ImageProducer source) {
    // No frame is passed up; addConsumer grabs one while frame is null.
    super(null);
    this.source = source;
  }

  @Override
  public void addConsumer(FrameConsumer consumer) {
    try {
      // Only the first successful grab runs, and later consumers get the same frame. If
      // interrupted, frame stays null, the interrupt is kept, the consumer is not added, and the
      // next addConsumer tries again.
      if (frame == null) {
        frame = grab(source);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return;
    }
    super.addConsumer(consumer);
  }
}
