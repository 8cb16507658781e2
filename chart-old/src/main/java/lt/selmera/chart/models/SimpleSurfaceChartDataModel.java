/*
 * Adapts a Matrix to the surface model interface. The grid widths and values are read from the
 * matrix on every call, not copied, so changes to the matrix are seen by later reads.
 */
package lt.selmera.chart.models;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * A surface model over a matrix of points.
 */
public class SimpleSurfaceChartDataModel extends AbstractChartDataModel
        implements SurfaceChartDataModel {

    protected final Matrix matrix;

    public SimpleSurfaceChartDataModel(Matrix matrix) {
        this.matrix = matrix;
    }

    public int getXGridWidth() {
        // Read from the matrix field at call time, so it follows any change to the resolution.
        return matrix.resolutionX;
    }

    public int getYGridWidth() {
        return matrix.resolutionY;
    }

    public Object getXValueAt(int xi, int yi) {
        // Boxes the primitive value into a new Double on each call.
        return new Double(matrix.getXValueAt(xi, yi));
    }

    public Object getYValueAt(int xi, int yi) {
        return new Double(matrix.getYValueAt(xi, yi));
    }

    public Object getZValueAt(int xi, int yi) {
        return new Double(matrix.getZValueAt(xi, yi));
    }

    public Point3D getValueAt(int xi, int yi) {
        // Returns the matrix's own Point3D rather than a boxed copy.
        return matrix.getValueAt(xi, yi);
    }

    /** Tells the listeners that the matrix values changed. */
    public void matrixChanged() {
        // This model calls fireModelChanged only here, so code that edits the matrix must call
        // this method.
        fireModelChanged();
    }
}
