package lt.selmera.image;

import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;

/**
 * A simple frame grabber, which retrieves a single frame from the source image producer, then finishes it's work.
 */
public class SingleFrameGrabber extends SimpleFrameProducer {

	/**
	 * Grabs a frame from the given image producer, then finishes
	 * 
	 * @param aSource
	 * @return a Populated RGB frame buffer
	 * @throws InterruptedException
	 */
	public static RGBBitmap grab(ImageProducer aSource) throws InterruptedException {
		// getFrame blocks until the grabber has called updateFrame on this consumer. Only then is
		// the consumer unregistered.
		FrameGrabber lFrameGrabber = new FrameGrabber(aSource);
		SimpleFameConsumer lFrameConsumer = new SimpleFameConsumer();
		lFrameGrabber.addConsumer(lFrameConsumer);
		RGBBitmap lFrame = lFrameConsumer.getFrame();
		lFrameGrabber.removeConsumer(lFrameConsumer);
		return lFrame;
	}

	/**
	 * Image producer source
	 */
	protected ImageProducer source;

	public SingleFrameGrabber(ImageProducer aSource) {
		// No frame exists yet; it is grabbed lazily on the first addConsumer.
		super(null);
		this.source = aSource;
	}

	/**
	 * Grabs a single frame from the image producer if none was grabbed yet, then registers the consumer.
	 */
	@Override
	public void addConsumer(FrameConsumer aConsumer) {
		try {
			// The frame is grabbed only once and reused for later consumers. If the wait is
			// interrupted, frame stays null and the next addConsumer tries again.
			if (this.frame == null) {
				this.frame = grab(this.source);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		super.addConsumer(aConsumer);
	}

	/**
	 * A simple frame consumer to wait for the first frame from a single frame producer
	 */
	private static class SimpleFameConsumer implements FrameConsumer {

		/**
		 * Retrieved frame
		 */
		RGBBitmap frame = null;

		/**
		 * Stores the received frame and wakes up a waiting reader
		 */
		public synchronized void updateFrame(RGBBitmap aFrame) {
			this.frame = aFrame;
			notify();
		}

		/**
		 * Blocking method to retrieve a frame
		 * 
		 * @return the received frame
		 * @throws InterruptedException
		 */
		public synchronized RGBBitmap getFrame() throws InterruptedException {
			// The loop covers spurious wakeups. wait() releases the monitor so updateFrame can
			// enter and store the frame.
			while (frame == null) {
				wait();
			}
			return frame;
		}

	}

}
