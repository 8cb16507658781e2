/*
 * Draws stacked bars as cylinders by making both 3D-object factories of the stacked series return
 * Cylinder3D shapes with a configurable number of edges.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Cylinder3D;
import lt.selmera.chart.chart3D.engine.Environment3D;

public class StackedCylinderSeries3D extends StackedBarSeries3D
{
    private int edgesNumber = 10;

    public StackedCylinderSeries3D(AxisMapper xAxisMapper, AxisMapper yAxisMapper, BarSeries3D[] series)
    {
        super(xAxisMapper, yAxisMapper, series);
    }

    public Abstract3DObject get3DObject(Projector2D projector, int orientationFlag)
    {
        return new Cylinder3D(projector, orientationFlag, edgesNumber);
    }

    public Abstract3DObject get3DObject(Environment3D env)
    {
        return new Cylinder3D(env, leftMapper, rightMapper, edgesNumber);
    }

    public void setEdgesNumber(int edgesNumber)
    {
        // Fewer than three edges cannot form a cylinder, so e.g. 2 is raised to 3. The value takes
        // effect when the next object is created.
        if (edgesNumber < 3) edgesNumber = 3;
        this.edgesNumber = edgesNumber;
    }

    public int getEdgesNumber()
    {
        return edgesNumber;
    }
}
