package lt.selmera.chart.chart2D;

import java.awt.Color;

import lt.selmera.chart.AxisMapper;
import lt.selmera.math.statistics.HistogramFactory;

/**
 * A bar series of the counts that a histogram factory computes from its primary data model;
 * the factory also keeps the range of the count (y) axis in step with the counts. The factory's
 * second mapper takes the pareto ratio range, for which these series have no axis.
 */
public class HistogramSeries extends BarSeries {

    private final HistogramFactory histogramFactory;

    public HistogramSeries(HistogramFactory factory, Axis2D xAxis, Axis2D yAxis) {
        super(factory.getHistogramModel(), xAxis, yAxis);
        this.histogramFactory = factory;
        factory.setMappers(getYMapper(), null);
    }

    public HistogramSeries(HistogramFactory factory, AxisMapper xMapper, AxisMapper yMapper) {
        super(factory.getHistogramModel(), new PlaneMapper2D(), xMapper, yMapper);
        this.histogramFactory = factory;
        factory.setMappers(yMapper, null);
    }

    public HistogramFactory getHistogramFactory() {
        return histogramFactory;
    }

    public void setBarFillColor(Color color) {
        setFillColor(color);
    }
}
