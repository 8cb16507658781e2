/*
 * Image backed by an Android Bitmap, built either from a size or from an existing bitmap.
 */
package lt.selmera.chart.android.stubs.java.awt.image;

import android.graphics.Bitmap;

import lt.selmera.chart.android.stubs.java.awt.Image;

public class BufferedImage extends Image {

    public BufferedImage(int width, int height, int imageType) {
        super(width, height);
    }

    public BufferedImage(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Copies the given region into a new Bitmap; Bitmap.createBitmap throws
     * IllegalArgumentException when the region lies outside the source.
     */
    public BufferedImage getSubimage(int x, int y, int w, int h) {
        return new BufferedImage(Bitmap.createBitmap(bitmap, x, y, w, h));
    }
}
