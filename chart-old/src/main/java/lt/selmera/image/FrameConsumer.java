package lt.selmera.image;

/** Receives the frames (bitmaps) of a frame producer. */
public interface FrameConsumer {

    void updateFrame(RGBBitmap frame);
}
