package lt.selmera.chart.chart3D.engine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Projector2D;

/**
 * A solid of a 3D bar chart (bar, cylinder, pyramid) at (x, y) with its width, height and
 * depth. It draws either through a 2D projector (pseudo 3D, turned by angleX and angleY) or
 * through a 3D environment with two plane mappers.
 */
public abstract class Abstract3DObject {

    public static final int LABEL_POSITION_TOP = 0;
    public static final int LABEL_POSITION_INSIDE = 1;
    public static final int LABEL_HIDDEN = 2;

    public double x;
    public double y;
    public double width;
    public double height;
    public double depth;
    public double angleX;
    public double angleY;
    public Color fillColor = Color.black;
    public Color outLineColor = Color.black;
    public int alpha = 255;
    public int orientation;

    public Projector2D projector;
    protected PlaneMapper planeMapper = new PlaneMapper2D();
    public Environment3D env3D;
    public PlaneMapper planeMapper2;

    /** The screen outline of the object as last drawn (for the hot-spot map). */
    protected Polygon activePolygon;

    public abstract void draw(Graphics g);

    public Polygon getActivePolygon() {
        return activePolygon;
    }

    /** Where the value label goes: inside, on top, or nowhere (LABEL_HIDDEN). */
    public abstract Rectangle getLabelBounds(Dimension labelSize, int labelPosition);

    /** Rotation about the Y axis by angle radians; y is unchanged. */
    public static Point3D rotateAboutYAxis(double x, double y, double z, double angle) {
        return new Point3D(Math.cos(angle) * x + Math.sin(angle) * z, y,
                -Math.sin(angle) * x + Math.cos(angle) * z);
    }

    /** Rotation about the X axis by angle radians; x is unchanged. */
    public static Point3D rotateAboutXAxis(double x, double y, double z, double angle) {
        return new Point3D(x, Math.cos(angle) * y - Math.sin(angle) * z,
                Math.sin(angle) * y + Math.cos(angle) * z);
    }
}
