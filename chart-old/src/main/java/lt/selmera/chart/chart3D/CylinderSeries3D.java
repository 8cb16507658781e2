/*
 * Bar series that builds each bar as a Cylinder3D, passing it the edge count kept here, which
 * defaults to 10. Both get3DObject overloads use that same count: one for a 2D projector with a
 * bar index, the other for a 3D environment with the left and right mappers.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Cylinder3D;
import lt.selmera.chart.chart3D.engine.Environment3D;

public class CylinderSeries3D extends BarSeries3D implements Abstract3DSeries {

    private int edgesNumber = 10;

    public CylinderSeries3D(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
        super(model, xAxis, yAxis);
    }

    public CylinderSeries3D(ChartDataModel2D model, PlaneMapper lbm, AxisMapper lxAxis, AxisMapper lyAxis) {
        super(model, lbm, lxAxis, lyAxis);
    }

    public CylinderSeries3D(ChartDataModel2D model, AxisMapper xMapper, AxisMapper yMapper) {
        super(model, xMapper, yMapper);
    }

    public Abstract3DObject get3DObject(Projector2D projector, int fullIndex) {
        return new Cylinder3D(projector, fullIndex, edgesNumber);
    }

    public Abstract3DObject get3DObject(Environment3D env) {
        return new Cylinder3D(env, leftMapper, rightMapper, edgesNumber);
    }

    public void setEdgesNumber(int edgesNumber) {
        // Values below 3 are raised to 3, so setEdgesNumber(1) stores 3. There is no upper limit.
        if (edgesNumber < 3) {
            edgesNumber = 3;
        }
        this.edgesNumber = edgesNumber;
    }

    public int getEdgesNumber() {
        return this.edgesNumber;
    }
}
