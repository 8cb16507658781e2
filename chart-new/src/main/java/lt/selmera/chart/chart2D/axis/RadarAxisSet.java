/*
 * Builds and draws the full set of radar spokes. The constructor creates one Axis2DRadar per
 * mapper axis, each with its own index. draw paints a line from the projected origin out to radius
 * 0.4 at each spoke angle, then lets the matching axis draw its own labels and title. setChart
 * must pass the chart to every axis before draw runs, because both this class and the axes call
 * getChart() while painting. Scale labels are turned on for axis 0 only.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.engine.PolarProjector;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;

public class RadarAxisSet extends AbstractChartObject<AxisPaintTags>
{
	private static final long serialVersionUID = -2465210162073990419L;

	private final AbstractRadarMapper mapper;
	
	protected int gridDepth = 1;	 

	protected boolean showLabels = true;
	
	/**
	 * Built once in the constructor; draw indexes it with mapper.getAxisCount(), so the mapper's
	 * count must still match its size.
	 */
	private ArrayList<Axis2DRadar> axes = new ArrayList<Axis2DRadar>();

	public RadarAxisSet(AbstractRadarMapper mapper)
	{
		style.setTag("axis");
		this.mapper = mapper;
		int axisCount = mapper.getAxisCount();
		for (int i=0; i < axisCount; i++) {
		    // The orientation and both models are null; each axis gets its place only through
		    // setIndex.
		    Axis2DRadar axis = new Axis2DRadar(mapper, null, null, null);
		    axis.setIndex(i);
		    axes.add(axis);
		}
		setShowAxisLabels(true);
	}

	public void setTitle(int axisIndex, String title) {
		// An index at or beyond the axis count is ignored.
		if (axes.size() > axisIndex) {
			axes.get(axisIndex).setTitle(title);
		}
	}

	public String[] getTitles() {
		int count = axes.size();
		String[] result = new String[count];
		for (int i=0; i < count; i++) {
			result[i] = axes.get(i).getTitle();
		}
		return result;
	}

	public void setGridDepth(int depth)
	{
		this.gridDepth = depth;
	}

	public void setShowAxisLabels(boolean b)
	{
		this.showLabels = b;
		
		// Every axis is cleared first, so at most one axis, the first, shows scale labels and the
		// shared scale is not repeated on each spoke.
		for (int i=0,n=axes.size(); i < n; i++) {
		    Axis2DRadar axis = axes.get(i);
		    axis.setShowLabels(false);
		}
		
		if (showLabels && axes.size() > 0) {
			axes.get(0).setShowLabels(true);
	    }
	}

	public void draw(AbstractGraphics g)
	{
        ChartObjectsMap map = getChart().container().getChartObjectsMap();
        boolean mapObjects = !(map instanceof NullChartObjectsMap);

		PolarProjector projector = (PolarProjector) getChart().projector();
		
		final int n = mapper.getAxisCount();

		final Point2D p0 = new Point2D();
		PolarPoint pp = new PolarPoint();
        // Projecting a default PolarPoint gives the screen origin from which every spoke is drawn.
        projector.project(pp, p0);
		double ox = p0.x;
		double oy = p0.y;
		
		final Point2D pn = new Point2D();
		final Line2D line = new Line2D();

		for (int i = n-1; i >=0 ; i--) {
			// The spoke angle is initAxisPosition + 2π·i/n; with n = 4 and an initial position of
			// 0, i = 3 gives 3π/2. This must match Axis2DRadar's angle formula, so each axis's
			// labels and title line up with its spoke.
			pp.set(0.4, mapper.getInitAxisPosition() + 2.0 * Math.PI * i / mapper.getAxisCount());
			projector.project(pp, pn);			

			line.setLine(ox, oy, pn.x, pn.y);

			ShapePainter.paintOutline(g, AxisPaintTags.AXIS, line, style);

            Axis2DRadar axis = axes.get(i);
            // Each axis is given the chart bounds right before drawing, because radar axes compute
            // no layout of their own.
            axis.setBounds(getChart().getBounds());
			axis.draw(g);
			if (mapObjects) {
                map.mapChartObject(this, AxisPaintTags.AXIS, calculateSelection(line));
            }
		}
	}

    public AbstractRadarMapper getMapper()
    {
        return mapper;
    }
    
    public void setChart(Chart chart) {
        super.setChart(chart);
        for (int i=0, n=axes.size(); i < n; i++) {
            axes.get(i).setChart(chart);
        }
    }

    /**
     * Builds a thin closed band around a line for hit testing. The points are shifted by (−1, −1)
     * going forward and by (+1, +1) going back. For a line from (0,0) to (10,0), the band is
     * (−1,−1), (9,−1), (11,1), (1,1).
     */
    protected static Polygon2D calculateSelection(Line2D l) {
        final Polygon2D result = new Polygon2D();
        List pl = l.get2DPoints();
        int c = pl.size();
        for (int i = 0; i < c; i++) {
            Point2D point = (Point2D) pl.get(i);
            result.addPoint(point.x - 1, point.y - 1);
        }
        for (int i = c - 1; i >= 0; i--) {
            Point2D point = (Point2D) pl.get(i);
            result.addPoint(point.x + 1, point.y + 1);
        }
        result.close();
        return result;
    }

	public List<Axis2DRadar> getAxes() {
		// Returns the live list, so changes made to it affect which axes draw uses.
		return axes;
	}
}
