/*
 * Radar chart pairing a square-area polar projector, returned by projector(), with a replaceable
 * axis set; setting a new axis invalidates the chart.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Projector;

public class RadarChart extends MultiSeriesChartBase {
    protected final PolarProjector2D projector;
    protected RadarAxisSet axis;

    public RadarChart() {
        style.setTag("radar");
        projector = new PolarProjector2D();
    }

    public Projector projector() {
        return projector;
    }

    public void setAxis(RadarAxisSet axis) {
        this.axis = axis;
        invalidate();
    }

}
