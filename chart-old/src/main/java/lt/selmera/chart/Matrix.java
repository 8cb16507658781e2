package lt.selmera.chart;

import java.io.Serializable;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * A grid of resolutionX x resolutionY points (x, y, z) of a surface.
 */
public abstract class Matrix implements Serializable {

    public int resolutionX;
    public int resolutionY;

    public Matrix(int resolutionX, int resolutionY) {
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
    }

    public abstract double getXValueAt(int x, int y);

    public abstract double getYValueAt(int x, int y);

    public abstract double getZValueAt(int x, int y);

    public abstract Point3D getValueAt(int x, int y);
}
