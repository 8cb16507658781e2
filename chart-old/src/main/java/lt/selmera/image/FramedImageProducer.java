package lt.selmera.image;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * Turns a FrameProducer into an AWT ImageProducer. It stays registered as a FrameConsumer while it
 * has ImageConsumers.
 */
public class FramedImageProducer
  implements ImageProducer, FrameConsumer
{
  /**
   * Pre-constructed ColorModel for the most common color models.
   * (RGB-888)
   */
  public static final ColorModel direct24bit =
    new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff);
  /**
   * (ARGB-8888)
   */
  public static final ColorModel direct32bit =
    new DirectColorModel(32, 0xff0000, 0x00ff00, 0x0000ff, 0xff000000);
  /**
   * FrameProducer that is providing this FramedImageProducer with bitmaps.
   */
  FrameProducer frameProducer;
  /**
   * Latest frame passed to us from <code>frameProducer</code>.
   */
  RGBBitmap bitmap;
  /**
   * Do we send multiple frames, as for a video stream?
   */
  boolean multiframe;
  /**
   * ColorModel used.
   */
  ColorModel colorModel = direct32bit;
  /**
   * Vector containing all ImageConsumers interested in the current Frame.
   */
  Vector consumers = new Vector();
  /**
   * ImageConsumers that have already been sent dimensions, color model and hints.
   * see <code>updateConsumer()</code>.
   */
  Vector initializedConsumers = new Vector();

  /**
   * @param multiframe Set to true if it's a video stream, false if one imgage.
   * @param fp FrameProducer to get images from.
   */
  public FramedImageProducer(boolean multiframe, FrameProducer fp)
  {
    frameProducer = fp;
    this.multiframe = multiframe;
  }

  /**
   * Constructs a FramedImageProducer using <code>fp</code> as the
   * FrameProducer.
   *
   * @param fp FrameProducer which provides us with frames.
   */
  public FramedImageProducer(FrameProducer fp)
  {
    this(false, fp);
  }

  /**
   * Uses <code>rgbb</code> as a static image.
   *
   * @param rgbb Bitmap to provide to ImageConsumers.
   */
  public FramedImageProducer(RGBBitmap rgbb)
  {
    this(false, new SimpleFrameProducer(rgbb));
  }

  /**
   * Stores the new frame and sends it to every connected ImageConsumer.
   *
   * @param rgbb RGBBitmap to pass to each Consumer.
   */
  public void updateFrame(RGBBitmap rgbb)
  {
    // The bitmap is stored before the fan-out, so a consumer that addConsumer adds meanwhile
    // receives this frame.
    bitmap = rgbb;

    //Copy Vector into array.
    ImageConsumer[] consumers;
    // The array is a snapshot because updateConsumer may remove consumers, for example after a
    // static image.
    synchronized(this.consumers)
    {
      consumers = new ImageConsumer[this.consumers.size()];
      this.consumers.copyInto(consumers);
    }

    for (int i = consumers.length - 1; i >= 0; i--)
    {
      updateConsumer(consumers[i]);
    }
  }

  /**
   * Update individual connected ImageConsumers.
   */
  protected void updateConsumer(ImageConsumer ic)
  {
    try
    {
      boolean updated = false;

      synchronized(consumers)
      {
        // The check and the add share the consumers lock, so dimensions, colour model and hints go
        // to each consumer only once.
        if (!initializedConsumers.contains(ic))
        {
          initializedConsumers.addElement(ic);
          updated = true;
        }
      }
      if (updated)
      {
        // Membership is checked again before every callback, since a consumer may remove itself
        // from inside any of them.
        if (isConsumer(ic))
        {
          ic.setDimensions(bitmap.width(), bitmap.height());
        }
        if (isConsumer(ic))
        {
          ic.setColorModel(colorModel);
        }
        if (isConsumer(ic))
        {
          // SINGLEFRAME is sent only when multiframe is false.
          ic.setHints(
            multiframe
              ? ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS
              : ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        }
      }

      if (isConsumer(ic))
      {
        sendPixels(ic);
        // SINGLEFRAMEDONE keeps a multi-frame consumer for the next frame, and STATICIMAGEDONE
        // ends a static one.
        ic.imageComplete(multiframe ? ImageConsumer.SINGLEFRAMEDONE : ImageConsumer.STATICIMAGEDONE);
      }
      //If we're static only send one frame, then disassociate.
      if (isConsumer(ic) && !multiframe)
      {
        // In static mode the consumer is then sent IMAGEERROR and removed, so it receives no more
        // frames.
        ic.imageComplete(ImageConsumer.IMAGEERROR);
        removeConsumer(ic);
      }
    }
    catch (Exception e)
    {
      // An exception from one consumer is logged and reported to that consumer only. The consumer
      // stays registered, and the others are still updated by updateFrame.
      System.err.println("FramedImageProducer error: " + e);
      if (isConsumer(ic))
      {
        ic.imageComplete(ImageConsumer.IMAGEERROR);
      }
    }
  }

  /**
   * Will allow subsequent consumers to view all frames.
   */
  public void setMultiframe(boolean multiframe)
  {
    // Consumers that were already initialized keep the hints they were sent.
    this.multiframe = multiframe;
  }

  /**
   * Sets the color model used by this FramedImageProducer.
   * @param cm New color model.
   */
  public void setColorModel(ColorModel cm)
  {
    // Consumers already initialized keep the colour model they were sent, but later setPixels
    // calls pass this one.
    this.colorModel = cm;
  }

  /**
   * @param ic ImageConsumer to see if interested.
   * @return True if <code>ic</code> is a connected ImageConsumer.
   */
  public boolean isConsumer(ImageConsumer ic)
  {
    synchronized(consumers)
    {
      return consumers.contains(ic);
    }
  }

  /**
   * @see java.awt.image.ImageProducer#addConsumer
   */
  public void addConsumer(ImageConsumer ic)
  {
    synchronized(consumers)
    {
      if (consumers.contains(ic))
      {
        return;
      }
      consumers.addElement(ic);
    }
    // A late consumer is served the current bitmap at once. In static mode that ends the work.
    if (bitmap != null)
    {
      updateConsumer(ic);
      //A static image needs no further frames.
      if (!multiframe)
      {
        return;
      }
    }
    // FrameGrabber ignores a repeated addConsumer for the same consumer, so calling this for every
    // new ImageConsumer does not register twice.
    frameProducer.addConsumer(this);
  }

  /**
   * @see java.awt.image.ImageProducer#removeConsumer
   */
  public void removeConsumer(ImageConsumer ic)
  {
    synchronized(consumers)
    {
      initializedConsumers.removeElement(ic);
      consumers.removeElement(ic);

      //If there are no more connected ImageConsumer's
      if (consumers.size() == 0)
      {
        // When the last consumer leaves, this producer stops taking frames from frameProducer.
        frameProducer.removeConsumer(this);

        //Do not hold on to a frame if we won't be using it.
        if (multiframe)
        {
          // A static bitmap is kept so later consumers can still be served without the producer.
          bitmap = null;
        }
      }
    }
  }

  /**
   * @see java.awt.image.ImageProducer#startProduction
   */
  public void startProduction(ImageConsumer ic)
  {
    // A consumer that is already registered gets nothing new from this call, because addConsumer
    // returns early.
    addConsumer(ic);
  }

  /**
   * @see java.awt.image.ImageProducer#requestTopDownLeftRightResend
   */
  public void requestTopDownLeftRightResend(ImageConsumer ic)
  {
  }

  /**
   * Send pixels to an ImageConsumer.
   * @param ic ImageConsumer to update with pixels.
   */
  private void sendPixels(ImageConsumer ic)
  {
    if (isConsumer(ic))
    {
      // The scansize equals the width, since pixels are stored row by row with no padding.
      ic.setPixels(
        0,
        0,
        bitmap.width(),
        bitmap.height(),
        colorModel,
        bitmap.pixels(),
        0,
        bitmap.width());
    }
  }

  /**
   * Sends a particular region which has been updated.
   * @param ic ImageConsumer to send updated pixels to.
   * @param region Rectangle region within image we are sending.
   */
  private void sendPixelRegion(ImageConsumer ic, Rectangle region)
  {
    if (isConsumer(ic))
    {
      // The offset points at the region's first pixel. Width 100 and region (5, 2) give 205.
      ic.setPixels(
        region.x,
        region.y,
        region.width,
        region.height,
        colorModel,
        bitmap.pixels(),
        region.y * bitmap.width() + region.x,
        bitmap.width());
    }
  }
}
