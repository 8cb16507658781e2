package lt.selmera.chart.chart2D;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Projector;

/**
 * A polar 'spider-web' chart for multi-dimensional discrete data.
 * <p/>
 * Radar charts have only one axis set which is shared by all datasets.
 */
public class RadarChart extends MultiSeriesChartBase
{
	/**
	 * Final, and reached by RadarAxisSet through projector().
	 */
	protected final PolarProjector2D projector;

	protected RadarAxisSet axis;

	/**
	 * Construct a radar chart.
	 */

	public RadarChart()
	{
		style.setTag("radar");
		projector = new PolarProjector2D();
	}

	public Projector projector()
	{
		return projector;
	}

	/**
	 * Set the axis set for this radar chart.
	 */

	public void setAxis(RadarAxisSet axis)
	{
		this.axis = axis;
		invalidate();
	}

	private RadarAxisSet findAxisSet()
	{
		// An explicitly set axis set wins. Otherwise the last RadarAxisSet among the chart objects
		// is used, or null if there is none.
		if(axis == null)
		{
			RadarAxisSet a = null;
			ChartObject[] o = getObjects();
			for(int i = 0; i < o.length; i++)
			{
				if(o[i] instanceof RadarAxisSet)
					a = (RadarAxisSet) o[i];
			}
			return a;
		}
		return axis;
	}

	private boolean minimumSizeSet = false;
	private int minimumRadarDiameter = 40;

	public void setMinimumSize(int width, int height)
	{
		super.setMinimumSize(width, height);
		minimumSizeSet = true;
	}

	public Dimension getMinimumSize(Graphics g)
	{
		// An explicit minimum size overrides the size computed from the titles.
		if(minimumSizeSet)
			return super.getMinimumSize(g);
		return computeSize(g, minimumRadarDiameter);
	}

	public void  setMinimumRadarDiameter(int value)
	{
		minimumRadarDiameter = value;
	}

	public int getMinimumRadarDiameter()
	{
		return minimumRadarDiameter;
	}

	private boolean preferredSizeSet = false;
	private int preferredRadarDiameter = 200;

	public void setPreferredSize(int width, int height)
	{
		super.setPreferredSize(width, height);
		preferredSizeSet = true;
	}

	public Dimension getPreferredSize(Graphics g)
	{
		if(preferredSizeSet)
			return super.getPreferredSize(g);
		return computeSize(g, preferredRadarDiameter);
	}

	public void  setPreferredRadarDiameter(int value)
	{
		preferredRadarDiameter = value;
	}

	public int getPreferredRadarDiameter()
	{
		return preferredRadarDiameter;
	}

	/**
	 * Matches the space RadarAxisSet.draw reserves around the radar. For example, diameter 200,
	 * widest title 50 and "XX" 16 give width 332; titles 15 high on 8 axes give height max(260,
	 * 90) = 260. Axes without a title are skipped.
	 */
	private Dimension computeSize(Graphics g, int radarDiameter)
	{
		RadarAxisSet axis = findAxisSet();
		if(axis == null)
			return new Dimension(radarDiameter, radarDiameter);
		Dimension[] dims = axis.measureTitles(g);
		int maxWidth = 0;
		int maxHeight = 0;

		for(int i = 0; i < dims.length; i++)
		{
			if(dims[i] == null)
				continue;
			maxWidth = Math.max(maxWidth, dims[i].width);
			maxHeight = Math.max(maxHeight, dims[i].height);
		}

		FontMetrics fm = g.getFontMetrics(axis.style.getFont("axis.title"));
		int width = radarDiameter + (maxWidth + fm.stringWidth("XX")) * 2;
		int height = radarDiameter + maxHeight*4;
		// Leaves room to stack half the titles on one side, plus two more.
		height = Math.max(height, maxHeight * (dims.length/2 + 2));

		return new Dimension(width, height);
	}
}
