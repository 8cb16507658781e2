/*
 * Builds a regular polygon with pointsCount vertices spaced evenly on a circle of radius
 * markerSize around (x,y) for the inherited CrossMarker drawing.
 */
package lt.selmera.chart.marker;

import lt.selmera.math.geom.Polygon2D;

/**
 * Draws a regular polygon marker. The polygon's number of points can be set; its rotation is taken from
 * {@link AbstractMarker#getRotationAngle()}.
 * 
 */
public class PolygonMarker extends CrossMarker {
    
    private static final long serialVersionUID = 7957498847288043707L;
    
    private int pointsCount = 5;
    
    public PolygonMarker() {
        super();
        setMarkerSize(8d);
    }
    
    public int getPointsCount() {
        return pointsCount;
    }
    
    public void setPointsCount(int pointsCount) {
        // Values of 1 or less are ignored, so the count stays at 2 or more.
        if (pointsCount > 1) {
            this.pointsCount = pointsCount;
        }
    }
    
    @Override
    protected Polygon2D getMarkerPolygon(double x, double y) {
        // This is the angle between neighbouring vertices; for 5 points, a is 72°.
        double  a = Math.toRadians(360.0 / (double) pointsCount);
        Polygon2D poly = new Polygon2D();
        // The first vertex starts at −90°, straight above the centre on a y-down screen, plus the
        // rotation angle in radians. With 4 points, size 8 and no rotation, this gives about (x,
        // y−8), (x+8, y), (x, y+8) and (x−8, y).
        double angle = Math.toRadians(-90) + getRotationAngle();
        for (int i = 0; i < pointsCount; i++)
        {
            poly.addPoint(x + markerSize * StrictMath.cos(angle), y + markerSize * StrictMath.sin(angle));
            angle += a;
        }
        poly.close();
        return poly;
    }
    
}
