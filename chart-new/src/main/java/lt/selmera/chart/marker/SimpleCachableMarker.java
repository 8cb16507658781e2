/*
 * Lets a marker draw its symbol once into an offscreen image and stamp that image on later draws.
 * The constructor registers the marker as a listener on its style. While caching is on, each style
 * notification and each size change drops the image, so the next draw by a subclass rebuilds it.
 * Subclasses read markerSize, cachingEnabled and cacheImage directly and create images through the
 * shared factory, and dispose unregisters the listener.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;

public abstract class SimpleCachableMarker extends AbstractMarker implements SymetricMarker, StylesheetListener {

    private static final long serialVersionUID = 8943066959700664088L;

    /**
     * Size of square, in which marker symbol is inscribed.
     */
    protected double markerSize = 0;

    protected boolean cachingEnabled = false;
    /**
     * Null means no image yet; subclasses build it lazily when drawing, and resetCache sets it
     * back to null.
     */
    protected Image cacheImage;

    protected static final ImageFactory imageFactory = new BufferedImageFactory();


    public SimpleCachableMarker() {
        style.addListener(this);
    }


    /**
     * Enables graphics caching for this marker. Enabling caching may
     * huge increase marker drawing speed. This option is disabled by default.
     *
     * @param flag true for enabling caching
     */
    public void setCachingEnabled(boolean flag) {
        // Only stores the flag and keeps any existing image; style and size changes made while
        // caching is off do not clear it.
        cachingEnabled = flag;
    }


    public boolean isCachingEnabled() {
        return cachingEnabled;
    }


    public void stylesheetChanged(Stylesheet stylesheet) {
        if (cachingEnabled) {
            resetCache();
        }
    }


    public void stylesheetKeyChanged(Stylesheet stylesheet, Key key) {
        if (cachingEnabled) {
            resetCache();
        }
    }


    /**
     * Flushes the image before dropping the reference, then leaves null so the next cached draw
     * rebuilds it at the current size and style.
     */
    protected void resetCache() {
        if (cacheImage != null) {
            cacheImage.flush();
            cacheImage = null;
        }
    }


    public void setMarkerSize(double markerSize) {
        this.markerSize = markerSize;
        if (cachingEnabled) {
            resetCache();
        }
    }


    public double getMarkerSize() {
        return markerSize;
    }


    public void dispose() {
        super.dispose();
        // Unregisters from the style after the superclass cleanup, so later style changes no
        // longer reach this marker.
        style.removeListener(this);
        cacheImage = null;
    }

    
    protected static interface ImageFactory {

        Image createImage(int width, int height);
    }


    protected static final class BufferedImageFactory implements ImageFactory {

        public Image createImage(int width, int height) {
            return new BufferedImage(width, height, 6);
        }
    }

}
