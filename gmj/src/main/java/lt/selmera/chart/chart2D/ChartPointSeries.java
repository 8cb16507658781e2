package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.PlainMapper;

/**
 * A 2D chart made of multiple points and obeying normal Descartes coordinate
 * system. This object represents a contiguous data stream connecting the points
 * on screen. The standard <code>ChartPointSeries</code> does not put any
 * constraint on how the point are to be drawn to screen. Most practical
 * implementations for such a series (such as curves or histograms) expect the
 * points to be sorted by it's X values. This constraint is defined in classes
 * inheriting from this class.
 */
public abstract class ChartPointSeries extends AbstractChartObject implements
	ChartPointProvider.Listener {

    protected ChartPointProvider provider;

    /**
     * Internal mapper mapping ChartPoints to normalized plane points. Each
     * ChartPoint implementation should know how to pass data to this mapper, as
     * a ChartPointSeries is unable to know anything about a ChartPoint and can
     * not map its values onto the mapper
     */
    public final PlainMapper mapper;

    /**
     * Keys mapper
     */
    public final AxisMapper xMapper;

    /**
     * Resource mapper
     */
    public final AxisMapper yMapper;

    /**
     * Creates a series reading points from the give provider and placing them
     * on the chart according to specified mapper and axis values
     */
    public ChartPointSeries(ChartPointProvider provider, PlainMapper mapper,
	    AxisMapper xMapper, AxisMapper yMapper) {
	this.provider = provider;
	this.mapper = mapper;
	this.xMapper = xMapper;
	this.yMapper = yMapper;
    }

    /**
     * Creates a chart series with standard mappers
     */
    public ChartPointSeries(ChartPointProvider provider, Axis2D xAxis,
	    Axis2D yAxis) {
	// Both axes must be non-null. Sharing their mappers keeps the series and the axes on one
	// scale.
	this(provider, new PlainMapper2D(), xAxis.mapper, yAxis.mapper);
    }

    public abstract void draw(Graphics g);

    /**
     * Implements lt.selmera.chart.ChartPointProvider.Listener interface
     */
    public void pointAdded(ChartPointProvider p, ChartPoint pt) {
	// Requires chart() to be set; listeners exist only while attached, via setChart.
	chart().refresh();
    }

    /**
     * Implements lt.selmera.chart.ChartPointProvider.Listener interface
     */
    public void pointsChanged(ChartPointProvider p) {
	chart().invalidate();
    }

    /**
     * Attaching registers this series with the provider and null unregisters it. Attaching twice
     * without null in between registers it twice.
     */
    public void setChart(Chart c) {
	if (c == null)
	    provider.removeListener(this);
	else
	    provider.addListener(this);
	super.setChart(c);
    }

    /**
     * Internal. Overriden to also look into the point tool tips
     */
    public String tipAt(Point p) {
	// The first point in provider order whose rectangle contains p wins.
	String tip = null;
	for (int i = 0; (i < provider.pointCount()) && (tip == null); i++)
	    tip = provider.point(i).tipAt(this, p);
	return tip;
    }

}
