/*
 * Wraps a BufferedImage as a Paint; the anchor rectangle is not stored, and only the image can be
 * read back.
 */
package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.geom.Rectangle2D;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;

public class TexturePaint implements Paint {
    private BufferedImage bufImg;

    public TexturePaint(BufferedImage txtr, Rectangle2D anchor) {
        bufImg = txtr;
    }

    public BufferedImage getImage() {
        return bufImg;
    }
}
