package lt.selmera.chart.chart2D;

import java.awt.Color;

import lt.selmera.chart.AxisMapper;
import lt.selmera.math.statistics.HistogramFactory;

/**
 * A bar series of the counts that a histogram factory computes from its primary data model;
 * the factory also keeps the ranges of the two axes in step with the counts.
 */
public class HistogramSeries extends BarSeries {

    private final HistogramFactory histogramFactory;

    public HistogramSeries(HistogramFactory factory, Axis2D xAxis, Axis2D yAxis) {
        super(factory.getHistogramModel(), xAxis, yAxis);
        this.histogramFactory = factory;
        factory.setMappers(getXMapper(), getYMapper());
    }

    public HistogramSeries(HistogramFactory factory, AxisMapper xMapper, AxisMapper yMapper) {
        super(factory.getHistogramModel(), new PlaneMapper2D(), xMapper, yMapper);
        this.histogramFactory = factory;
        factory.setMappers(xMapper, yMapper);
    }

    public HistogramFactory getHistogramFactory() {
        return histogramFactory;
    }

    public void setBarFillColor(Color color) {
        setFillColor(color);
    }
}
