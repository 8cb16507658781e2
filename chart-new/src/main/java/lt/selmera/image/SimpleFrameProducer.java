package lt.selmera.image;

/**
 * Produces one fixed frame: each consumer gets it when added.
 */
public class SimpleFrameProducer extends AbstractFrameProducer {
	protected RGBBitmap frame;

	public SimpleFrameProducer(RGBBitmap frame) {
		this.frame = frame;
	}

	@Override
	public void addConsumer(FrameConsumer consumer) {
		super.addConsumer(consumer);
		if (frame != null)
			consumer.updateFrame(frame);
	}

	public RGBBitmap getFrame() {
		return frame;
	}
}
