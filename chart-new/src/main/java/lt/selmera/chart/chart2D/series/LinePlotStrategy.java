package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.X2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Shapes;

/**
 * LinePlotStrategy paints point shape on a line
 */

public class LinePlotStrategy extends BarStrategy
{
	private static final long serialVersionUID = 1099240262017577776L;

	protected double xScale = 1.0;

	public double getXScale()
	{
		return xScale;
	}

	public void setXScale(double xScale)
	{
		// Clamped to 0.1..1.0, so 2.0 becomes 1.0 and 0.05 becomes 0.1.
		this.xScale = Math.max(Math.min(xScale, 1.0), 0.1);
	}

	@Override
	public Shape2D getDefaultShape()
	{
		return Shapes.X_SHAPE.getShape();
	}

	@Override
	public void drawPrimitive(AbstractGraphics g, int i, Projector p, HotSpotMap hotSpotMap, boolean highlight,
	        Object key, AbstractBarSeries s)
	{
		Object oc = model.getValueAt(DataColumnType.VALUE, i);

		int intValue = 0;
		try {
			// Numeric text parses, and a fractional value such as "2.5" is truncated to its
			// whole part.
			intValue = (int) Double.parseDouble(oc.toString());
		} catch (NumberFormatException e) {
			// non-numeric values count as zero
		}

		// x shape setup
		X2D x2d = (X2D) shape;
		// The shape must be an X2D, and it is shared between points, so count and scale are set
		// again for every point before painting.
		x2d.xCount = intValue;
		x2d.xScale = xScale;

		// now call parent method
		super.drawPrimitive(g, i, p, hotSpotMap, highlight, key, s);
	}
}
