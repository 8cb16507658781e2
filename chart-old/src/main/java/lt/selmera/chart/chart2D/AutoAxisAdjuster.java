package lt.selmera.chart.chart2D;

import java.util.ArrayList;
import java.util.Date;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.StackableSeries;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.PercentageAreaSeries3D;
import lt.selmera.chart.chart3D.PercentageBarSeries3D;
import lt.selmera.chart.chart3D.PieSeries3D;
import lt.selmera.chart.chart3D.PseudoChart3D;
import lt.selmera.chart.chart3D.RibbonSeries;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;

/**
 * Adjusts mapped axis range to fit all the values of
 * series using this axis.
 */
public class AutoAxisAdjuster extends AbstractChartPlugin {
	/**
	 * Mappers are matched by identity: a series is adjusted only if it holds these exact
	 * instances. A null mapper leaves its axis untouched.
	 */
	private AxisMapper xMapper = null;
	private AxisMapper yMapper = null;
	private AxisMapper zMapper = null;
	/**
	 * Each range starts empty, with min at Double.MAX_VALUE and max at -Double.MAX_VALUE, so the
	 * first value extends both ends.
	 */
	private MinMaxObject xRange = new MinMaxObject();
	private MinMaxObject yRange = new MinMaxObject();
	private MinMaxObject zRange = new MinMaxObject();

	/**
	 * Holds only the series whose mappers all match this adjuster. It is refilled by
	 * collectSeries.
	 */
	private ArrayList series = new ArrayList();

	/**
	 * While non-null, series collection and listener registration are skipped in activate. It also
	 * serves as the list to detach from in deactivate.
	 */
	private ChartDataModel[] dataModels = null;

	/**
	 * Axis range should be adjusted so that 0 coordinate for corresponding axis
	 * is visible.
	 */
	private boolean adjustToBase = true;

	/**
	 * Constructs adjuster for specified x and y axis ranges
	 * 
	 * @param xMapper
	 *            x axis range that should be auto-adjusted
	 * @param yMapper
	 *            y axis range that should be auto-adjusted
	 */
	public AutoAxisAdjuster(AxisMapper xMapper, AxisMapper yMapper) {
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	/**
	 * Constructs adjuster for specified x, y and z axis ranges
	 * 
	 * @param xMapper
	 *            x axis range that should be auto-adjusted
	 * @param yMapper
	 *            y axis range that should be auto-adjusted
	 * @param zMapper
	 *            z axis range that should be auto-adjusted
	 */
	public AutoAxisAdjuster(AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
	}

	/**
	 * Returns the chart's objects, rejecting series whose axes cannot be
	 * adjusted.
	 */
	private Object[] collectObjects() {
		// A chart of any other type yields no objects, so no range is extended.
		Object[] objects = new Object[] {};

		if (chart() instanceof Chart2D) {
			objects = ((Chart2D) chart()).getObjects();
		} else if (chart() instanceof Chart3D) {
			objects = ((Chart3D) chart()).getObjects();
		} else if (chart() instanceof PseudoChart3D) {
			objects = ((PseudoChart3D) chart()).getObjects();
		} else if (chart() instanceof RadarChart) {
			objects = ((RadarChart) chart()).getObjects();
		}

		// A single pie, contour, surface or percentage series fails the whole activation. This
		// applies even if that series uses other mappers.
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof AbstractChartSeries) {

				if (objects[i] instanceof PieSeries
						|| objects[i] instanceof PieSeries3D) {
					throw new IllegalArgumentException(
							"The pie series doesn't have axis, so no need to adjust.");
				}

				if (objects[i] instanceof ContourMap) {
					throw new IllegalArgumentException(
							"Axes cannot be adjusted to ContourMap");
				}

				if (objects[i] instanceof SurfaceSeries) {
					throw new IllegalArgumentException(
							"Axes cannot be adjusted to SurfaceSeries");
				}

				if (objects[i] instanceof PercentageAreaSeries
						|| objects[i] instanceof PercentageAreaSeries3D
						|| objects[i] instanceof PercentageBarSeries
						|| objects[i] instanceof PercentageBarSeries3D) {
					throw new IllegalArgumentException(
							"Percentage series doesn't require adjustment, "
									+ "since the value is always between 0% and "
									+ "100%");
				}
			}
		}

		return objects;
	}

	/**
	 * Collects series that have the same mappings as those being adjusted
	 */
	private void collectSeries(Object[] objects) {
		AbstractChartSeries serie;
		AxisMapper xAxis;
		AxisMapper yAxis;
		AxisMapper zAxis;

		series.clear();

		for (int j = 0; j < objects.length; j++) {
			if (objects[j] instanceof AbstractChartSeries) {
				serie = (AbstractChartSeries) objects[j];

				xAxis = serie.getXMapper();
				yAxis = serie.getYMapper();
				zAxis = serie.getZMapper();

				// A NullAxisMapper counts as a match, so a series without a real mapper on some
				// axis still joins. With zMapper null, a series with a null z mapper matches
				// through ==.
				if ((xAxis == xMapper || xAxis instanceof NullAxisMapper)
						&& (yAxis == yMapper || yAxis instanceof NullAxisMapper)
						&& (zAxis == zMapper || zAxis instanceof NullAxisMapper)) {
					series.add(serie);
				}
			}
		}
	}

	/**
	 * Whether some series are stacks, stack bases or stack tops
	 */
	private boolean hasStackedSeries() {
		BarSeries barSerie;
		ScatterSeries scatterSerie;

		for (int i = 0; i < series.size(); i++) {
			AbstractChartSeries serie = (AbstractChartSeries) series.get(i);

			if (serie instanceof BarSeries) {
				barSerie = (BarSeries) serie;

				// Bars count whether they are a stack top or a base. Scatter and ribbon series
				// count only when they have a base.
				if (barSerie.getStackBaseSeries() != null
						|| barSerie.getStackTopSeries() != null) {
					return true;
				}
			} else if (serie instanceof ScatterSeries) {
				scatterSerie = (ScatterSeries) serie;
				if (scatterSerie.getStackBaseSeries() != null) {
					return true;
				}
			} else if (serie instanceof RibbonSeries) {
				if (((RibbonSeries) serie).getStackBaseSeries() != null) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Extends axis ranges to include values, determined by all marker lines
	 * this axis.
	 */
	private void includeMarkerLines() {
		// Objects are fetched again here, so the same exceptions as in activate can be thrown from
		// a model change.
		Object[] objects = collectObjects();
		for (int i = 0; i < objects.length; i++) {
			if (!(objects[i] instanceof MarkerLine)) {
				continue;
			}

			if (objects[i] instanceof HorizontalMarkerLine) {
				HorizontalMarkerLine line = (HorizontalMarkerLine) objects[i];
				// A marker line widens only the axis whose mapper it shares. Its level extends
				// both ends, so a level of 50 over data 0..40 makes the range 0..50.
				if (line.getAxisMapper() == yMapper) {
					yRange.extendMin(line.getLevel());
					yRange.extendMax(line.getLevel());
				}
			} else if (objects[i] instanceof VerticalMarkerLine) {
				VerticalMarkerLine line = (VerticalMarkerLine) objects[i];
				if (line.getAxisMapper() == xMapper) {
					xRange.extendMin(line.getLevel());
					xRange.extendMax(line.getLevel());
				}
			}
		}
	}

	/**
	 * Accumulates y values for series in same stack.
	 */
	private void collectStacks() {

		ArrayList stackTops = new ArrayList(); // List of StackableSeries
		ArrayList[] groupedDataModels;

		// Get all bases of stacks.
		for (int i = 0; i < series.size(); i++) {
			AbstractChartSeries serie = (AbstractChartSeries) series.get(i);

			if (serie instanceof StackableSeries) {
				StackableSeries stackedSerie = (StackableSeries) serie;
				// A series with a top but no base is the lowest member of a stack. A lone series
				// with neither is not collected.
				if (stackedSerie.getStackTopSeries() != null
						&& stackedSerie.getStackBaseSeries() == null) {

					stackTops.add(stackedSerie);
				}
			}
		}

		// First dimension - stacks, second - data models, that comprise that
		// stack.
		groupedDataModels = new ArrayList[stackTops.size()];

		for (int i = 0; i < stackTops.size(); i++) {
			StackableSeries stackedSerie = (StackableSeries) stackTops.get(i);
			groupedDataModels[i] = new ArrayList();
			// Go from the base of the stack to its top.
			do {
				groupedDataModels[i].add(((AbstractChartSeries) stackedSerie).getDataModel());
				stackedSerie = stackedSerie.getStackTopSeries();
			} while (stackedSerie != null);
		}

		accumulateStacks(groupedDataModels);
	}

	/**
	 * Accumulates stack series values to yMax axis value
	 * 
	 * @param groupedDataModels
	 *            Values, obtained from different series, grouped in array
	 *            lists, grouped again into array of array lists, since each
	 *            series has been accumulates before forming the stack.
	 */
	void accumulateStacks(ArrayList[] groupedDataModels) {
		ChartDataModel2D stack;
		Object xval = null;
		double sum = 0;
		boolean isStartOfStack;
		int stackLength = 0;

		for (int j = 0; j < groupedDataModels.length; j++) {
			// Find out lenght of the stack
			isStartOfStack = true;
			stackLength = 0;

			// The stack length is taken from the bottom model. Members with fewer values must not
			// be read past this count.
			if (isStartOfStack && groupedDataModels[j].size() > 0) {
				stackLength = ((ChartDataModel2D) groupedDataModels[j].get(0))
						.getValueCount();
				isStartOfStack = false;
			}

			for (int k = 0; k < stackLength; k++) {
				sum = 0;
				xval = null;

				for (int i = 0; i < groupedDataModels[j].size(); i++) {
					stack = (ChartDataModel2D) groupedDataModels[j].get(i);

					// A null x or y stops summing this column. The members above it are left out.
					if (stack.getYValueAt(k) == null)
						break;

					if (stack.getXValueAt(k) == null)
						break;

					// Only the bottom member's y extends the minimum. xRange is extended only at
					// the first and last index, so it assumes x is ordered.
					if (xval == null) {
						xval = stack.getXValueAt(k);
						yRange.extendMin(new Double(((Number) stack
								.getYValueAt(k)).doubleValue()));

						if (k == 0) {
							xRange.extendMin(stack.getXValueAt(k));
						}
						if (k == stackLength - 1) {
							xRange.extendMax(stack.getXValueAt(k));
						}
					}

					// Summing stops at the first member whose x differs from the bottom one. For
					// example, y values 2, 3 and 4 at the same x extend yMax to 9 and yMin to 2.
					if (!stack.getXValueAt(k).equals(xval)) {
						break;
					}
					sum += ((Number) stack.getYValueAt(k)).doubleValue();
				}
				yRange.extendMax(new Double(sum));
			}
		}
	}

	/**
	 * Forces axis range to include a zero value, if it is not greater or less
	 * than range.
	 */
	private void includeZeroBase() {
		Double zeroBase;

		for (int i = 0; i < series.size(); i++) {
			AbstractChartSeries serie = (AbstractChartSeries) series.get(i);

			// Each matching series adds its base to both ends. Bars use their own zero base value
			// and others use 0. With no series nothing changes.
			if (serie instanceof BarSeries) {
				zeroBase = ((BarSeries) serie).getZeroBaseValue();
			} else {
				zeroBase = new Double(0.0d);
			}

			yRange.extendMax(zeroBase);
			yRange.extendMin(zeroBase);
		}
	}

	public void activate() {
		// Ranges are reset on every activation. Data ranges are re-read only when collection runs.
		xRange = new MinMaxObject();
		yRange = new MinMaxObject();
		zRange = new MinMaxObject();

		if (dataModels == null) {
			collectSeries(collectObjects());
			// Stacked sums go in before the plain data ranges. The maximum then covers stack tops,
			// not just single values.
			if (hasStackedSeries()) {
				collectStacks();
			}

			dataModels = new ChartDataModel[series.size()];

			for (int i = 0; i < series.size(); i++) {
				AbstractChartSeries serie = (AbstractChartSeries) series.get(i);
				dataModels[i] = serie.getDataModel();
			}

			listeners = new ModelListeners();

			for (int i = 0; i < dataModels.length; i++) {
				dataModels[i].addListener(listeners);
			}

			includeDataRanges();
		}

		// Marker lines and the zero base come after the data, so they can only widen its range.
		includeMarkerLines();

		if (adjustToBase) {
			includeZeroBase();
		}

		applyRanges();
	}

	public void deactivate() {
		if (dataModels != null) {
			for (int i = 0; i < dataModels.length; i++) {
				dataModels[i].removeListener(listeners);

				// When no series were collected, dataModels is kept. The next activate then does
				// not collect again.
				if (series.size() > 0) {
					dataModels[i] = null;
				}
			}
		}

		if (series.size() > 0) {
			dataModels = null;
		}
	}

	public void init() {
		// Seeds each range with the values at mapped positions 0 and 1, so data can only widen the
		// current range.
		if (xMapper != null) {
			xRange.extendMin(xMapper.mapBack(0d));
			xRange.extendMax(xMapper.mapBack(1d));
		}

		if (yMapper != null) {
			yRange.extendMin(yMapper.mapBack(0d));
			yRange.extendMax(yMapper.mapBack(1d));
		}

		if (zMapper != null) {
			zRange.extendMin(zMapper.mapBack(0d));
			zRange.extendMax(zMapper.mapBack(1d));
		}
	}

	private void includeDataRanges() {
		ChartDataModel2D model;
		ChartDataModel3D model3D;
		EventChartDataModel eventModel;
		StockDataModel stockModel;
		ErrorBarDataModel eventBarModel;
		SurfaceChartDataModel surfaceModel;

		for (int i = 0; i < dataModels.length; i++) {
			// This branch is checked before ChartDataModel2D, and a model takes only the first
			// matching branch. For example, y 10 with a symmetric error of 2 extends the range to
			// 8..12.
			if (dataModels[i] instanceof ErrorBarDataModel) {
				eventBarModel = (ErrorBarDataModel) dataModels[i];
				for (int j = 0; j < eventBarModel.getValueCount(); j++) {
					if (eventBarModel.isSymmetric()) {
						yRange
								.extendMax(new Double(
										((Number) eventBarModel.getYValueAt(j))
												.doubleValue()
												+ ((Number) eventBarModel
														.getSymmetricErrorAt(j))
														.doubleValue()));
						yRange
								.extendMin(new Double(
										((Number) eventBarModel.getYValueAt(j))
												.doubleValue()
												- ((Number) eventBarModel
														.getSymmetricErrorAt(j))
														.doubleValue()));
					} else {
						yRange
								.extendMax(new Double(
										((Number) eventBarModel.getYValueAt(j))
												.doubleValue()
												+ ((Number) eventBarModel
														.getPositiveErrorAt(j))
														.doubleValue()));
						yRange
								.extendMin(new Double(
										((Number) eventBarModel.getYValueAt(j))
												.doubleValue()
												- ((Number) eventBarModel
														.getNegativeErrorAt(j))
														.doubleValue()));
					}
				}
			} else if (dataModels[i] instanceof ChartDataModel2D) {
				model = (ChartDataModel2D) dataModels[i];

				for (int j = 0; j < model.getValueCount(); j++) {
					xRange.extendMax(model.getXValueAt(j));
					xRange.extendMin(model.getXValueAt(j));

					yRange.extendMax(model.getYValueAt(j));
					yRange.extendMin(model.getYValueAt(j));
				}
			} else if (dataModels[i] instanceof ChartDataModel3D) {
				model3D = (ChartDataModel3D) dataModels[i];

				for (int j = 0; j < model3D.getValueCount(); j++) {
					xRange.extendMax(model3D.getXValueAt(j));
					xRange.extendMin(model3D.getXValueAt(j));

					yRange.extendMax(model3D.getYValueAt(j));
					yRange.extendMin(model3D.getYValueAt(j));

					zRange.extendMax(model3D.getZValueAt(j));
					zRange.extendMin(model3D.getZValueAt(j));
				}
			} else if (dataModels[i] instanceof EventChartDataModel) {
				eventModel = (EventChartDataModel) dataModels[i];

				for (int j = 0; j < eventModel.getValueCount(); j++) {
					// Events widen x from their start to their end, not from a single point.
					xRange.extendMax(eventModel.getEventEnd(j));
					xRange.extendMin(eventModel.getEventStart(j));

					yRange.extendMax(eventModel.getEventValue(j));
					yRange.extendMin(eventModel.getEventValue(j));
				}
			} else if (dataModels[i] instanceof StockDataModel) {
				stockModel = (StockDataModel) dataModels[i];

				for (int j = 0; j < stockModel.getValueCount(); j++) {
					xRange.extendMax(stockModel.getValueTime(j));
					xRange.extendMin(stockModel.getValueTime(j));

					yRange.extendMax(new Double(stockModel.getMaximumValue(j)));
					yRange.extendMin(new Double(stockModel.getMinimumValue(j)));
				}
			} else if (dataModels[i] instanceof SurfaceChartDataModel) {
				surfaceModel = (SurfaceChartDataModel) dataModels[i];
				// Surface x and y cover grid indices. A grid width of 5 gives 0..4.
				xRange.extendMin(new Double(0));
				xRange.extendMax(new Double(surfaceModel.getXGridWidth() - 1));

				yRange.extendMin(new Double(0));
				yRange.extendMax(new Double(surfaceModel.getYGridWidth() - 1));

				for (int x = 0; x < surfaceModel.getXGridWidth(); x++) {
					for (int y = 0; y < surfaceModel.getYGridWidth(); y++) {
						zRange.extendMax(surfaceModel.getZValueAt(x, y));
						zRange.extendMin(surfaceModel.getZValueAt(x, y));
					}
				}
			}
		}
	}

	private void applyRanges() {
		// The y margin applies only without a z mapper. All 3D axes get no margin.
		if (zMapper == null) { // no 3D mode

			adjustAxis(xMapper, xRange, 0.0d);
			adjustAxis(yMapper, yRange, yMargin);
		} else {
			adjustAxis(xMapper, xRange, 0.0d);
			adjustAxis(yMapper, yRange, 0.0d);
			adjustAxis(zMapper, zRange, 0.0d);
		}
	}

	/**
	 * Performs actual axis mapper adjustment to new range of values.
	 * 
	 * @param axisMapper
	 *            axis mapper that needs to be adjusted
	 * @param minMax
	 *            range of values, determined by data and marker lines
	 * @param margin
	 *            positive percentage (<1) that specifies margin sides of the
	 *            range with free space comparing it to actual value tange.
	 */
	private void adjustAxis(AxisMapper axisMapper, MinMaxObject minMax,
			double margin) {
		if (axisMapper == null) {
			return;
		}

		// Mapping of these axis types is not possible.
		if (axisMapper instanceof LabelAxisMapper
				|| axisMapper instanceof ScrollableLabelAxisMapper
				|| axisMapper instanceof DateListAxisMapper) {
			return;
		}

		Object lowerLimit;
		Object upperLimit;

		// With adjustToBase on, the lower end gets no margin, so a zero base at the minimum stays
		// at the axis edge.
		if (adjustToBase) {
			lowerLimit = computeLimit(axisMapper, minMax.getMin(), minMax
					.getMax(), 0.0d, true);
		} else {
			lowerLimit = computeLimit(axisMapper, minMax.getMin(), minMax
					.getMax(), margin, true);
		}
		upperLimit = computeLimit(axisMapper, minMax.getMin(), minMax.getMax(),
				margin, false);

		// Equal limits leave the axis unchanged. This happens, for example, when every value is
		// the same and the span is 0.
		if (!isLessThan(lowerLimit, upperLimit)) {
			return;
		}

		// Each mapper type takes only its first matching branch.
		if (axisMapper instanceof ScrollableMathAxisMapper) {
			((ScrollableMathAxisMapper) axisMapper).setRange(((Number) lowerLimit)
					.doubleValue(), ((Number) upperLimit).doubleValue());
			return;
		}

		if (axisMapper instanceof MathAxisMapper) {
			((MathAxisMapper) axisMapper).setRange(((Number) lowerLimit)
					.doubleValue(), ((Number) upperLimit).doubleValue());
			return;
		}

		if (axisMapper instanceof DateAxisMapper) {
			((DateAxisMapper) axisMapper).setDateRange((Date) lowerLimit,
					(Date) upperLimit);
			return;
		}

		if (axisMapper instanceof LogAxisMapper) {
			((LogAxisMapper) axisMapper).setRange(((Number) lowerLimit)
					.doubleValue(), ((Number) upperLimit).doubleValue());
			return;
		}
	}

	private Object computeLimit(AxisMapper axisMapper, Object min, Object max,
			double margin, boolean downwards) {
		// The margin is applied in mapped coordinates. For mapped ends 0.2 and 0.8 with margin
		// 0.05, the span is 0.6 and the limits map back from 0.17 and 0.83.
		double minValue = axisMapper.map(min);
		double maxValue = axisMapper.map(max);

		double zoom = maxValue - minValue;

		if (downwards) {
			return axisMapper.mapBack(minValue - zoom * margin);
		} else {
			return axisMapper.mapBack(maxValue + zoom * margin);
		}
	}

	private boolean isLessThan(Object a, Object b) {
		if (a instanceof Date && b instanceof Date) {
			if (((Date) a).getTime() < ((Date) b).getTime()) {
				return true;
			}
			return false;
		}

		if (a instanceof Number && b instanceof Number) {
			if (((Number) a).doubleValue() < ((Number) b).doubleValue()) {
				return true;
			}
			return false;
		}

		// A null is never less or greater, so null values never change a range.
		if (a == null || b == null) {
			return false;
		}

		// Values of different classes compare as less. This lets the first Date replace a Double
		// sentinel in MinMaxObject.
		if (a.getClass().getName().compareTo(b.getClass().getName()) != 0) {
			return true;
		}

		return false;
	}

	private class MinMaxObject {

		Object min = new Double(Double.MAX_VALUE);
		Object max = new Double(-Double.MAX_VALUE);

		public Object getMin() {
			return min;
		}

		public void extendMin(Object value) {
			if (isLessThan(value, min)) {
				min = value;
			}
		}

		public Object getMax() {
			return max;
		}

		public void extendMax(Object value) {
			if (isLessThan(max, value)) {
				max = value;
			}
		}
	}

	/**
	 * Listens to changes in ChartDataModelChanged and readjusts axis data
	 * ranges.
	 */
	class ModelListeners implements ChartDataModelListener {
		/**
		 * Ranges are not reset here, so after a data change an axis can only widen.
		 */
		public void modelChanged(ChartDataModelChangeEvent event) {
			includeDataRanges();
			includeMarkerLines(); // take it into account when data changes
			applyRanges();
		}
	}

	private ModelListeners listeners;

	/**
	 * The default gives 5% free space on each side of the y range.
	 */
	private double yMargin = .05d;

	/**
	 * @return Whether base axis value (0 in case of linear mapper) should be
	 *         always included into adjusted range.
	 */
	public boolean isAdjustToBase() {
		return adjustToBase;
	}

	/**
	 * If enabled, range that is max-min will be expanded to include base axis
	 * value (0 in case of linear axis mapper).
	 */
	public void setAdjustToBase(boolean adjustToBase) {
		this.adjustToBase = adjustToBase;
	}

	/**
	 * The landing space around <code>minimum</code> and <code>maximum</code>
	 * as a percentage of (max - min) when determining the actual axis limits.
	 * The real limits are (min - percentale * (max - min)) and
	 * (max + percentage * (max - min)). Must be a number between 0 and 0.5.
	 */
	public double getYMargin() {
		return yMargin;
	}

	/**
	 * The landing space around <code>minimum</code> and <code>maximum</code>
	 * as a percentage of (max - min) when determining the actual axis limits.
	 * The real limits are (min - percentale * (max - min)) and
	 * (max + percentage * (max - min)). Values outside 0 to 0.5 are clamped
	 * to that range.
	 */
	public void setYMargin(double yMargin) {
		// Out-of-range margins are clamped, so 0.7 becomes 0.5 and -0.1 becomes 0.
		if (yMargin < 0.0) {
			yMargin = 0.0;
		}

		if (yMargin > 0.5) {
			yMargin = 0.5;
		}

		this.yMargin = yMargin;
	}
}
