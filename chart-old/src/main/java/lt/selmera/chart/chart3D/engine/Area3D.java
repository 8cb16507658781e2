package lt.selmera.chart.chart3D.engine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * A flat face of a 3D object, drawn back to front (by avgY, the depth of its centre).
 */
public abstract class Area3D {

    public SurfaceColor fillColor;
    public Color outlineColor;

    /** The depth used to sort the areas: areas of greater avgY are further and drawn first. */
    public double avgY;

    /** Whatever the series wants to know the area by (the index of its element). */
    public Object tag;

    public Area3D(SurfaceColor fillColor, Color outlineColor) {
        this.fillColor = fillColor;
        this.outlineColor = outlineColor;
    }

    /** True when the area faces away from the viewer. */
    public abstract boolean isBackface(Environment3D env);

    public abstract void draw(Graphics g, Environment3D env);

    /** The screen polygon of the area. */
    public abstract Polygon project(Environment3D env);
}
