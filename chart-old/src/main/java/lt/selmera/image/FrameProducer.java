package lt.selmera.image;

/** Hands frames (bitmaps) to its consumers. */
public interface FrameProducer {

    boolean isConsumer(FrameConsumer consumer);

    void addConsumer(FrameConsumer consumer);

    void removeConsumer(FrameConsumer consumer);
}
