package lt.selmera.image;

/**
 * Produces one fixed frame: each consumer receives it when it is added.
 */
public class SimpleFrameProducer extends AbstractFrameProducer {

    protected RGBBitmap frame;

    public SimpleFrameProducer(RGBBitmap frame) {
        this.frame = frame;
    }

    public void addConsumer(FrameConsumer consumer) {
        super.addConsumer(consumer);
        if (frame != null) {
            consumer.updateFrame(frame);
        }
    }

    /** Replaces the frame and hands it to every consumer. */
    public void setFrame(RGBBitmap frame) {
        this.frame = frame;
        if (frame != null) {
            updateConsumers(frame);
        }
    }
}
