/*
 * Lays out and paints a two-dimensional multi-series chart whose axes sit on up to four sides.
 * Each side has its own manager that groups the side's axes into stacks by following stack links,
 * gives each axis a slice of the projection range and measures the space the axes need. layout
 * calls prepareChartAxes, which runs every manager's layout, shrinks a copy of the bounds to the
 * plot rectangle and hands it to the projector; each manager's setBounds then places its axes
 * around that rectangle, and layoutObjects runs last. setBreakLine rebuilds the single Y axis, the
 * grid and the bar and line series as lower and upper copies split at the break. The margins,
 * stack margins and break line kept on the chart are read by the managers during every layout.
 */
package lt.selmera.chart.chart2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.breakline.ChartBreakLine;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.exception.InvalidParameterException;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Chart2D extends MultiSeriesChartBase<ChartPaintTags, Projector2D> {
	public static int mode = 0;
	private static final long serialVersionUID = 3981980190493695157L;

	/**
	 * Maps plane coordinates into the plot rectangle; prepareChartAxes resets its projection area
	 * on every layout, and the managers clone it to place axes that sit at a data value.
	 */
	protected final Projector projector;

	/**
	 * One manager per side; each stays null until an axis is added on that side, and is set back
	 * to null by setYAxis or setXAxis before re-adding and by dispose.
	 */
	private Axis2DYManager leftYAxisManager;
	private Axis2DYManager rightYAxisManager;
	private Axis2DXManager topXAxisManager;
	private Axis2DXManager bottomXAxisManager;
	/**
	 * Fraction of a group's available range left as gaps between stacked Y axes, kept in 0..1 by
	 * its setter.
	 */
	private float yAxisStackMargin = 0;
	private float xAxisStackMargin = 0;

	/**
	 * True until dispose has run; finalize calls dispose only while this is set.
	 */
	private boolean _dirty = true;

	/**
	 * When non-null, the Y managers take their proportion and stack margin from this line instead
	 * of the stacked Y settings, and report break positions back to it.
	 */
	private ChartBreakLine breakLine = null;

	/**
	 * Maps the X mapper of each broken bar series to a pair: the original mapper, used as group
	 * key by the lower bar copies, and a new LabelAxisMapper, used by the upper copies, so the
	 * lower and upper copies get separate group keys.
	 */
	private Hashtable<AxisMapper, AxisMapper[]> barKeys = new Hashtable<AxisMapper, AxisMapper[]>();

	/**
	 * Minimum axis band sizes as fractions 0..1 of chart height or width; prepareChartAxes
	 * reserves the larger of this scaled size and the manager's preferred size.
	 */
	private double minTopAxisHeight;
	private double minLeftAxisWidth;
	private double minBottomAxisHeight;
	private double minRightAxisWidth;

	/**
	 * Fractions trimmed from the ends of the axis projection ranges: the left and right values are
	 * used by the X managers, the top and bottom values by the Y managers.
	 */
	private double marginAfterTopAxis;
	private double marginAfterBottomAxis;
	private double marginAfterLeftAxis;
	private double marginAfterRightAxis;

	/**
	 * Constructs a chart with the specified projector.
	 */
	public Chart2D(Projector2D projector) {
		style.setTag("chart2D");
		this.projector = projector;
	}

	public Chart2D() {
		this(new SimpleProjector2D());
	}

	/**
	 * @deprecated Replaced with {@link Chart2D#getProjector()}
	 */
	@Deprecated
	public Projector2D projector() {
		return getProjector();
	}

	/**
	 * @return Projector2D object
	 **/
	public Projector2D getProjector() {
		// The field is typed Projector, but both constructors only accept a Projector2D, so the
		// cast holds for any chart built through them.
		return ((Projector2D) this.projector);
	}

	/**
	 * Sets the left Y axis of this chart.
	 * 
	 * @param yAxis
	 *            Axis2DY
	 */
	public void setYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.LEFT);
	}

	/**
	 * Set the left Y axis of this chart.
	 * 
	 * @param yAxis
	 *            Set as left Y axis
	 */
	@Deprecated
	public void setLeftYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.LEFT);
	}

	/**
	 * Set the right Y axis of this chart.
	 * 
	 * @param yAxis
	 *            Axis2DY
	 */
	@Deprecated
	public void setRightYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.RIGHT);
	}

	/**
	 * Set minimum Y axis width as a fraction of the chart width (RIGHT, LEFT
	 * alignment) or X axis height as a fraction of the chart height (TOP,
	 * BOTTOM alignment)
	 * 
	 * @param width
	 * @param alignment
	 */
	public void setMinAxisWidth(double width, Alignment alignment) {
		// Clamps to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; an alignment other than the four
		// sides changes nothing.
		width = Math.max(Math.min(width, 1), 0);
		if (alignment == Alignment.RIGHT) {
			minRightAxisWidth = width;
		} else if (alignment == Alignment.LEFT) {
			minLeftAxisWidth = width;
		} else if (alignment == Alignment.TOP) {
			minTopAxisHeight = width;
		} else if (alignment == Alignment.BOTTOM) {
			minBottomAxisHeight = width;
		}
	}

	public double getMinAxisWidth(Alignment alignment) {
		// Any other alignment, including null, falls through to 0.
		if (alignment == Alignment.RIGHT)
			return minRightAxisWidth;
		else if (alignment == Alignment.LEFT)
			return minLeftAxisWidth;
		else if (alignment == Alignment.TOP)
			return minTopAxisHeight;
		else if (alignment == Alignment.BOTTOM)
			return minBottomAxisHeight;
		return 0;
	}

	/**
	 * Set chart area margin as a fraction. RIGHT, LEFT margins are applied to
	 * the X axes projection range and TOP, BOTTOM margins to the Y axes
	 * projection range
	 * 
	 * @param margin
	 * @param alignment
	 */
	public void setChartAreaMargin(double margin, Alignment alignment) {
		// Clamped to 0..1 in the same way; the values feed xmin/xmax in the X manager layout and
		// ymin/ymax in the Y manager layout.
		margin = Math.max(Math.min(margin, 1), 0);
		if (alignment == Alignment.RIGHT) {
			marginAfterRightAxis = margin;
		} else if (alignment == Alignment.LEFT) {
			marginAfterLeftAxis = margin;
		} else if (alignment == Alignment.TOP) {
			marginAfterTopAxis = margin;
		} else if (alignment == Alignment.BOTTOM) {
			marginAfterBottomAxis = margin;
		}
	}

	public double getChartAreaMargin(Alignment alignment) {
		if (alignment == Alignment.RIGHT)
			return marginAfterRightAxis;
		else if (alignment == Alignment.LEFT)
			return marginAfterLeftAxis;
		else if (alignment == Alignment.TOP)
			return marginAfterTopAxis;
		else if (alignment == Alignment.BOTTOM)
			return marginAfterBottomAxis;
		return 0;
	}

	/**
	 * Sets the new Y axis of this chart.
	 * 
	 * @param yAxis
	 *            Axis2DY
	 */
	public void setYAxis(Axis2DY yAxis, Alignment alignment) {
		// Any alignment other than RIGHT counts as left. The whole manager for that side is
		// dropped, so the given axis becomes its only registered axis once addYAxis creates a
		// fresh manager.
		if (alignment == Alignment.RIGHT) {
			rightYAxisManager = null;
		} else {
			leftYAxisManager = null;
		}
		addYAxis(yAxis, alignment);
	}

	/**
	 * Sets the new X axis of this chart.
	 * 
	 * @param xAxis
	 *            2D X axis
	 */

	public void setXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Sets the new X axis of this chart.
	 * 
	 * @param xAxis
	 *            2D X axis
	 */
	@Deprecated
	public void setBottomXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Sets the new X axis of this chart.
	 * 
	 * @param xAxis
	 *            2D X axis
	 */
	@Deprecated
	public void setTopXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.TOP);
	}

	public void setXAxis(Axis2DX xAxis, Alignment alignment) {
		// Any alignment other than TOP counts as bottom; dropping the manager leaves the given
		// axis as the side's only registered axis.
		if (alignment == Alignment.TOP) {
			topXAxisManager = null;
		} else {
			bottomXAxisManager = null;
		}
		addXAxis(xAxis, alignment);
	}

	/**
	 * Adds new top x axis for this chart
	 * 
	 * @param xAxis
	 *            2D X axis
	 */
	@Deprecated
	public void addTopXAxis(Axis2DX xAxis) {
		addXAxis(xAxis, Alignment.TOP);
	}

	/**
	 * Adds new bottom x axis for this chart
	 * 
	 * @param xAxis
	 *            2D X axis
	 */
	@Deprecated
	public void addBottomXAxis(Axis2DX xAxis) {
		addXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Adds new x axis for this chart
	 * 
	 * @param xAxis
	 *            2D X axis
	 */
	public void addXAxis(Axis2DX xAxis, Alignment alignment) {
		// The alignment is stored on the axis first, so both the manager layout and the axis see
		// which side it is on. registerAxis ignores an axis that is already present, addObject
		// lets the chart lay the axis out and paint it, and invalidate requests a new layout.
		xAxis.setAxisAlign(alignment);
		if (alignment == Alignment.TOP) {
			if (topXAxisManager == null) {
				topXAxisManager = new Axis2DXManager();
			}
			topXAxisManager.registerAxis(xAxis);
		} else {
			if (bottomXAxisManager == null) {
				bottomXAxisManager = new Axis2DXManager();
			}
			bottomXAxisManager.registerAxis(xAxis);
		}
		this.addObject(xAxis);
		invalidate();
	}

	public void setStackedYAxisMargin(float yAxisStackMargin) {
		// Values above 1 become 1 and values below 0 become 0 before storing.
		if (yAxisStackMargin > 1) {
			yAxisStackMargin = 1;
		}
		if (yAxisStackMargin < 0) {
			yAxisStackMargin = 0;
		}
		this.yAxisStackMargin = yAxisStackMargin;
	}

	/**
	 * @return Returns the yAxisStackMargin.
	 */
	public float getStackedYAxisMargin() {
		return yAxisStackMargin;
	}

	/**
	 * Adds a new left Y axis to the chart
	 * 
	 * @param yAxis
	 *            2D Y axis
	 */
	@Deprecated
	public void addLeftYAxis(Axis2DY yAxis) {
		addYAxis(yAxis, Alignment.LEFT);
	}

	/**
	 * Adds a new right Y axis to the chart
	 * 
	 * @param yAxis
	 *            2D Y axis
	 */
	@Deprecated
	public void addRightYAxis(Axis2DY yAxis) {
		addYAxis(yAxis, Alignment.RIGHT);
	}

	/**
	 * Adds a new Y axis to the chart
	 * 
	 * @param yAxis
	 *            the axis to add.
	 * @param alignment
	 *            the alignment i.e. Alignment.LEFT or Alignment.RIGHT.
	 */
	public void addYAxis(Axis2DY yAxis, Alignment alignment) {
		// Same steps as addXAxis: any alignment other than RIGHT goes to the left manager, which
		// is created on first use.
		yAxis.setAxisAlign(alignment);
		if (alignment == Alignment.RIGHT) {
			if (rightYAxisManager == null) {
				rightYAxisManager = new Axis2DYManager();
			}
			rightYAxisManager.registerAxis(yAxis);
		} else {
			if (leftYAxisManager == null) {
				leftYAxisManager = new Axis2DYManager();
			}
			leftYAxisManager.registerAxis(yAxis);
		}
		this.addObject(yAxis);
		invalidate();
	}

	/**
	 * Removes a Y axis from the chart
	 * 
	 * @param axisId
	 *            the Axis2DY to remove.
	 * @deprecated use {@link #removeYAxis(Axis2DY, Alignment)}
	 */
	@Deprecated
	public void removeLeftYAxis(Axis axisId) {
		removeYAxis((Axis2DY) axisId, Alignment.LEFT);
	}

	/**
	 * Removes a Y axis from the chart
	 * 
	 * @param axisId
	 *            the Axis2DY to remove.
	 * @deprecated use {@link #removeYAxis(Axis2DY, Alignment)}
	 */
	@Deprecated
	public void removeRightYAxis(Axis axisId) {
		removeYAxis((Axis2DY) axisId, Alignment.RIGHT);
	}

	/**
	 * Removes a Y axis from the chart
	 * 
	 * @param axisId
	 *            the axis to remove.
	 * @param alignment
	 *            the alignment of the axis i.e. Alignment.RIGHT or
	 *            Alignment.LEFT.
	 */
	public void removeYAxis(Axis2DY axisId, Alignment alignment) {
		// Only unregisters the axis from the side's manager; the chart object is not removed here,
		// which is why setBreakLine calls removeObject itself. An axis must have been added on
		// that side first, because the manager is used without a null check.
		if (alignment == Alignment.RIGHT) {
			rightYAxisManager.unregisterAxis(axisId);
		} else {
			leftYAxisManager.unregisterAxis(axisId);
		}
		this.invalidate();
	}

	/**
	 * Removes a X axis from the chart
	 * 
	 * @param axisId
	 *            the Axis2DX which to remove.
	 * 
	 * @deprecated use {@link #removeXAxis(Axis2DX, Alignment)};
	 */
	@Deprecated
	public void removeTopXAxis(Axis axisId) {
		removeXAxis((Axis2DX) axisId, Alignment.TOP);
	}

	/**
	 * Removes a X axis from the chart
	 * 
	 * @param axisId
	 *            the Axis2DX which to remove.
	 * 
	 * @deprecated use {@link #removeXAxis(Axis2DX, Alignment)};
	 */
	@Deprecated
	public void removeBottomXAxis(Axis axisId) {
		removeXAxis((Axis2DX) axisId, Alignment.BOTTOM);
	}

	/**
	 * Removes a X axis from the chart
	 * 
	 * @param axisId
	 *            the Axis2DX which to remove.
	 * @param alignment
	 *            the alignemnt of the axis i.e. Alignment.TOP or
	 *            Alignment.BOTTOM.
	 */
	public void removeXAxis(Axis2DX axisId, Alignment alignment) {
		if (alignment == Alignment.TOP) {
			if (topXAxisManager != null) {
				topXAxisManager.unregisterAxis(axisId);
			}
		} else {
			if (bottomXAxisManager != null) {
				bottomXAxisManager.unregisterAxis(axisId);
			}
		}
		this.invalidate();
	}

	public Axis2D[] getYAxes() {
		// Left axes come first in registration order, then right ones; e.g. two left and one right
		// give indices 0 and 1 for left and 2 for right. A side with no manager adds nothing, so
		// the result can be an empty array but never null.
		int leftAxis = leftYAxisManager == null ? 0 : leftYAxisManager.axis2DY
				.size();
		int rightAxis = rightYAxisManager == null ? 0
				: rightYAxisManager.axis2DY.size();
		Axis2D[] axes = new Axis2D[leftAxis + rightAxis];
		for (int i = 0; i < leftAxis; i++) {
			axes[i] = leftYAxisManager.axis2DY.get(i);
		}
		for (int i = leftAxis; i < leftAxis + rightAxis; i++) {
			axes[i] = rightYAxisManager.axis2DY.get(i - leftAxis);
		}
		return axes;
	}

	public Axis2D[] getXAxes() {
		// Bottom axes first, then top ones, each in registration order.
		int bottomAxis = bottomXAxisManager == null ? 0
				: bottomXAxisManager.axis2DX.size();
		int topAxis = topXAxisManager == null ? 0
				: topXAxisManager.axis2DX.size();
		Axis2D[] axes = new Axis2D[bottomAxis + topAxis];
		for (int i = 0; i < bottomAxis; i++) {
			axes[i] = bottomXAxisManager.axis2DX.get(i);
		}
		for (int i = bottomAxis; i < bottomAxis + topAxis; i++) {
			axes[i] = topXAxisManager.axis2DX.get(i - bottomAxis);
		}
		return axes;
	}

	@Override
	protected void layout(AbstractGraphics g) {
		// chartBounds starts as a copy of the full bounds, and prepareChartAxes shrinks it to the
		// plot rectangle. The managers then place their axes outside it, with the flag set for the
		// top and right sides. layoutObjects runs last so series and grids see the final
		// projection area.
		Rectangle2D bounds = getBounds();
		Insets chartInsets = new Insets(0, 0, 0, 0);
		Rectangle2D chartBounds = new Rectangle2D(bounds);

		prepareChartAxes(g, bounds, chartInsets, chartBounds);

		if (bottomXAxisManager != null) {
			bottomXAxisManager.setBounds(g, chartBounds, bounds, false);
		}
		if (topXAxisManager != null) {
			topXAxisManager.setBounds(g, chartBounds, bounds, true);
		}
		if (rightYAxisManager != null) {
			rightYAxisManager.setBounds(g, chartBounds, bounds, true);
		}
		if (leftYAxisManager != null) {
			leftYAxisManager.setBounds(g, chartBounds, bounds, false);
		}

		layoutObjects(g);
	}

	@Override
	protected void paintChart(AbstractGraphics g) {
		// The inherited painting is bracketed by startScene and endScene on the graphics.
		g.startScene(this);
		super.paintChart(g);
		g.endScene(this);
	}

	/**
	 * Lays out the axis managers, shrinks boundRect to the plot area and sets
	 * it as the projection area.
	 */
	private void prepareChartAxes(AbstractGraphics g, Rectangle2D bounds,
			Insets chartInsets, Rectangle2D boundRect) {

		// Pixels by which the minimum bottom height exceeds the preferred height; they are added
		// back to the band at the end so the axes fill the reserved space.
		int pBDiff = 0;
		if (bottomXAxisManager != null) {

			bottomXAxisManager.layout(g);

			int pBotHeight = 0;
			// The int cast truncates: with a height of 400 and a minimum of 0.1 this gives 40 px,
			// and if the preferred height is 30, pBotHeight becomes 39 and pBDiff 10.
			int minBottomAxisHeightPx = (int) (minBottomAxisHeight * bounds.height);
			if (bottomXAxisManager.getPreferredHeight() >= minBottomAxisHeightPx) {
				// One pixel less than the band is reserved, which matches the +1 and -1 offsets
				// the managers use in setBounds when placing bands against the plot edges.
				pBotHeight = bottomXAxisManager.getPreferredHeight() - 1;
			} else {
				pBotHeight = minBottomAxisHeightPx - 1;
				pBDiff = minBottomAxisHeightPx
						- bottomXAxisManager.getPreferredHeight();
			}

			// A bottom band only reduces the height, while a top band below also shifts y down.
			boundRect.height -= pBotHeight;

			Insets bInsets = bottomXAxisManager.getPreferredInsets();
			// X axes can need room past the plot ends, so their left and right insets widen the
			// chart insets; Y axes do the same for top and bottom.
			chartInsets.left = Math.max(chartInsets.left, bInsets.left);
			chartInsets.right = Math.max(chartInsets.right, bInsets.right);
		}
		int pTDiff = 0;
		if (topXAxisManager != null) {

			topXAxisManager.layout(g);

			int pTopHeight = 0;
			int minTopAxisHeightPx = (int) (minTopAxisHeight * bounds.height);
			if (topXAxisManager.getPreferredHeight() >= minTopAxisHeightPx) {
				pTopHeight = topXAxisManager.getPreferredHeight() - 1;
			} else {
				pTopHeight = minTopAxisHeightPx - 1;
				pTDiff = minTopAxisHeightPx
						- topXAxisManager.getPreferredHeight();
			}

			boundRect.y += pTopHeight;
			boundRect.height -= pTopHeight;

			Insets tInsets = topXAxisManager.getPreferredInsets();
			chartInsets.left = Math.max(chartInsets.left, tInsets.left);
			chartInsets.right = Math.max(chartInsets.right, tInsets.right);
		}
		if (rightYAxisManager != null) {
			rightYAxisManager.layout(g);

			// The larger of the preferred width and the minimum fraction is reserved, less one
			// pixel; e.g. width 600, minimum 0.1 and preferred 45 remove 59 px.
			double rightPW = Math.max(rightYAxisManager.getPreferredWidth(),
					bounds.width * minRightAxisWidth) - 1;
			boundRect.width -= rightPW;

			Insets rInsets = rightYAxisManager.getPreferredInsets();
			chartInsets.top = Math.max(chartInsets.top, rInsets.top);
			chartInsets.bottom = Math.max(chartInsets.bottom, rInsets.bottom);
		}
		if (leftYAxisManager != null) {
			leftYAxisManager.layout(g);

			double leftPW = Math.max(leftYAxisManager.getPreferredWidth(),
					bounds.width * minLeftAxisWidth) - 1;

			boundRect.x += leftPW;
			boundRect.width -= leftPW;

			Insets lInsets = leftYAxisManager.getPreferredInsets();
			chartInsets.top = Math.max(chartInsets.top, lInsets.top);
			chartInsets.bottom = Math.max(chartInsets.bottom, lInsets.bottom);
		}

		// correct chart insets
		chartInsets.top = (int) Math.max(boundRect.y - bounds.y,
				chartInsets.top);
		// Each inset becomes the larger of the band space taken from the rectangle and the
		// overhang the perpendicular axes asked for; e.g. a 59 px left band and a 12 px
		// bottom-axis left inset give 59.
		chartInsets.left = (int) Math.max(boundRect.x - bounds.x,
				chartInsets.left);
		chartInsets.right = (int) Math.max(bounds.x + bounds.width
				- boundRect.x - boundRect.width, chartInsets.right);
		chartInsets.bottom = (int) Math.max(bounds.y + bounds.height
				- boundRect.y - boundRect.height, chartInsets.bottom);

		// correct bounds;
		boundRect.x = bounds.x + chartInsets.left;
		// The plot rectangle is rebuilt from the final insets, so it respects both the bands and
		// the axis overhangs.
		boundRect.y = bounds.y + chartInsets.top;
		boundRect.width = bounds.width - chartInsets.left - chartInsets.right;
		boundRect.height = bounds.height - chartInsets.top
				- chartInsets.bottom;

		// Each Y manager reports one plus its extra stacked axes, so the sum is 2 or more once
		// both sides have axes or one side has a stack.
		int groupSize = 0;
		if (rightYAxisManager != null) {
			groupSize += rightYAxisManager.getGruopSize();
		}
		if (leftYAxisManager != null) {
			groupSize += leftYAxisManager.getGruopSize();
		}
		if (groupSize > 1) {
			// The plot height is trimmed to a multiple of groupSize; e.g. height 301 and groupSize
			// 2 leave a remainder of 1, so the height becomes 300 and the bottom band, or the top
			// band if there is no bottom manager, grows by 1.
			double diff = boundRect.height % groupSize;
			boundRect.height -= diff;
			if (bottomXAxisManager != null) {
				bottomXAxisManager.addHeight((int) diff, false);
			} else if (topXAxisManager != null) {
				topXAxisManager.addHeight((int) diff, true);
			}
		}

		// The minimum-height surplus is applied only now, after the managers computed their group
		// heights during layout.
		if (bottomXAxisManager != null) {
			bottomXAxisManager.addHeight(pBDiff, false);
		}
		if (topXAxisManager != null) {
			topXAxisManager.addHeight(pTDiff, true);
		}

		// The projection area must be set before the managers' setBounds runs, because placing
		// axes at a data value clones this projector.
		projector.setProjectionArea(boundRect);
		projector.prepare();
	}

	@Override
	public void dispose() {
		// Each manager's cleanup resets spacing on its axes' mappers and clears its lists; nulling
		// the manager makes later layouts skip that side, and clearing _dirty stops finalize from
		// disposing again.
		if (bottomXAxisManager != null) {
			bottomXAxisManager.cleanup();
			bottomXAxisManager = null;
		}

		if (topXAxisManager != null) {
			topXAxisManager.cleanup();
			topXAxisManager = null;
		}

		if (leftYAxisManager != null) {
			leftYAxisManager.cleanup();
			leftYAxisManager = null;
		}

		if (rightYAxisManager != null) {
			rightYAxisManager.cleanup();
			rightYAxisManager = null;
		}

		super.dispose();
		_dirty = false;
	}

	/**
	 * Disposes the chart if it has not been disposed yet.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Runs dispose only if it has not already run.
		if (_dirty) {
			dispose();
		}
		super.finalize();
	}

	/**
	 * Sets proportion for axes of left Y axis group
	 * 
	 * @param proportion
	 *            double[]
	 * @deprecated use {@link #setStackedYAxisProportion(double[], Alignment)}
	 */
	@Deprecated
	public void setStackedLeftYAxisProportion(double[] proportion)
			throws IllegalArgumentException {
		setStackedYAxisProportion(proportion, Alignment.LEFT);
	}

	/**
	 * Sets proportion for axes of right Y axis group
	 * 
	 * @param proportion
	 *            double[]
	 * @deprecated use {@link #setStackedYAxisProportion(double[], Alignment)}
	 */
	@Deprecated
	public void setStackedRightYAxisProportion(double[] proportion)
			throws IllegalArgumentException {
		setStackedYAxisProportion(proportion, Alignment.RIGHT);
	}

	/**
	 * Sets proportion for axes of the Y axis group with the given alignment
	 * 
	 * @param proportion
	 *            double[]
	 */
	public void setStackedYAxisProportion(double[] proportion,
			Alignment alignment) throws IllegalArgumentException {
		// The manager for that side must exist; any alignment other than RIGHT selects the left
		// manager. The manager throws IllegalArgumentException for entries outside 0..1 and
		// otherwise keeps the array as given, without copying it.
		if (alignment == Alignment.RIGHT) {
			rightYAxisManager.setStackedYAxisProportion(proportion);
		} else {
			leftYAxisManager.setStackedYAxisProportion(proportion);
		}
	}

	/**
	 * Sets proportion for axes of top X axis group
	 * 
	 * @param proportion
	 *            double[]
	 * @deprecated use {@link #setStackedXAxisProportion(double[], Alignment)}
	 */
	@Deprecated
	public void setStackedTopXAxisProportion(double[] proportion)
			throws IllegalArgumentException {
		// Uses the top manager directly, so a top axis must have been added first.
		topXAxisManager.setStackedXAxisProportion(proportion);
	}

	/**
	 * Sets proportion for axes of bottom X axis group
	 * 
	 * @param proportion
	 *            double[]
	 * @deprecated use {@link #setStackedXAxisProportion(double[], Alignment)}
	 */
	@Deprecated
	public void setStackedBottomXAxisProportion(double[] proportion)
			throws IllegalArgumentException {
		bottomXAxisManager.setStackedXAxisProportion(proportion);
	}

	/**
	 * Any alignment other than TOP selects the bottom manager, which must already exist.
	 */
	public void setStackedXAxisProportion(double[] proportion,
			Alignment alignment) throws IllegalArgumentException {
		if (alignment == Alignment.TOP) {
			topXAxisManager.setStackedXAxisProportion(proportion);
		} else {
			bottomXAxisManager.setStackedXAxisProportion(proportion);
		}
	}

	/**
	 * Turns per-axis shares into cumulative fractions, or returns null so that layout falls back
	 * to equal division. Accepted inputs are one share per axis, which must sum to 1 within 1e-10,
	 * or one share fewer, in which case the last axis gets 1 minus the total. Example: three axes
	 * with {0.2, 0.3} give {0.2, 0.3, 0.5}, which becomes {0.2, 0.5, 1.0}.
	 */
	private double[] calculateProportions(ArrayList<?> axis, double[] percents) {
		// No shares or an empty group means equal division.
		if (percents == null || axis.isEmpty()) {
			return null;
		}

		double total = 0;
		for (double percent : percents) {
			total += percent;
		}
		double[] proportion = null;
		// Any other length, e.g. one share for three axes, is rejected with null.
		if (percents.length >= axis.size() - 1
				&& percents.length <= axis.size()) {
			if (percents.length == axis.size()) {
				// Full-length shares that do not add up to 1 are rejected rather than normalised.
				if (Math.abs(1 - total) > 0.0000000001) {
					return null;
				}
				proportion = new double[percents.length];
				System.arraycopy(percents, 0, proportion, 0, proportion.length);
			} else if (percents.length == axis.size() - 1) {
				// set axis last percent size
				proportion = new double[axis.size()];
				System.arraycopy(percents, 0, proportion, 0,
						proportion.length - 1);
				proportion[proportion.length - 1] = 1 - total;
			}

			if (proportion != null) {
				// A running sum turns each share into the fraction covered up to and including
				// that axis.
				for (int i = 1; i < proportion.length; i++) {
					proportion[i] = proportion[i - 1] + proportion[i];
				}
			}
		} else { // Not valid proportions
			proportion = null;
		}
		return proportion;
	}

	/**
	 * Set margin between X axes in stacked and grouped X axes. Can be from 0 to
	 * 1.
	 * 
	 * @param xAxisStackMargin
	 */
	public void setStackedXAxisMargin(float xAxisStackMargin) {
		// Values outside 0..1 are clamped to the nearer end before storing.
		if (xAxisStackMargin < 0) {
			xAxisStackMargin = 0;
		} else if (xAxisStackMargin > 1) {
			xAxisStackMargin = 1;
		}
		this.xAxisStackMargin = xAxisStackMargin;
	}

	public float getStackedXAxisMargin() {
		return xAxisStackMargin;
	}

	/**
	 * The line is stored before any check, so a null or out-of-range line still ends up as the
	 * field and nothing else changes. Otherwise the chart must hold a Grid (the last one found is
	 * used), only bar and line series with at least one of them, and exactly one Y axis, which
	 * must be the break line's axis and use a MathAxisMapper; any other setup throws
	 * InvalidParameterException.
	 */
	public void setBreakLine(ChartBreakLine breakLine)
			throws InvalidParameterException {
		this.breakLine = breakLine;
		if (this.breakLine == null)
			return;
		if (!breakLine.isWithinAxisRange())
			return;

		this.breakLine.setChart(this);

		Grid grid = null;
		List<AbstractChartSeries<?, ?>> series = new ArrayList<AbstractChartSeries<?, ?>>();
		for (ChartObject object : getObjects()) {
			if (object instanceof Grid)
				grid = (Grid) object;
			if (object instanceof AbstractChartSeries<?, ?>) {
				if ((!(object instanceof BarSeries) && (!(object instanceof LineSeries))))
					throw new InvalidParameterException(
							"ChartBreakLine supported only for BarSeries and LineSeries");
				series.add((AbstractChartSeries<?, ?>) object);
			}
		}
		if (grid == null)
			throw new InvalidParameterException(
					"Grid must be added to chart before creating ChartBreakLine");
		if (series.isEmpty())
			throw new InvalidParameterException(
					"BarSeries must be added to chart before creating ChartBreakLine");

		Axis2D[] axes = getYAxes();
		if (axes == null || axes.length != 1)
			throw new InvalidParameterException(
					"One y axis must be added before creating ChartBreakLine");

		Axis2DY axis = this.breakLine.getAxis();

		boolean found = false;
		if (axes != null)
			for (Axis2D a : axes)
				if (axis.equals(a))
					found = true;

		if (!found)
			throw new InvalidParameterException(
					"Breakline axis is not setted to chart");

		// values for new axes
		Alignment alignment = axis.getAxisAlign();

		if (!(axis.getMapper() instanceof MathAxisMapper)) {
			throw new InvalidParameterException(
					"Only MathAxisMapper is supported");
		}

		// remove the old axis, grid and series and replace them with copies
		// bound to the two new axes below and above the break
		removeObject(grid);
		// The originals are removed as chart objects, and the axis is also unregistered from its
		// manager, because removeYAxis does not remove the object.
		int size = series.size();
		for (int i = 0; i < size; i++) {
			AbstractChartSeries<?, ?> s = series.get(i);
			removeObject(s);
		}
		removeObject(axis);
		removeYAxis(axis, alignment);

		MathAxisMapper oldMapper = ((MathAxisMapper) axis.getMapper());

		// The lower copy runs from the old minimum to getFrom() and the upper copy from getTo() to
		// the old maximum.
		MathAxisMapper bottomKeyAxisMapper = new MathAxisMapper(
				oldMapper.getRange().getMinimum(), this.breakLine
						.getFrom());
		MathAxisMapper topKeyAxisMapper = new MathAxisMapper(this.breakLine
				.getTo(), oldMapper.getRange().getMaximum());
		LabelAxisMapper topTitleKeyAxisMapper = new LabelAxisMapper();

		// copy carries the old axis's settings onto each new axis, while the mapper given to the
		// constructor sets its new value range.
		Axis2DY bottomKeyAxis = new Axis2DY(bottomKeyAxisMapper);
		bottomKeyAxis.copy(axis);
		Axis2DY topKeyAxis = new Axis2DY(topKeyAxisMapper);
		topKeyAxis.copy(axis);

		Axis2DY topTitleKeyAxis = null;
		// A third axis on a label mapper carries only the title: it copies the title colours, font
		// and backgrounds, clears the foreground, sets a zero label offset and hides the ticks.
		if (axis.getTitle() != null) {
			topTitleKeyAxis = new Axis2DY(topTitleKeyAxisMapper);
			topTitleKeyAxis.setTitle(axis.getTitle());
			topTitleKeyAxis.getTextStyle().setColor(AxisTextPaintTags.TITLE,
					axis.getTextStyle().getColor(AxisTextPaintTags.TITLE));
			topTitleKeyAxis.getTextStyle().setFont(AxisTextPaintTags.TITLE,
					axis.getTextStyle().getFont(AxisTextPaintTags.TITLE));
			topTitleKeyAxis.getPaintStyle().setBackground(AxisPaintTags.TITLE,
					axis.getPaintStyle().getBackground(AxisPaintTags.TITLE));
			topTitleKeyAxis.getPaintStyle().setForeground(AxisPaintTags.TITLE,
					axis.getPaintStyle().getForeground(AxisPaintTags.TITLE));
			topTitleKeyAxis.getPaintStyle().setForeground(null);
			topTitleKeyAxis.getPaintStyle().setBackground(
					axis.getPaintStyle().getBackground());
			topTitleKeyAxis.getLabelSettings().setLabelOffset(0);
			topTitleKeyAxis.getTickSettings().setTickLayout(
					TickLayout.INVISIBLE);
		}
		// Both grids keep the original X mapper and follow one of the two new Y ranges; after they
		// are added, copy carries over the old grid's settings.
		Grid bottomKeyGrid = new Grid(grid.getXMapper(), bottomKeyAxisMapper);
		Grid topKeyGrid = new Grid(grid.getXMapper(), topKeyAxisMapper);

		// Registration order is lower, upper, then title; after the stack link below, the upper
		// axis becomes the group root and the title axis forms a group of its own.
		addYAxis(bottomKeyAxis, alignment);
		addYAxis(topKeyAxis, alignment);
		if (topTitleKeyAxis != null) {
			addYAxis(topTitleKeyAxis, alignment);
		}
		addObject(bottomKeyGrid);
		addObject(topKeyGrid);

		topKeyGrid.copy(grid);
		bottomKeyGrid.copy(grid);

		// Each original series becomes two copies that share its data model and meta data, one per
		// side of the break.
		for (int i = 0; i < size; i++) {
			AbstractChartSeries s = series.get(i);
			if (s instanceof BarSeries) {
				cloneBarSeries((BarSeries) s, bottomKeyAxisMapper,
						topKeyAxisMapper);
			} else if (s instanceof LineSeries) {
				cloneLineSeries((LineSeries) s, bottomKeyAxisMapper,
						topKeyAxisMapper);
			}
		}

		// stack the upper axis on the lower one
		topKeyAxis.setStackAxis2DY(bottomKeyAxis);

		addObject(this.breakLine);
	}

	public ChartBreakLine getBreakLine() {
		return breakLine;
	}

	private void cloneBarSeries(BarSeries barSeries,
			MathAxisMapper bottomKeyAxisMapper, MathAxisMapper topKeyAxisMapper) {

		// Both copies receive the same array data model and meta data model instances.
		ArrayDataModel de = barSeries.getDataModel().castToArray();
		MetaDataModel me = barSeries.getMetaDataModel();

		// Bar series that share an X mapper share one key pair, created on the first break.
		AxisMapper[] bs = barKeys.get(barSeries.getXMapper());
		if (bs == null) {
			bs = new AxisMapper[] { barSeries.getXMapper(),
					new LabelAxisMapper() };
			barKeys.put(barSeries.getXMapper(), bs);
		}

		BarSeries bottomKeyBarSeries = new BarSeries(de, me, barSeries
				.getXMapper(), bottomKeyAxisMapper) {
			private static final long serialVersionUID = -1373224040248646919L;

			// The key is looked up at call time from the copy's current X mapper; the lower copies
			// use the original mapper as their group key.
			@Override
			public AxisMapper getGroupKey() {
				return barKeys.get(getXMapper())[0];
			}
		};
		bottomKeyBarSeries.copy(barSeries);

		BarSeries topKeyBarSeries = new BarSeries(de, me,
				barSeries.getXMapper(), topKeyAxisMapper) {
			private static final long serialVersionUID = -7255586107246411128L;

			// The upper copies use the pair's LabelAxisMapper, which gives them a different group
			// key from the lower copies.
			@Override
			public AxisMapper getGroupKey() {
				return barKeys.get(getXMapper())[1];
			}
		};
		topKeyBarSeries.copy(barSeries);

		addObject(bottomKeyBarSeries);
		addObject(topKeyBarSeries);
	}

	@SuppressWarnings("rawtypes")
	private void cloneLineSeries(LineSeries lineSeries,
			MathAxisMapper bottomKeyAxisMapper, MathAxisMapper topKeyAxisMapper) {

		ArrayDataModel de = lineSeries.getDataModel().castToArray();
		MetaDataModel me = lineSeries.getMetaDataModel();

		// Line copies need no group key, so they are plain LineSeries bound to the lower and upper
		// mappers.
		LineSeries bottomKeyLineSeries = new LineSeries(de, me, lineSeries
				.getXMapper(), bottomKeyAxisMapper);
		bottomKeyLineSeries.copy(lineSeries);

		LineSeries topKeyLineSeries = new LineSeries(de, me, lineSeries
				.getXMapper(), topKeyAxisMapper);
		topKeyLineSeries.copy(lineSeries);

		addObject(bottomKeyLineSeries);
		addObject(topKeyLineSeries);
	}

	/**
	 * Holds the X axes on one side, groups them into stacks, gives each axis a horizontal range
	 * slice and records the height each group needs; layout must run before addHeight and
	 * setBounds, because those read the groups and heights it fills.
	 */
	private class Axis2DXManager implements Serializable {
		private static final long serialVersionUID = 8206879789567055248L;

		private ArrayList<Axis2DX> axis2DX = new ArrayList<Axis2DX>();
		private ArrayList<ArrayList<Axis2DX>> groups;
		/**
		 * Height per group from the last layout, keyed by the group list itself.
		 */
		private Hashtable<ArrayList<Axis2DX>, Double> heights = new Hashtable<ArrayList<Axis2DX>, Double>();
		private int preferredHeight;
		private Insets preferredInsets;
		private double[] stackedXAxisProportion;

		/**
		 * Resets series and bar spacing on every registered axis mapper, then empties all lists so
		 * the manager holds no axes.
		 */
		protected void cleanup() {

			if (axis2DX != null) {
				int size = axis2DX.size();
				for (int i = 0; i < size; i++) {
					Axis2DX a = axis2DX.get(i);
					if (a.getMapper() != null) {
						a.getMapper().setDefaultSeriesSpacing();
						a.getMapper().setDefaultBarSpacing();
					}
				}
				axis2DX.clear();
			}

			if (groups != null) {
				groups.clear();
			}

			if (heights != null) {
				heights.clear();
			}

			preferredInsets = null;
		}

		@Override
		protected void finalize() throws Throwable {
			cleanup();
			super.finalize();
		}

		protected void registerAxis(Axis2DX axis) {
			// indexOf uses equals, so adding the same axis again leaves a single entry.
			if (axis2DX.indexOf(axis) == -1) {
				axis2DX.add(axis);
			}
		}

		protected void unregisterAxis(Axis2DX axis) {
			axis2DX.remove(axis);
		}

		protected int getPreferredHeight() {
			return preferredHeight;
		}

		protected Insets getPreferredInsets() {
			return preferredInsets;
		}

		/**
		 * Heights are cleared and groups rebuilt on every call, so stack links changed since the
		 * last layout take effect here.
		 */
		protected void layout(AbstractGraphics g) {
			heights.clear();
			groupAxis();

			preferredHeight = 0;
			preferredInsets = new Insets(0, 0, 0, 0);

			int count = groups.size();
			for (int i = 0; i < count; i++) {
				ArrayList<Axis2DX> group = groups.get(i);
				double[] proportion = calculateProportions(group,
						stackedXAxisProportion);
				// In this manager height and availableHeight are fractions of the horizontal
				// projection range, not pixels.
				double height = 1f;
				double spacing = 0f;
				double availableHeight = 0;

				double actualLayoutNecessaryHeight = 0;
				double xmin = marginAfterLeftAxis;
				double xmax = marginAfterRightAxis;
				availableHeight = 1 - xmin - xmax;
				// A single axis keeps height 1 and spacing 0. For n stacked axes the range left
				// after the left and right margins, minus the stack margin, is split evenly, and
				// the margin is split into n-1 gaps; e.g. available 1, margin 0.1 and two axes
				// give 0.45 each with one 0.1 gap.
				if (group.size() > 1) {
					height = (availableHeight - xAxisStackMargin)
							/ group.size();
					spacing = ((double) xAxisStackMargin / (group.size() - 1));
				}
				for (int j = 0; j < group.size(); j++) {
					Axis2DX axis = group.get(j);
					// prepare runs before the axis's insets and height are read.
					axis.prepare(g);

					double mappedRange;

					// Equal split measured down from the top of the available range, shifted by
					// the right margin: with the numbers above, axis 0 gets 0.55..1.0 and axis 1
					// gets 0..0.45. setBounds places a fraction r at (1 - r) across the plot, so
					// axis 0 sits leftmost.
					if (proportion == null) {
						mappedRange = availableHeight
								- (((j * (spacing + height)) + height));
						axis.getMapper().setProjectionRange(
								mappedRange + xmax,
								(availableHeight - (j * (spacing + height)))
										+ xmax);
					} else {
						// With proportions, each axis spans from the previous cumulative fraction
						// to its own, measured down from the top of the available range and offset
						// by the gap count.
						double nextPercent = ((j > 0) ? proportion[j - 1] : 0);
						mappedRange = availableHeight
								- (j * spacing + (proportion[j] - spacing));
						axis
								.getMapper()
								.setProjectionRange(
										mappedRange + xmax,
										(availableHeight
												- (j * spacing + (nextPercent - spacing)))
												+ xmax);
					}
					// Hidden axes still get a range but add no insets or height.
					if (axis.isVisible()) {
						Insets axisInsets = axis.getPreferredInsets();
						preferredInsets.left = Math.max(
								preferredInsets.left, axisInsets.left);
						preferredInsets.right = Math.max(
								preferredInsets.right, axisInsets.right);
						actualLayoutNecessaryHeight = Math
								.max(actualLayoutNecessaryHeight, axis
										.getHeight());
					}
				}
				// Groups sit side by side outward from the plot, so the preferred height is the
				// sum of each group's tallest visible axis.
				preferredHeight += actualLayoutNecessaryHeight;
				heights.put(group, actualLayoutNecessaryHeight);
			}
		}

		/**
		 * Group 0 is placed farthest from the plot on both sides. Example: group heights 20 and 30
		 * with the plot top at 100 give a full height of 50; the top side places group 0 at 51..71
		 * and group 1 at 71..101, sharing a row with the plot.
		 */
		protected void setBounds(AbstractGraphics g, Rectangle2D bounds,
				Rectangle2D availableBounds, boolean top) {
			int b = 0;
			ArrayList<Axis2DX> group;
			Rectangle2D gBounds;
			double gHeight;

			double fullHeight = 0;
			int count = groups.size();
			for (int i = 0; i < count; i++) {
				group = groups.get(i);
				fullHeight += heights.get(group);
			}

			for (int i = 0; i < count; i++) {
				group = groups.get(i);
				gBounds = new Rectangle2D();
				gHeight = heights.get(group);

				if (top) {
					gBounds.y = bounds.y - fullHeight + b + 1;
				} else {
					gBounds.y = bounds.y + bounds.height + fullHeight - b
							- gHeight - 1;
				}

				gBounds.height = gHeight;

				b += gHeight;
				setBoundsForGroup(group, gBounds, g, bounds, availableBounds);
			}

		}

		private void setBoundsForGroup(ArrayList<Axis2DX> group,
				Rectangle2D gBounds, AbstractGraphics g, Rectangle2D bounds,
				Rectangle2D availableBounds) {
			Axis2DX axis;

			Axis2DY mappedAxis;
			double mappedYValue;
			double axisHeight;

			int count = group.size();
			for (int i = 0; i < count; i++) {
				axis = group.get(i);

				// An axis tied to a data value of a Y axis is moved to that value's pixel row,
				// sitting above it when aligned to the top and below it otherwise.
				if (axis.getMappedValue() != null) {
					mappedAxis = (Axis2DY) axis.getMappedAxis();
					mappedAxis.prepare(g);
					mappedYValue = mapXAxisToYValue(axis, mappedAxis, axis
							.getMappedValue(), bounds, g);
					axisHeight = axis.getHeight();
					gBounds.y = (axis.getAxisAlign() == Alignment.TOP) ? mappedYValue
							- axisHeight
							: mappedYValue;
					gBounds.height = axisHeight;
				}

				// A lone axis spans the whole chart width, not only the plot width.
				if (count == 1) {
					gBounds.x = availableBounds.x;
					gBounds.width = availableBounds.width;
				} else {
					Axis2DX prevAxis = (i == 0) ? null : group.get(i - 1);

					updateBoundForGroupedAxis(axis, prevAxis, i == count - 1,
							gBounds, g, bounds, availableBounds);
				}
				// The y used for the axis is recorded on it before its bounds are set.
				axis.setMappedValueCoord(gBounds.y);
				axis.setBounds(new Rectangle2D(gBounds));
			}
		}

		/**
		 * The first axis runs from the chart's left edge to the pixel of its range minimum. Each
		 * later one starts at whichever is further right, its own range maximum or the previous
		 * axis's minimum, and the last one extends to the chart's right edge.
		 */
		private void updateBoundForGroupedAxis(Axis2DX axis, Axis prevAxis,
				boolean last, Rectangle2D gBounds, AbstractGraphics g,
				Rectangle2D bounds, Rectangle2D availableBounds) {
			AxisMapperRange range = axis.getMapper().getProjectionRange();
			if (prevAxis == null) {
				double x = availableBounds.x;
				gBounds.x = x;
				gBounds.width = Math.floor(bounds.x
						+ (1 - range.getMinimum()) * bounds.width - x);
			} else {
				AxisMapperRange prevRange = prevAxis.getMapper()
						.getProjectionRange();
				double x = Math.floor(Math.max(bounds.x
						+ (1 - range.getMaximum()) * bounds.width, bounds.x
						+ (1 - prevRange.getMinimum()) * bounds.width));
				gBounds.x = x;
				gBounds.width = (last) ? availableBounds.x
						+ availableBounds.width - x : Math.floor(bounds.x
						+ (1 - range.getMinimum()) * bounds.width - x);
			}
		}

		/**
		 * Maps the value through the Y axis mapper and clamps it to 0..1. A clone of the chart's
		 * projector is narrowed to that mapper's strip of the plot, e.g. area y 50, height 400 and
		 * range 0.5..1.0 give the strip 50..250, and the point is then projected. With no mapper
		 * the unprojected point's y is returned.
		 */
		private double mapXAxisToYValue(Axis axis, Axis mappedAxis,
				Object mappedXValue, Rectangle2D rect, AbstractGraphics g) {
			AxisMapper mapper = mappedAxis.getMapper();
			Point2D point = new Point2D();
			if (mapper != null) {
				double pos = mapper.map(mappedXValue);
				if (pos > 1) {
					pos = 1;
				} else if (pos < 0) {
					pos = 0;
				}
				Projector projector = (Projector) Chart2D.this.projector.clone();
				Rectangle2D bounds = projector.getProjectionAreaReference();
				bounds.y = (int) (bounds.y + bounds.height - bounds.height
						* mapper.getProjectionRange().getMaximum());
				bounds.height = (int) (bounds.height * (mapper
						.getProjectionRange().getMaximum() - mapper
						.getProjectionRange().getMinimum()));
				projector.setProjectionArea(bounds);
				PlaneMapper2D planeMapper2D = new PlaneMapper2D();
				planeMapper2D.map(0, pos, point);
				projector.project(point, point);
			}
			return point.y;
		}

		/**
		 * Roots are axes that no other registered axis stacks onto, and each group follows stack
		 * links from its root. If A stacks on B and B on C, the group is [A, B, C]; if B belongs
		 * to no chart, A's link is rewired to C for good and the group becomes [A, C].
		 */
		private void groupAxis() {
			ArrayList<Axis2DX> roots = new ArrayList<Axis2DX>();
			Axis2DX axis;
			Axis2DX axis2;
			boolean root;
			// Root axes
			for (int i = 0; i < axis2DX.size(); i++) {
				root = true;
				for (int j = 0; j < axis2DX.size(); j++) {
					if (i == j)
						continue;
					axis2 = axis2DX.get(j);
					if (axis2.getStackAxis2DX() != null
							&& axis2.getStackAxis2DX().equals(axis2DX.get(i))) {
						root = false;
						break;
					}
				}
				if (root) {
					roots.add(axis2DX.get(i));
				}
			}
			// Groups roots
			int rSize = roots.size();
			groups = new ArrayList<ArrayList<Axis2DX>>(rSize);

			for (int i = 0; i < rSize; i++) {
				axis = roots.get(i);
				ArrayList<Axis2DX> groupedAxis = new ArrayList<Axis2DX>();
				while (axis != null) {
					// skip stacked axes that are not added to a chart
					if (axis.getStackAxis2DX() != null
							&& axis.getStackAxis2DX().getChart() == null) {
						axis.setStackAxis2DX(axis.getStackAxis2DX()
								.getStackAxis2DX());
					} else {
						groupedAxis.add(axis);
						axis = axis.getStackAxis2DX();
					}
				}
				groups.add(groupedAxis);
			}
		}

		protected void setStackedXAxisProportion(double[] proportion)
				throws IllegalArgumentException {
			// Throws on the first entry outside 0..1 and leaves the stored proportions unchanged
			// in that case.
			for (double percent : proportion) {
				if (percent < 0) {
					throw new IllegalArgumentException(
							"The proportion is less than 0");
				} else if (percent > 1) {
					throw new IllegalArgumentException(
							"The proportion is more than 1");
				}
			}
			stackedXAxisProportion = proportion;
		}

		/**
		 * Adds h to the group whose key the Hashtable enumeration yields first (with one group,
		 * that group) and grows the preferred height and the top or bottom inset to match. It does
		 * nothing before a layout has filled the heights.
		 */
		protected void addHeight(int h, boolean top) {
			if (heights.isEmpty())
				return;
			ArrayList<Axis2DX> lastStack = heights.keys().nextElement();
			Double d = heights.get(lastStack);
			if (d == null)
				return;
			heights.put(lastStack, d + h);
			preferredHeight += h;

			if (top) {
				preferredInsets.top += h;
			} else {
				preferredInsets.bottom += h;
			}
		}
	}

	/**
	 * Mirrors the X manager for the Y axes on one side, with three differences: the break line can
	 * supply proportion and margin, the layout reports break positions, and groups are placed with
	 * group 0 next to the plot.
	 */
	private class Axis2DYManager implements Serializable {
		private static final long serialVersionUID = -421400465318537057L;

		private ArrayList<Axis2DY> axis2DY = new ArrayList<Axis2DY>();
		private ArrayList<ArrayList<Axis2DY>> groups;
		private Hashtable<ArrayList<Axis2DY>, Double> widths = new Hashtable<ArrayList<Axis2DY>, Double>();
		private int preferredWidth;
		private Insets preferredInsets;
		private double[] stackedYAxisProportion;

		protected void cleanup() {

			if (axis2DY != null) {
				int size = axis2DY.size();
				for (int i = 0; i < size; i++) {
					Axis2DY a = axis2DY.get(i);
					if (a.getMapper() != null) {
						a.getMapper().setDefaultSeriesSpacing();
						a.getMapper().setDefaultBarSpacing();
					}
				}
				axis2DY.clear();
			}

			if (groups != null) {
				groups.clear();
			}

			if (widths != null) {
				widths.clear();
			}

			preferredInsets = null;
		}

		@Override
		protected void finalize() throws Throwable {
			cleanup();
			super.finalize();
		}

		protected void registerAxis(Axis2DY axis) {
			if (axis2DY.indexOf(axis) == -1) {
				axis2DY.add(axis);
			}
		}

		protected void unregisterAxis(Axis2DY axis) {
			axis2DY.remove(axis);
		}

		protected int getPreferredWidth() {
			return preferredWidth;
		}

		protected Insets getPreferredInsets() {
			return preferredInsets;
		}

		protected void layout(AbstractGraphics g) {
			widths.clear();
			groupAxis();

			preferredWidth = 0;
			preferredInsets = new Insets(0, 0, 0, 0);

			int count = groups.size();
			for (int i = 0; i < count; i++) {
				ArrayList<Axis2DY> group = groups.get(i);
				double[] proportion;
				float axisStackMargin;
				// The break line's margin is divided by the chart's getHeight() to give a fraction
				// of the range.
				if (breakLine == null) {
					proportion = stackedYAxisProportion;
					axisStackMargin = yAxisStackMargin;
				} else {
					proportion = breakLine.getProportion();
					axisStackMargin = ((float) breakLine.getMargin()
							/ (float) getHeight());
				}
				proportion = calculateProportions(group, proportion);
				// Here width and availableWidth are fractions of the vertical projection range,
				// not pixel widths.
				double width = 1f;
				double spacing = 0f;
				double actualLayoutNecessaryWidth = 0;
				double prev = 0;
				double next = 0;
				double ymin = marginAfterTopAxis;
				double ymax = marginAfterBottomAxis;
				double availableWidth = 1 - ymin - ymax;
				// Same split as the X manager: with available 1, margin 0.1 and two axes, axis 0
				// gets 0.55..1.0 and axis 1 gets 0..0.45, offset by the bottom margin; setBounds
				// places a fraction r at (1 - r) down the plot, so axis 0 sits on top.
				if (group.size() > 1) {
					width = (availableWidth - axisStackMargin) / group.size();
					spacing = ((double) axisStackMargin / (group.size() - 1));
				}
				for (int j = 0; j < group.size(); j++) {
					Axis2DY axis = group.get(j);
					axis.prepare(g);

					double mappedRange;

					if (proportion == null) {
						mappedRange = availableWidth
								- (((j * (spacing + width)) + width));
						axis.getMapper().setProjectionRange(
								mappedRange + ymax,
								(availableWidth - (j * (spacing + width)))
										+ ymax);
					} else {
						double nextPercent = ((j > 0) ? proportion[j - 1] : 0);
						mappedRange = availableWidth
								- (j * spacing + (proportion[j] - spacing));
						axis.getMapper().setProjectionRange(
								mappedRange + ymax,
								(availableWidth
										- (j * spacing + (nextPercent - spacing)) + ymax));
					}
					// prev takes the lower end of the second-to-last axis and next the upper end
					// of the last one; for the two-axis break group these are the edges of the gap
					// between the upper and lower axes.
					if (j + 2 == group.size()) {
						// set low break
						prev = axis.getMapper().getProjectionRange()
								.getMinimum();
					} else if (j + 1 == group.size()) {
						// set up break
						next = axis.getMapper().getProjectionRange()
								.getMaximum();
					}

					if (axis.isVisible()) {
						Insets axisInsets = axis.getPreferredInsets();
						preferredInsets.top = Math.max(preferredInsets.top,
								axisInsets.top);
						preferredInsets.bottom = Math.max(
								preferredInsets.bottom, axisInsets.bottom);
						actualLayoutNecessaryWidth = Math
								.max(actualLayoutNecessaryWidth, axis
										.getWidth());
					}
				}
				// Only a two-axis group reports the gap, so the title-only group created by
				// setBreakLine does not move the break.
				if ((breakLine != null) && (group.size() == 2)) {
					breakLine.setBreakPosition(next, prev);
				}
				// Groups sit side by side outward from the plot, so the preferred width is the sum
				// of each group's widest visible axis.
				preferredWidth += actualLayoutNecessaryWidth;
				widths.put(group, actualLayoutNecessaryWidth);
			}
		}

		/**
		 * Each band is widened by half a label height so end labels fit. The first axis starts at
		 * the chart top; each later one starts at the lower of its own top pixel less its title
		 * font height and tick, and the previous axis's bottom plus that axis's tick; the last one
		 * extends to the chart bottom.
		 */
		private void updateBoundForGroupedAxis(Axis2DY axis, Axis prevAxis,
				boolean last, Rectangle2D gBounds, AbstractGraphics g,
				Rectangle2D bounds, Rectangle2D availableBounds) {

			int axisHeight = getTickHeight(axis, g);

			AxisMapperRange range = axis.getMapper().getProjectionRange();
			if (prevAxis == null) {
				double y = availableBounds.y;
				gBounds.y = y;
				gBounds.height = Math.floor(bounds.y
						+ (1 - range.getMinimum()) * bounds.height + axisHeight
						- y);
			} else {
				AxisMapperRange prevRange = prevAxis.getMapper()
						.getProjectionRange();

				int axisLabelHeight = g.getFontMetrics(
						axis.style.getFont("title")).getHeight();
				int prevAxisTickHeight = getTickHeight(prevAxis, g);

				double y = Math.floor(Math.max(bounds.y
						+ (1 - range.getMaximum()) * bounds.height
						- axisLabelHeight - axisHeight, bounds.y
						+ (1 - prevRange.getMinimum()) * bounds.height
						+ prevAxisTickHeight));
				gBounds.y = y;
				gBounds.height = (last) ? availableBounds.y
						+ availableBounds.height - y : Math.floor(bounds.y
						+ (1 - range.getMinimum()) * bounds.height + axisHeight
						- y);
			}
		}

		private void setBoundsForGroup(ArrayList<Axis2DY> group,
				Rectangle2D gBounds, AbstractGraphics g, Rectangle2D bounds,
				Rectangle2D availableBounds) {
			Axis2DY axis;

			Axis2DX mappedAxis;
			double mappedXValue;
			double axisWidth;

			int count = group.size();
			for (int i = 0; i < count; i++) {
				axis = group.get(i);

				// An axis tied to a data value of an X axis is moved to that value's pixel column,
				// sitting left of it when aligned left and right of it otherwise.
				if (axis.getMappedValue() != null) {
					mappedAxis = (Axis2DX) axis.getMappedAxis();
					mappedAxis.prepare(g);
					mappedXValue = mapYAxisToXValue(mappedAxis, axis, axis
							.getMappedValue(), bounds, g);
					axisWidth = axis.getWidth();
					gBounds.x = (axis.getAxisAlign() == Alignment.LEFT) ? mappedXValue
							- axisWidth
							: mappedXValue;
					gBounds.width = axisWidth;
				}

				// A lone axis spans the whole chart height, not only the plot height.
				if (count == 1) {
					gBounds.y = availableBounds.y;
					gBounds.height = availableBounds.height;
				} else {
					Axis2DY prevAxis = (i == 0) ? null : group.get(i - 1);

					updateBoundForGroupedAxis(axis, prevAxis, i == count - 1,
							gBounds, g, bounds, availableBounds);
				}
				axis.setMappedValueCoord(gBounds.x);
				axis.setBounds(new Rectangle2D(gBounds));
			}
		}

		protected void setBounds(AbstractGraphics g, Rectangle2D bounds,
				Rectangle2D availableBounds, boolean right) {
			int b = 0;
			ArrayList<Axis2DY> group;
			Rectangle2D gBounds;
			double gWidth;

			int count = groups.size();
			for (int i = 0; i < count; i++) {
				group = groups.get(i);
				gBounds = new Rectangle2D();
				gWidth = widths.get(group);

				// Unlike the X manager, group 0 is next to the plot: with the plot at x 100 and
				// group widths 40 and 30, the left side places group 0 at 61..101 and group 1 at
				// 31..61.
				if (!right) {
					gBounds.x = bounds.x - b - gWidth + 1;
				} else {
					gBounds.x = bounds.x + bounds.width - 1 + b;
				}

				gBounds.width = gWidth;

				b += gWidth;
				setBoundsForGroup(group, gBounds, g, bounds, availableBounds);
			}
		}

		/**
		 * Clamps the mapped value to 0..1, narrows a projector clone to the X mapper's horizontal
		 * strip and projects (pos, 0); with no mapper the unprojected point's x is returned.
		 */
		private double mapYAxisToXValue(Axis mappedAxis, Axis axis,
				Object mappedYValue, Rectangle2D bounds, AbstractGraphics g) {
			AxisMapper mapper = mappedAxis.getMapper();
			Point2D point = new Point2D();
			if (mapper != null) {
				double pos = mapper.map(mappedYValue);
				if (pos > 1) {
					pos = 1;
				} else if (pos < 0) {
					pos = 0;
				}
				Projector projector = (Projector) Chart2D.this.projector.clone();
				Rectangle2D b = projector.getProjectionAreaReference();
				b.x = (int) (b.x + b.width - b.width
						* mapper.getProjectionRange().getMaximum());
				b.width = (int) (b.width * (mapper.getProjectionRange()
						.getMaximum() - mapper.getProjectionRange()
						.getMinimum()));
				projector.setProjectionArea(b);
				PlaneMapper2D planeMapper2D = new PlaneMapper2D();
				planeMapper2D.map(pos, 0, point);
				projector.project(point, point);
			}
			return point.x;
		}

		/**
		 * Same grouping as the X manager: roots are axes no other axis stacks onto, links are
		 * followed from each root, and axes that belong to no chart are spliced out by rewiring
		 * the link.
		 */
		private void groupAxis() {
			ArrayList<Axis2DY> roots = new ArrayList<Axis2DY>();
			Axis2DY axis;
			Axis2DY axis2;
			boolean root;
			// Root axes
			for (int i = 0; i < axis2DY.size(); i++) {
				root = true;
				for (int j = 0; j < axis2DY.size(); j++) {
					if (i == j) {
						continue;
					}
					axis2 = axis2DY.get(j);
					if (axis2.getStackAxis2DY() != null
							&& axis2.getStackAxis2DY().equals(axis2DY.get(i))) {
						root = false;
						break;
					}
				}
				if (root) {
					roots.add(axis2DY.get(i));
				}
			}
			// Groups axes
			int rSize = roots.size();
			groups = new ArrayList<ArrayList<Axis2DY>>(rSize);

			for (int i = 0; i < rSize; i++) {
				axis = roots.get(i);
				ArrayList<Axis2DY> groupedAxis = new ArrayList<Axis2DY>();
				while (axis != null) {
					// skip stacked axes that are not added to a chart
					if (axis.getStackAxis2DY() != null
							&& axis.getStackAxis2DY().getChart() == null) {
						axis.setStackAxis2DY(axis.getStackAxis2DY()
								.getStackAxis2DY());
					} else {
						groupedAxis.add(axis);
						axis = axis.getStackAxis2DY();
					}
				}
				groups.add(groupedAxis);
			}
		}

		protected void setStackedYAxisProportion(double[] proportion)
				throws IllegalArgumentException {
			for (double percent : proportion) {
				if (percent < 0) {
					throw new IllegalArgumentException(
							"The proportion is less than 0");
				} else if (percent > 1) {
					throw new IllegalArgumentException(
							"The proportion is more than 1");
				}
			}
			stackedYAxisProportion = proportion;
		}

		/**
		 * @return one plus the number of additional stacked axes in all
		 *         groups.
		 */
		protected int getGruopSize() {
			// Starts at 1 and adds each group's extra axes; e.g. groups of sizes 2 and 1 give 1 +
			// 1 + 0 = 2.
			int size = 1;
			int count = groups.size();
			for (int i = 0; i < count; i++) {
				ArrayList<Axis2DY> group = groups.get(i);
				if (!group.isEmpty()) {
					size += group.size() - 1;
				}
			}
			return size;
		}
	}

	/**
	 * Returns half the height of the taller of the LABEL and KEY_LABEL fonts; e.g. heights 14 and
	 * 10 give 7.
	 */
	private static int getTickHeight(Axis axis, AbstractGraphics g) {
		int axisTickHeight;
		int keyAxisTickHeight;
		Font keyLabelFont = axis.getTextStyle().getFont(AxisTextPaintTags.KEY_LABEL);
		Font labelFont = axis.getTextStyle().getFont(AxisTextPaintTags.LABEL);
		axisTickHeight = g.getFontMetrics(labelFont).getHeight();
		keyAxisTickHeight = g.getFontMetrics(keyLabelFont).getHeight();
		keyAxisTickHeight = axisTickHeight > keyAxisTickHeight ? g
				.getFontMetrics(labelFont).getHeight() / 2 : g
				.getFontMetrics(keyLabelFont).getHeight() / 2;
		return keyAxisTickHeight;
	}

}
