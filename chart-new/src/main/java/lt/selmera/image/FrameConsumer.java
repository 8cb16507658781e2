package lt.selmera.image;

/**
 * Receives frames from a frame producer.
 */
public interface FrameConsumer {
	void updateFrame(RGBBitmap frame);
}
