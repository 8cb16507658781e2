/*
 * Declares the abstract AWT-style drawing surface that chart code draws through, with the subclass
 * supplying color, clipping, transform, image, text and font-metric operations. The only concrete
 * method here, getFontMetrics(), measures the current font by passing getFont() to the abstract
 * getFontMetrics(Font).
 */
package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;
import lt.selmera.math.geom.Rectangle2D;

public abstract class Graphics {

    public abstract Graphics create();

    public abstract Color getColor();

    public abstract void setColor(Color color);

    public abstract void translate(int x, int y);

    public abstract void dispose();

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract boolean drawImage(Image image, int x, int y, ImageObserver imageObserver);

    public abstract boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver imageObserver);

    public abstract void drawString(String string, int x, int y);

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract FontMetrics getFontMetrics(Font font);

    public abstract Font getFont();

    public abstract Rectangle2D getClipBounds();

    /**
     * Whatever font getFont() returns, including one derived by the subclass, is passed straight
     * on to getFontMetrics(Font).
     */
    public FontMetrics getFontMetrics() {
        return getFontMetrics(getFont());
    }
}
