package lt.selmera.chart.spc;

import lt.selmera.chart.android.stubs.java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.BarStrategies;
import lt.selmera.chart.chart2D.series.BoxWhiskerSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.marker.SimpleCrossMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.spc.math.BoxWhiskerValuesCalculator;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;

/**
 * Box-and-whisker chart whose box, median and whisker models are derived from the data model on
 * every update. In vertical orientation the categories run along the x axis; in horizontal
 * orientation they run along the y axis.
 */
public class BoxWhiskerChart extends SpcChart {

	private static final long serialVersionUID = -8824988469244791676L;

	protected BoxWhiskerValuesCalculator calc;
	
	/**
	 * Box values calculated from the chart's data model.
	 */
	protected ChartDataModel boxData;
	/**
	 * Median values calculated from the chart's data model.
	 */
	protected ChartDataModel medianData;
	/**
	 * Top whisker values calculated from the chart's data model.
	 */
	protected ChartDataModel topWhiskerData;
	/**
	 * Bottom whisker values calculated from the chart's data model.
	 */
	protected ChartDataModel bottomWhiskerData;
	/**
	 * Series that bind data model to component.
	 */
	protected BoxWhiskerSeries series;
	/**
	 * Series that bind data model to component.
	 */
	protected BarSeries boxSeries;
	/**
	 * Series that bind data model to component.
	 */
	protected LineSeries medianSeries;
	protected AbstractMarker medianMarker;

	protected AxisMapper yMapper;
	protected AxisMapper xMapper;

	protected Orientation orientation;

	protected double markerMaxSize_median = 10.0;

	/**
	 * Default constructor. Initializes empty chart.
	 * 
	 * @throws DataFormatException
	 */
	public BoxWhiskerChart() throws DataFormatException {
		this(null, Orientation.VERTICAL);
	}

	/**
	 * Creates chart for a given dataModel. If dataModel is null, creates an
	 * empty chart.
	 * 
	 * @param dataModel
	 *            data set to be imported to chart
	 * @param orientation
	 *            orientation of chart
	 * @throws DataFormatException
	 */
	public BoxWhiskerChart(ChartDataModel dataModel, Orientation orientation)
			throws DataFormatException {
		// Assigned before the data model is applied, because the update code reads it to choose
		// mappers and swap columns.
		this.orientation = orientation;
		if (dataModel == null) {
			setDataModel(new ChartDataModel());
		} else {
			setDataModel(dataModel);
		}
	}

	/**
	 * @return box and whisker series model
	 */
	public BoxWhiskerSeries getSeries() {
		return series;
	}

	/**
	 * @return bar series model
	 */
	public BarSeries getBoxSeries() {
		return boxSeries;
	}

	/**
	 * Builds main chart objects: series and axes, and updates chart structures
	 * that are needed for it's rendering and processing.
	 * 
	 */
	@Override
	protected void updateChart() throws DataFormatException {

		// The derived models are created lazily, because a failed calculation sets them to null
		// and the next update must start again with fresh models.
		if (boxData == null) {
			boxData = new ChartDataModel();
		}

		if (medianData == null) {
			medianData = new ChartDataModel();
		}

		if (topWhiskerData == null) {
			topWhiskerData = new ChartDataModel();
		}

		if (bottomWhiskerData == null) {
			bottomWhiskerData = new ChartDataModel();
		}

		// validating data
		if (validateData()) {
			return;
		}

		// prevents dataModel notification and model changing
		boxData.suspendListeners();
		medianData.suspendListeners();
		topWhiskerData.suspendListeners();
		bottomWhiskerData.suspendListeners();

		List<String> labels = new ArrayList<String>();

		// clearing chart's models
		boxData.removeAll();
		medianData.removeAll();
		topWhiskerData.removeAll();
		bottomWhiskerData.removeAll();

		if (calc == null) {
			calc = new BoxWhiskerValuesCalculator();
		}

		Exception error = null;

		// calculating box and whisker models
		try {
			// On failure the data model and all derived models are set to null. The series updates
			// below then drop their series, and later updates stop at validateData until a new
			// model is set.
			calc.getModels(labels, boxData, medianData, bottomWhiskerData,
					topWhiskerData, dataModel);
		} catch (Exception e) {
			error = e;
			dataModel = null;
			boxData = topWhiskerData = bottomWhiskerData = medianData = null;
		}

		// calculating axes mappers
		updateMappers(labels);

		// updating axes
		updateAxes();

		// updating grid
		updateGrid();

		// updating main and analytical series
		updateBoxSeries();
		updateBoxWhiskerSeries();
		updateMedianSeries();

		// Horizontal charts swap the median key and value columns so the categories land on the y
		// axis. This is done once per refill, after the calculator has rewritten the model.
		if (orientation.equals(Orientation.HORIZONTAL)) {
			DataModelUtil.swapDataColumns(DataColumnType.KEY,
					DataColumnType.VALUE, medianData);
		}

		// applying created objects to chart
		this.setObjects(new ChartObject[] { grid, bottomAxis, leftAxis,
				boxSeries, series, medianSeries });

		// model notification is enabled
		if (boxData != null) {
			boxData.resumeListeners();
		}

		if (medianData != null) {
			medianData.resumeListeners();
		}

		if (topWhiskerData != null) {
			topWhiskerData.resumeListeners();
		}

		if (bottomWhiskerData != null) {
			bottomWhiskerData.resumeListeners();
		}

		if (series != null) {
			series.updateChildSeries();
		}

		if (error != null) {
			TextMarker m = new TextMarker("Wrong data"
					+ System.getProperty("line.separator")
					+ error.getLocalizedMessage(), new PlaneMapper2D(),
					xMapper, yMapper);
			m.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(m);
		}
	}

	/**
	 * Scales for main chart objects are calculated
	 * 
	 * @param labels
	 *            labels of the category axis
	 */
	protected void updateMappers(List<String> labels) {
		// The value range runs from the lowest bottom-whisker VALUE to the highest top-whisker
		// EXTENT. The opposite extremes start as sentinels, so an unchanged sentinel means no
		// value was found.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		Number num = null;
		// Search for minimum and maximum values
		if (topWhiskerData != null) {
			for (int i = 0; i < topWhiskerData.getPointCount(); i++) {
				num = ((Number) topWhiskerData.getValueAt(DataColumnType.EXTENT,
						i));

				if (num != null) {
					if (max < num.doubleValue()) {
						max = num.doubleValue();
					}
				}

			}
		}

		if (bottomWhiskerData != null) {
			for (int i = 0; i < bottomWhiskerData.getPointCount(); i++) {

				num = ((Number) bottomWhiskerData.getValueAt(DataColumnType.VALUE,
						i));

				if (num != null) {
					if (min > num.doubleValue()) {
						min = num.doubleValue();
					}
				}
			}
		}

		if (max == -Double.MAX_VALUE || min == Double.MAX_VALUE) {
			// No values found: use the default range
			min = 0;
			max = 1;
		} else {
			// Widen the range around the found values
			if (min > 0) {
				if (Math.abs(min) < 1)
					min = 0;
				else
					min *= 0.9;
			} else {
				if (Math.abs(min) < 1)
					min = -1;
				else
					min *= 1.1;
			}
			if (max > 0) {
				if (Math.abs(max) < 1)
					max = 1;
				else
					max *= 1.1;
			} else {
				if (Math.abs(max) < 1)
					max = 0;
				else
					max *= 0.9;
			}
		}

		// Make range a little broader
		min = Math.floor(min);
		max = Math.ceil(max);

		// Bounds that are nearly equal are pushed 0.01 apart, so the mapper never gets a
		// zero-width range.
		if (Math.abs(min - max) < 0.001) {
			max += 0.01;
			min -= 0.01;
		} else {
			double range = max - min;
			range *= 0.1;
			max += range;
			min -= range;
		}

		// Mappers are created once. The category axis is always a LabelAxisMapper and the value
		// axis a MathAxisMapper, and the casts below rely on this pairing.
		if (xMapper == null) {
			if (orientation.equals(Orientation.VERTICAL)) {
				xMapper = new LabelAxisMapper();
			} else {
				xMapper = new MathAxisMapper();
			}
		}

		if (yMapper == null) {
			if (orientation.equals(Orientation.VERTICAL)) {
				yMapper = new MathAxisMapper();
			} else {
				yMapper = new LabelAxisMapper();
			}
		}

		if (orientation.equals(Orientation.VERTICAL)) {

			((LabelAxisMapper) xMapper).unregisterAll();
			((LabelAxisMapper) xMapper).registerKeys(labels.toArray());

			((MathAxisMapper) yMapper).setRange(min, max);
		} else {
			((LabelAxisMapper) yMapper).unregisterAll();
			((LabelAxisMapper) yMapper).registerKeys(labels.toArray());

			((MathAxisMapper) xMapper).setRange(min, max);
		}
	}

	/**
	 * Axes of the chart are built if they do not exist yet.
	 */
	protected void updateAxes() {
		// Axes are created once. Later updates reuse them because their mappers are updated in
		// place.
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapper);
			addYAxis(leftAxis, Alignment.LEFT);
		}

		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
	}

	/**
	 * Grid object of the chart is built if it does not exist yet.
	 */
	protected void updateGrid() {
		if (grid == null) {
			grid = new Grid(xMapper, yMapper);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	/**
	 * Series of box-whisker is built or updated if they already exist.
	 */
	protected void updateBoxWhiskerSeries() {
		// An existing series is kept, since its models are refilled in place. It is dropped when
		// any source model is null and rebuilt on a later update.
		if (series == null && boxData != null && topWhiskerData != null
				&& bottomWhiskerData != null) {

			series = new BoxWhiskerSeries(boxData, topWhiskerData,
					bottomWhiskerData, xMapper, yMapper);
		} else if (boxData == null || topWhiskerData == null
				|| bottomWhiskerData == null)
			series = null;

		if (series != null)
			series.setOrientation(orientation);
	}

	/**
	 * Series of box is built or updated if they already exist.
	 */
	protected void updateBoxSeries() {
		if (boxSeries == null && boxData != null) {
			boxSeries = new BarSeries(boxData, xMapper, yMapper);

			boxSeries.setStrategy(BarStrategies.SPC_BAR_STRATEGY);

			SpcDefaultColors.setBarColors(boxSeries);
		} else if (boxData == null)
			boxSeries = null;

		if (boxSeries != null)
			boxSeries.setOrientation(orientation);
	}

	/**
	 * Series of median is built if it does not exist yet, and a default median
	 * marker is created when none is set.
	 */
	protected void updateMedianSeries() {
		if (medianSeries == null && medianData != null) {
			medianSeries = new LineSeries(medianData, xMapper, yMapper);

			medianSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);

			if (medianMarker != null) {
				return;
			}
			
			// The default median marker is a red cross of size 10 with no background.
			medianMarker = new SimpleCrossMarker();
			((SimpleCrossMarker) medianMarker).setMarkerSize(10.0);

			medianMarker.getPaintStyle().setForeground(Color.RED);
			medianMarker.getPaintStyle().setBackground(null);

			medianSeries.addMarker(medianMarker);
		} else if (medianData == null) {
			// The marker is cleared together with the series, so a rebuild gets a fresh default.
			medianSeries = null;
			medianMarker = null;
		}
	}

	/**
	 * Maximum size of median marker is checked and set.
	 */
	private void updateMedianMarkerSize() {

		// Sizes the median marker to the box width in device units, capped at
		// markerMaxSize_median. A single box is measured with zero bar spacing.
		if (boxData == null || boxData.getPointCount() <= 0)
			return;

		double sz = computeBarWidth(boxData.getPointCount() == 1);

		if (orientation.equals(Orientation.VERTICAL)) {

			Point2D p0 = (Point2D) projector.project(new Point2D(0, 0));
			Point2D p1 = (Point2D) projector.project(new Point2D(sz, 0));

			// The width is found by projecting 0 and sz and taking the difference. In horizontal
			// mode it is p0 minus p1, so the size comes out positive when larger values project
			// higher.
			sz = p1.x - p0.x;
			sz = Math.round(sz);
		} else {

			Point2D p0 = (Point2D) projector.project(new Point2D(0, 0));
			Point2D p1 = (Point2D) projector.project(new Point2D(0, sz));

			sz = p0.y - p1.y;
			sz = Math.round(sz);
		}

		if (medianMarker instanceof SimpleCachableMarker)
			if (sz < markerMaxSize_median)
				((SimpleCachableMarker) medianMarker).setMarkerSize(sz);
			else
				((SimpleCachableMarker) medianMarker)
						.setMarkerSize(markerMaxSize_median);
	}

	/**
	 * Updates median marker size and does normal paint with super
	 * 
	 * @param g
	 *            object that is used for painting
	 */
	@Override
	protected void paintChart(AbstractGraphics g) {
		// The marker size depends on the current projection, so it is recomputed before every
		// paint.
		updateMedianMarkerSize();
		super.paintChart(g);
	}

	/**
	 * Returns true when there is nothing to plot. It mutates the caller's model: null keys become
	 * "NoName" plus the index, null value lists become empty lists, and null entries are removed
	 * from each list.
	 */
	private boolean validateData() {
		if (dataModel == null) {
			setNoData("Data model is null");
			return true;
		} else if (dataModel.getPointCount() == 0) {
			setNoData("Data model is null");
			return true;
		}

		for (int i = 0, max = dataModel.getPointCount(); i < max; i++) {

			Object obj = dataModel.getValueAt(DataColumnType.KEY, i);
			List values = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

			if (obj == null) {
				dataModel.setValueAt(DataColumnType.KEY, i, "NoName" + i);
			}

			if (values == null) {
				dataModel.setValueAt(DataColumnType.VALUE, i, new ArrayList(1));
				continue;
			}

			for (int j = 0, size = values.size(); j < size; j++) {
				obj = values.get(j);

				if (obj == null) {
					// The index steps back after a removal so the shifted element is checked too.
					// For example, [1, null, null, 2] becomes [1, 2].
					values.remove(j--);
					size--;
				}
			}
		}

		return false;
	}

	/**
	 * @return marker of whiskers
	 */
	public AbstractMarker getWhiskerMarker() {
		// Valid only while the box-whisker series exists.
		return series.getWhiskerMarker();
	}

	/**
	 * Sets marker of whiskers and updates it.
	 * 
	 * @param whiskerMarker
	 */
	public void setWhiskerMarker(AbstractMarker whiskerMarker) {
		series.setWhiskerMarker(whiskerMarker);
	}

	/**
	 * @return marker of median
	 */
	public AbstractMarker getMedianMarker() {
		return medianMarker;
	}

	/**
	 * Sets marker of median and updates it.
	 *  
	 * @param medianMarker
	 */
	public void setMedianMarker(AbstractMarker medianMarker) {
		// Requires the median series to exist. The old marker is detached before the new one is
		// attached.
		medianSeries.removeMarker(this.medianMarker);
		this.medianMarker = medianMarker;
		medianSeries.addMarker(this.medianMarker);

		if (this.medianMarker instanceof SimpleCachableMarker) {
			// The cap follows the new marker's own size, so later resizing never grows it beyond
			// that size.
			markerMaxSize_median = ((SimpleCachableMarker) medianMarker).getMarkerSize();
		}
	}

	/**
	 * @return median series model
	 */
	public LineSeries getMedianSeries() {
		return medianSeries;
	}

	/**
	 * @return whisker style of the chart
	 */
	public PaintStyle<AbstractPaintTags> getWhiskerLineStyle() {
		return series.getWhiskerLineStyle();
	}

	/**
	 * Gives each slot's share of the axis after spacing, in data units. For example, spacing 0.2,
	 * outer spacing 0.1, 4 slots and a view range of 4 give 0.7 / 4 × 0.25 = 0.04375.
	 */
	private double computeBarWidth(boolean zeroSpacing) {

		int slots;
		float spacing, outerSpacing;
		double inverseRangeX;

		switch (orientation) {
		case VERTICAL:

			slots = countSlots(xMapper);
			inverseRangeX = inverseRange(xMapper);
			spacing = BarSeries.getBarSpacing(xMapper);
			outerSpacing = BarSeries.getSeriesSpacing(xMapper);
			break;

		default:

			slots = countSlots(yMapper);
			inverseRangeX = inverseRange(yMapper);
			spacing = BarSeries.getBarSpacing(yMapper);
			outerSpacing = BarSeries.getSeriesSpacing(yMapper);
			break;
		}

		spacing = (zeroSpacing) ? 0f : spacing;

		return Math.max(0, 1.0 - spacing - outerSpacing) / slots * inverseRangeX;
	}

	private int countSlots(AxisMapper mapper) {
		if (mapper instanceof CountableAxisMapper)
			return ((CountableAxisMapper) mapper).getLabelCount();

		// Mappers without a label count fall back to the number of boxes.
		return boxData.getPointCount();
	}

	private double inverseRange(AxisMapper mapper) {
		// A zero-width view range yields infinity.
		return 1.0 / (mapper.getViewRange().getMaximum().doubleValue() - mapper
				.getViewRange().getMinimum().doubleValue());
	}
}
