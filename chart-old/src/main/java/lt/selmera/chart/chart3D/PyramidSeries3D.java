package lt.selmera.chart.chart3D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Pyramid3D;

/**
 * Bar series drawn as pyramids. Every Pyramid3D created by this series receives the current edge
 * count.
 */
public class PyramidSeries3D extends BarSeries3D implements Abstract3DSeries {
    private int edgesNumber = 4;


    /**
     * Constructs a pyramid series based on the supplied arguments.
     *
     * @param dataModel the data for the pyramid series.
     * @param xAxis     the x-axis.
     * @param yAxis     the y-axis.
     */
    public PyramidSeries3D(ChartDataModel2D dataModel, Axis2D xAxis, Axis2D yAxis) {
        super(dataModel, xAxis, yAxis);
    }

    /**
     * Constructs a pyramid series based on the supplied arguments.
     *
     * @param dataModel the data for the pyramid series.
     * @param planeMapper plane axis mapper
     * @param xMapper     the x-axis mapper
     * @param yMapper     the y-axis mapper
     */
    public PyramidSeries3D(ChartDataModel2D dataModel, PlaneMapper planeMapper, AxisMapper xMapper, AxisMapper yMapper) {
        super(dataModel, planeMapper, xMapper, yMapper);
    }
    /**
     * Constructs a pyramid series based on the supplied arguments.
     *
     * @param dataModel the data for the pyramid series.
     * @param xMapper  the x-axis mapper
     * @param yMapper  the y-axis mapper
     */
    public PyramidSeries3D(ChartDataModel2D dataModel, AxisMapper xMapper, AxisMapper yMapper) {
        super(dataModel, xMapper, yMapper);
    }

    /**
     * Creates and returns pyramid object for this series
     *
     * @return pyramid object
     */
    public Abstract3DObject get3DObject(Projector2D projector, int index) {
        // The edge count is read when each object is created. A later setEdgesNumber call affects
        // only objects built after it.
        return new Pyramid3D(projector, index, edgesNumber);
    }

    /**
     * Creates and returns pyramid object for this series
     *
     * @return pyramid object
     */
    public Abstract3DObject get3DObject(Environment3D environment) {
        // Uses the inherited leftMapper and rightMapper together with the environment.
        return new Pyramid3D(environment, leftMapper, rightMapper, edgesNumber);
    }

    /**
     * Sets the number of edges   Default=4
     *
     * @param edgesNumber number of edges
     */
    public void setEdgesNumber(int edgesNumber) {
        // Values below 4 are raised to 4, so the count is never under 4. There is no upper limit.
        if (edgesNumber < 4)
            edgesNumber = 4;
        this.edgesNumber = edgesNumber;
    }

    /**
     * Retunrs number of edges in pyramid
     *
     * @return Retunrs number of edges in pyramid
     */
    public int getEdgesNumber() {
        return edgesNumber;
    }


}
