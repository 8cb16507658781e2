package lt.selmera.image;

/**
 * Hands frames to the consumers added to it.
 */
public interface FrameProducer {
	void addConsumer(FrameConsumer consumer);

	void removeConsumer(FrameConsumer consumer);

	boolean isConsumer(FrameConsumer consumer);
}
