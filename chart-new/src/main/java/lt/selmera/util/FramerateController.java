/*
 * Paces a drawing loop: the frame rate becomes a delay in milliseconds, and waitForNextFrame
 * blocks on a monitor only for the part of that delay not yet elapsed since the last frame stamp.
 */
package lt.selmera.util;

/**
 * Helper class that limits the redraw time.
 *
 */
@Deprecated()
public class FramerateController {

    long delay;
    long lastTimestamp;

    public FramerateController(float fps) {
        // 25 fps gives 40 ms; 30 fps gives 33, truncated.
        delay = (long) (1000.0 / fps);
        startFrame();
    }

    public void startFrame() {
        lastTimestamp = System.currentTimeMillis();
    }

    public void waitForNextFrame(Object obj) throws InterruptedException {
        long curTimestamp = System.currentTimeMillis();

        long remains = lastTimestamp + delay - curTimestamp;

        if (remains > 0) {
            synchronized (obj) {
                obj.wait(remains);
            }
        }
        // The next frame is measured from after this wait.
        lastTimestamp = System.currentTimeMillis();
    }

    public void waitForNextFrame() throws InterruptedException {
        waitForNextFrame(this);
    }
}
