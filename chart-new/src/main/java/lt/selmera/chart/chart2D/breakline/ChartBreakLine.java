/*
 * Marks a break on a Y axis whose mapper must be a MathAxisMapper, holding the break limits from
 * and to plus the break bounds given by setBreakPosition. At draw time the bounds are projected to
 * screen points and a rectangle, and painting is handed to the current BreakLineStrategy with the
 * style set up in the constructor. setBreakPosition must run before draw, since both bounds start
 * at 0.
 */
package lt.selmera.chart.chart2D.breakline;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.exception.InvalidParameterException;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This object represents line break.
 */
public class ChartBreakLine extends AbstractChartObject<ChartPaintTags> {

	private static final long serialVersionUID = -442536895195599708L;
	
	/**
	 * Border margin around axis
	 */
	protected int margin = 12;

	protected Axis2DY axis;

	/**
	 * Break bounds in axis values, written only by setBreakPosition and read by draw, which
	 * projects breakBottom at x 0 and breakTop at x 1.
	 */
	protected double breakTop;
	protected double breakBottom;
	
	/**
	 * Line proportion
	 */
	protected double[] proportion = new double[]{0.5, 0.5};
	
	/**
	 * Lower limit of where the line break should be placed
	 */
	protected double from;

	/**
	 * Upper limit of where the line break should be placed
	 */
	protected double to;

	/**
	 * Starts as the sinusoid strategy, but the constructor replaces it with SIMPLE, so a
	 * constructed object uses SIMPLE until setStrategy is called.
	 */
	protected BreakLineStrategy strategy = BreakLineStrategies.SINUSOID
			.getStrategy();
	
	protected Orientation orientation = Orientation.HORIZONTAL;

	public ChartBreakLine(Axis2DY axis, double from, double to)
			throws InvalidParameterException {
		style.setTag("breakline");
		style.setBackground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
		style.setForeground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);

		this.axis = axis;
		this.from = from;
		this.to = to;
		// Any other mapper type throws InvalidParameterException, and isWithinAxisRange depends on
		// this check for its cast.
		if (axis.getMapper() instanceof MathAxisMapper) {
			setStrategy(BreakLineStrategies.SIMPLE);
		} else {
			throw new InvalidParameterException("Only MathAxisMapper is supported");
		}
	}
	
	/**
	 * True only when both limits lie strictly inside the mapper range, so a limit equal to the
	 * minimum or maximum gives false.
	 */
	public boolean isWithinAxisRange() {
		MathAxisMapper mapper = (MathAxisMapper) axis.getMapper();
		if (from > mapper.getRange().getMinimum() && to < mapper.getRange().getMaximum()) {
			return true;
		}
		return false;
		
	}

	public Axis2DY getAxis() {
		return axis;
	}

	public double getFrom() {
		return from;
	}

	public double getTo() {
		return to;
	}

	@Override
	public void draw(AbstractGraphics graphics) {

		// Projects on a clone of the chart projector rather than on the chart's own instance.
		Projector2D projector = (Projector2D) getChart().projector().clone();
		Point2D bottom = new Point2D();
		bottom.set(0, breakBottom);
		projector.project(bottom, bottom);

		Point2D top = new Point2D();
		top.set(1, breakTop);
		projector.project(top, top);
		
		// Widens the projected span 4 units to the left: with bottom.x 50 and top.x 450 the
		// rectangle starts at 46 and is 404 wide, and its height is the signed gap top.y -
		// bottom.y.
		Rectangle2D rect = new Rectangle2D(bottom.x - 4, bottom.y, top.x - bottom.x + 4,
				top.y - bottom.y);

		strategy.draw(graphics, orientation, getPaintStyle().getPaintMode(), rect, style, bottom, top);
	}

	public void setStrategy(BreakLineStrategies strategy) {
		this.strategy = strategy.getStrategy();
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getMargin() {
		return this.margin;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show through getProportion.
	 */
	public void setProportion(double[] proportion) {
		this.proportion = proportion;
	}
	
	public double[] getProportion() {
		return this.proportion;
	}

	@Override
	public int getSortPosition() {
		return 6;
	}
	
	/**
	 * Must be called before draw, which projects exactly these two values.
	 */
	public void setBreakPosition(double bottom, double top) {
		breakBottom = bottom;
		breakTop = top;
		
	}
}
