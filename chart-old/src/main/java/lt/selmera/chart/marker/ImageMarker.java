/*
 * Draws a markerWidth x markerHeight box at the projected location: first a filled background,
 * then an image scaled into it, then an outline. The image comes from a file path, a URL or a
 * ready Image object. Path and URL sources are loaded lazily by the first draw that meets the
 * clip. draw blocks on a private lock until the toolkit reports, through imageUpdate, that loading
 * at the box size has finished, failed or been aborted. Setting a new source flushes the old image
 * so that the next draw reloads it.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.URL;

/**
 * Image marker
 */
public class ImageMarker extends SimpleMarkerBase implements ImageObserver {
    private Image image = null;
    /**
     * Monitor shared only by draw's wait and imageUpdate's notify.
     */
    private Object lock = new Object();
    /**
     * The URL and path setters clear each other, so at most one of these two sources is set at a
     * time.
     */
    URL imageUrl = null;
    int markerWidth = 6;
    int markerHeight = 6;
    String imagePath = null;

    /**
     * Default constructor
     */
    public ImageMarker() {
    }

    /**
     * Set size of marker. Image will be resized to this size.
     */
    public void setMarkerSize(int width, int height) {
        // Takes effect on the next draw; the image is scaled to this size rather than drawn at its
        // natural size.
        this.markerWidth = width;
        this.markerHeight = height;
    }

    /**
     * Set marker image. Image will be loaded by using Toolkit.getDefaultToolkit()
     * @see Toolkit
     */
    public void setImage(String fileName) {
        imagePath = fileName;
        imageUrl = null;
        resetImage();
    }

    /**
     * Set marker image. Image will be loaded by using Toolkit.getDefaultToolkit()
     * @see Toolkit
     */
    public void setImage(URL url) {
        imageUrl = url;
        imagePath = null;
        resetImage();
    }

    /**
     * Set marker image.
     */
    public void setImage(Image img) {
        // The old image is flushed before the new one is stored, so the image passed in is never
        // flushed here. The path and URL are left as they are, but draw loads from them only while
        // image is null.
        resetImage();
        image = img;
    }

    public Rectangle getBounds() {
        Point p = projectedLocation;
        // No extra pixel is added, because the outline is drawn at width-1 and height-1 and so
        // stays inside this box.
        return new Rectangle(p.x - markerWidth / 2, p.y - markerHeight / 2, markerWidth, markerHeight);
    }

    /**
     * When both sources are set, the URL is used; prepareImage with -1,-1 starts loading at
     * natural size, with no observer.
     */
    private Image loadImage() throws IOException {
        if (imagePath == null && imageUrl == null) {
            return null;
        } else {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image image1 = null;
            if (imageUrl != null) {
                image1 = toolkit.getImage(imageUrl);
            } else if (imagePath != null) {
                image1 = toolkit.getImage(imagePath);
            }
            if (image1 != null) {
                toolkit.prepareImage(image1, -1, -1, null);
            }
            return image1;
        }
    }

    public void draw(Graphics g) {
        Rectangle bounds = getBounds();
        if (g.getClipBounds().intersects(bounds)) {
            // Lazy load: an image from a path or URL is created on the first draw that meets the
            // clip, and again after each resetImage.
            if (image == null) {
                try {
                    image = loadImage();
                } catch (IOException e) {
                }
            }
            int x = projectedLocation.x;
            int y = projectedLocation.y;
            Polygon p = new Polygon();
            p.addPoint(x, y - markerHeight / 2);
            p.addPoint(x + markerWidth / 2, y);
            p.addPoint(x, y + markerHeight / 2);
            p.addPoint(x - markerWidth / 2, y);
            Color oldColor = g.getColor();
            if (fillColor != null) {
                g.setColor(fillColor);
            }
            // The background is filled whether or not the image is ready, so a missing or failed
            // image still shows a coloured box.
            g.fillRect(x - markerWidth / 2, y - markerHeight / 2, markerWidth, markerHeight);
            if (image != null) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                // Completeness is checked at the box size because the image is drawn scaled to
                // that size, and a scaled version loads separately.
                if ((toolkit.checkImage(image, bounds.width, bounds.height, null) & ImageObserver.ALLBITS) == 0) {
                   // prepareImage starts loading at this size and registers this observer while lock
                   // is held. imageUpdate needs the same lock to notify, so the notify cannot arrive
                   // before wait releases it. No wait when loading already finished, failed or aborted.
                   synchronized(lock) {
                        if (!toolkit.prepareImage(image, bounds.width, bounds.height, this)
                                && (toolkit.checkImage(image, bounds.width, bounds.height, null)
                                    & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
                            try {
                                // Blocks the painting thread until imageUpdate notifies; an
                                // interrupt just ends the wait, and the later check decides
                                // whether to draw.
                                lock.wait();
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                }
                // After an error or abort ALLBITS stays clear, so only the background and outline
                // are painted.
                if ((toolkit.checkImage(image, bounds.width, bounds.height, null) & ImageObserver.ALLBITS) != 0) {
                    g.drawImage(image, x - markerWidth / 2, y - markerHeight / 2, markerWidth, markerHeight, null);
                }
            }
            g.setColor(oldColor);
            if (outlineColor != null) {
                g.setColor(outlineColor);
            }
            g.drawRect(x - markerWidth / 2, y - markerHeight / 2, markerWidth - 1, markerHeight - 1);
            g.setColor(oldColor);
        }
    }

    /**
     * Returning true keeps updates coming while loading goes on. The first ALLBITS, ERROR or ABORT
     * flag wakes the thread waiting in draw and returns false to stop further callbacks.
     */
    public boolean imageUpdate(Image img, int infoflag, int x, int y, int width, int height) {
        if ((infoflag & ImageObserver.ALLBITS) == 0
                && (infoflag & ImageObserver.ERROR) == 0
                && (infoflag & ImageObserver.ABORT) == 0) {
            return true;
        } else {
            synchronized(lock) {
                lock.notify();
            }
            return false;
        }
    }

    /**
     * Resets image. Called before setting new image.
     */
    protected void resetImage() {
        // Flushing frees the loaded pixel data; clearing the field makes the next draw load again
        // from the current path or URL.
        if (image != null) {
            image.flush();
            image = null;
        }
    }
}
