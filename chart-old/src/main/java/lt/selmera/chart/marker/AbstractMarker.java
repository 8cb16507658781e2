package lt.selmera.chart.marker;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

/**
 * Base class for markers
 */
public abstract class AbstractMarker implements Marker, Serializable {
    /**
     * Shared by all markers. Dot3DMarker.draw flips it while AbstractChartObject.sharedFlag is
     * set, and LabeledMarker.prepare flips that flag while this is true.
     */
    public static boolean toggle;

    /**
     * Sets entity for marker
     */
    public void setEntity(ChartEntity entity) {
    }

    /**
     * Prepare marker to paint
     */
    public void prepare(Graphics g) {
    }

    /**
     * Draw marker
     */
    public void draw(Graphics g) {
    }

    /**
     * Set location of marker on graph in normalized coordinates
     */
    public abstract void setLocation(Projector p, NormalizedPoint location);

    /**
     * Reset marker
     */
    public void reset() {
    }

    /**
     * Set text alignment for marker
     */
    public void setTextAlignment(int horAlign1, int verAlign1) {
    }

    /**
     * Get marker bounds
     */
    public abstract Rectangle getBounds();
}
