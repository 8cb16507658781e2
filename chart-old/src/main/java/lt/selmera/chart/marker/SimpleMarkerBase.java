package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Point;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

/**
 * Base of the plain markers: the projected location and the fill and outline colours
 * (null draws in the graphics' current colour).
 */
public abstract class SimpleMarkerBase extends AbstractMarker {

    protected final Point projectedLocation = new Point();
    protected Color fillColor;
    protected Color outlineColor;

    public void setLocation(Projector p, NormalizedPoint location) {
        p.project(location, projectedLocation);
    }

    /** Puts the marker at a screen point. */
    public void setLocation(Projector p, Point location) {
        projectedLocation.setLocation(location);
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setOutlineColor(Color color) {
        outlineColor = color;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }
}
