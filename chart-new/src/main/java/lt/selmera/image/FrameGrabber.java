package lt.selmera.image;

import java.util.Hashtable;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.chart.android.stubs.java.awt.image.ImageConsumer;
import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;

/**
 * FrameGrabber can bind to an Image object to receive pixels once they become
 * available.
 */
public class FrameGrabber extends AbstractFrameProducer implements
		ImageConsumer, FrameProducer {

	/**
	 * The producer of the original pixel data.
	 */
	protected ImageProducer source;

	/**
	 * The incomplete bitmap of pixels that have been successfully loaded. Is
	 * null if pixels are not yet available.
	 */
	protected RGBBitmap frame = null;

	/**
	 * The bitmap of pixels that have been successfully loaded. Is null if pixels
	 * are not yet completed available.
	 */
	protected RGBBitmap completeFrame = null;

	/**
	 * Used to determine if there is a grab action in progress.
	 */
	protected boolean grabbing = false;

	/**
	 * If true, no more grab operations will be done.
	 */
	protected boolean singleFrame = false;

	/**
	 * Creates a new FrameGrabber to get frames from the specified ImageProducer.
	 * 
	 * @param source
	 *            the ImageProducer to use as a frame/pixel provider
	 */
	public FrameGrabber(ImageProducer source) {
		this.source = source;
	}

	/**
	 * Adds the specified FrameConsumer to make the grab frame.
	 * 
	 * @param frameConsumer
	 *            the FrameConsumer to use in this operation
	 */
	public void addConsumer(FrameConsumer frameConsumer) {
		// Returning here keeps a duplicate consumer from getting a second initial frame.
		if (isConsumer(frameConsumer)) {
			return;
		}
		super.addConsumer(frameConsumer);
		// A late consumer gets the last complete frame at once.
		if (completeFrame != null) {
			frameConsumer.updateFrame(completeFrame);
		}
		// Production restarts unless a static image has already completed.
		if (!singleFrame || completeFrame == null) {
			startGrabbing();
		}
	}

	// -- ImageConsumer interface --
	public void setDimensions(int width, int height) {
		// A new bitmap is allocated here, and setPixels relies on this having happened first.
		frame = new RGBBitmap(width, height);
	}

	public void setColorModel(ColorModel model) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			int[] pixels, int off, int scansize) {
		frame.setPixels(x, y, w, h, model, pixels, off, scansize);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			byte[] pixels, int off, int scansize) {
		frame.setPixels(x, y, w, h, model, pixels, off, scansize);
	}

	public void imageComplete(int status) {
		switch (status) {
		case 1: // image error
		case 4: // image aborted
			frame = null;
			completeFrame = null;
			stopGrabbing();
			// Consumers receive null to signal the failure.
			updateConsumers(null);
			break;
		case 2: // single frame done
			// completeFrame shares the bitmap that later pixel deliveries keep writing into.
			completeFrame = frame;
			updateConsumers(completeFrame);
			break;
		case 3: // static image done
			singleFrame = true;
			completeFrame = frame;
			stopGrabbing();
			updateConsumers(completeFrame);
			break;
		default:
			break;
		}
	}

	public void setProperties(Hashtable<?, ?> properties) {
	}

	public void setHints(int hint) {
	}

	/**
	 * The flag keeps startProduction from being called twice for one grab.
	 */
	protected void startGrabbing() {
		if (!grabbing) {
			grabbing = true;
			source.startProduction(this);
		}
	}

	protected void stopGrabbing() {
		if (grabbing) {
			grabbing = false;
			source.removeConsumer(this);
		}
	}

	/**
	 * Once no consumers remain, production stops. For non-static images the cached frame is also
	 * dropped, so the next consumer restarts from scratch.
	 */
	protected void updateConsumers(RGBBitmap frame) {
		super.updateConsumers(frame);
		synchronized (frameConsumers) {
			if (frameConsumers.isEmpty()) {
				stopGrabbing();
				if (!singleFrame) {
					completeFrame = null;
				}
			}
		}
	}
}
