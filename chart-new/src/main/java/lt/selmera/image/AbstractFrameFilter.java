package lt.selmera.image;

/**
 * A frame producer that passes each frame it receives on through filterFrame.
 */
public abstract class AbstractFrameFilter extends AbstractFrameProducer implements FrameConsumer {

	private RGBBitmap output;

	public abstract void filterFrame(RGBBitmap src, RGBBitmap dest);

	public void updateFrame(RGBBitmap frame) {
		if (output == null || output.width() != frame.width() || output.height() != frame.height())
			output = new RGBBitmap(frame.width(), frame.height());
		filterFrame(frame, output);
		updateConsumers(output);
	}
}
