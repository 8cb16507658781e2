/*
 * Draws a round marker whose radius shrinks with depth when the chart projects in 3D. setLocation
 * computes both the 2D point and the radius, which getBounds and draw then read, so it must run
 * before either. With a plain projector it falls back to the base-class placement and a fixed
 * radius.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.Projector3D;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * Three-dimensional dot marker
 */
public class Dot3DMarker extends SimpleMarkerBase {
    double depthScale = 1.8;
    int radius = 0;

    /**
     * Default constructor
     */
    public Dot3DMarker() {
    }

    /**
     * Set location of marker on graph using projector
     * If projector supports 3D operations, set to 3D version of marker 
     */
    public void setLocation(Projector p, NormalizedPoint location) {
        if (p instanceof Projector3D) {
            Projector3D p3 = (Projector3D)p;
            // The location is copied so that transform does not change the caller's point; with a
            // 3D projector the location must be a Point3D or the cast fails.
            Point3D newLocation = new Point3D((Point3D)location);
            p3.transform(newLocation);
            p3.projectTo2D(newLocation, projectedLocation);
            // Smaller y gives a larger dot: y of 0 gives (int)(1.8*2.0)=3, and y of 1 gives
            // (int)1.8=1, because the cast truncates toward zero.
            radius = (int)(depthScale * (2.0 - newLocation.y));
        } else {
            // A 2D projector gets a fixed radius of 4, which makes a 9x9 box in getBounds.
            radius = 4;
            super.setLocation(p, location);
        }
    }

    public Rectangle getBounds() {
        Point p = projectedLocation;
        int radius1 = radius;
        // The extra pixel covers the outline that drawOval paints at width 2*radius; for example,
        // radius 3 gives a 7x7 box starting at x-3.
        return new Rectangle(p.x - radius1, p.y - radius1, radius1 * 2 + 1, radius1 * 2 + 1);
    }

    /**
     * Unlike the flat markers, this one paints without testing the clip bounds, so it works on a
     * Graphics with no clip.
     */
    public void draw(Graphics g) {
        boolean commonToggle = AbstractMarker.toggle;
        Point p = projectedLocation;
        int radius1 = radius;
        Color oldColor = g.getColor();
        if (fillColor != null) {
            g.setColor(fillColor);
        }
        g.fillOval(p.x - radius1, p.y - radius1, radius1 * 2, radius1 * 2);
        g.setColor(oldColor);
        if (outlineColor != null) {
            g.setColor(outlineColor);
        }
        g.drawOval(p.x - radius1, p.y - radius1, radius1 * 2, radius1 * 2);
        g.setColor(oldColor);
        if (AbstractChartObject.sharedFlag) {
            AbstractMarker.toggle = !commonToggle;
        }
    }
}
