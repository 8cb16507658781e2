/*
 * Builds a star polygon for PolygonMarker, with outer tips at markerSize and inner corners at
 * edgeLength from the centre. setMarkerSize and setEdgeLength keep the inner radius at most half
 * the marker size.
 */
package lt.selmera.chart.marker;

import lt.selmera.math.geom.Polygon2D;

public class StarMarker extends PolygonMarker {

    private static final long serialVersionUID = 782542091136286572L;

    private double edgeLength;
    /**
     * Stays false until the constructor's last line, so setMarkerSize skips its clamp while the
     * object is being built.
     */
    private boolean initFinished;


    public StarMarker() {
        edgeLength = 3;
        setMarkerSize(8);
        initFinished = true;
    }


    public void setMarkerSize(double markerSize) {
        super.setMarkerSize(markerSize);
        // Passing markerSize lets setEdgeLength clamp it to half; size 4 with edge length 3 leaves
        // an edge length of 2.
        if (initFinished && edgeLength > markerSize * 0.5) {
            setEdgeLength(markerSize);
        }
    }


    public double getEdgeLength() {
        return edgeLength;
    }


    public void setEdgeLength(double edgeLength) {
        // With markerSize 8, an argument of -1 becomes about 2.67 and 5 becomes 4.
        if (edgeLength < 0) {
            edgeLength = markerSize / 3;
        } else if (edgeLength > markerSize / 2) {
            edgeLength = markerSize / 2;
        }
        this.edgeLength = edgeLength;
    }


    protected Polygon2D getMarkerPolygon(double cx, double cy) {
        // alternates outer points at markerSize and inner points at edgeLength from the center
        double polyAngleAdd = Math.toRadians(360d / (double) getPointsCount());
        Polygon2D poly = new Polygon2D();
        // Starting at -90 degrees puts the first tip at cy - markerSize, directly above the centre
        // before rotation.
        double polyAngle = Math.toRadians(-90) + getRotationAngle();

        for (int i = 0; i < getPointsCount(); i++) {
            double x1 = markerSize * StrictMath.cos(polyAngle);
            double y1 = markerSize * StrictMath.sin(polyAngle);
            double x2 = edgeLength * StrictMath.cos(polyAngle + polyAngleAdd / 2);
            double y2 = edgeLength * StrictMath.sin(polyAngle + polyAngleAdd / 2);
            poly.addPoint(cx + x1, cy + y1);
            poly.addPoint(cx + x2, cy + y2);
            polyAngle += polyAngleAdd;
        }
        poly.close();
        return poly;
    }

}
