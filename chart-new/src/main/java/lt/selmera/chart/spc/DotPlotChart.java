/*
 * Draws a dot plot. Each row of the data model holds a KEY label and a VALUE list of numbers.
 * validate normalises the rows in place, and DotPlotValuesCalculator fills a list of per-series
 * models, each drawn as a scatter LineSeries with the shared marker. Orientation decides which
 * axis is the label mapper, which holds the row keys, and which is the math mapper, whose range
 * spans all values. For horizontal charts, KEY and VALUE are swapped in each per-series model.
 * Each update stage catches its own exception, and the first message is shown as a "Wrong data"
 * text in the middle of the plot.
 */
package lt.selmera.chart.spc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.spc.math.DotPlotValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.DoubleComparator;

public class DotPlotChart extends SpcChart {

	private static final long serialVersionUID = 7612808097447868550L;
	
	protected DotPlotValuesCalculator calc;
	protected Orientation orientation;
	protected Comparator<Object> comparator;
	/**
	 * Guards init so mappers, axes and grid are built once. setOrientation clears it to force a
	 * rebuild.
	 */
	protected boolean chartInitialized;
	protected ArrayList<LineSeries> series;
	protected ArrayList<ChartDataModel> models;
	protected ChartObject[] chartObjects;
	protected AxisMapper yMapper;
	protected AxisMapper xMapper;
	protected AbstractMarker seriesMarker;
	
	/**
	 * Cached row count of dataModel. updateChart refreshes it, and both mapper updates loop over
	 * it.
	 */
	protected int size;
	
	public DotPlotChart() throws DataFormatException {
		this(new ChartDataModel(), Orientation.VERTICAL);
	}
	
	public DotPlotChart(ChartDataModel dataModel) throws DataFormatException {
		this(dataModel, Orientation.VERTICAL);
	}
	
	public DotPlotChart(Orientation orientation) throws DataFormatException {
		this(new ChartDataModel(), orientation);
	}

	/**
	 * validate may change the model (names, empty lists, dropped nulls) before it is stored.
	 * dataModel is assigned directly, then init builds the mappers and updateChart fills the
	 * chart.
	 */
	public DotPlotChart(ChartDataModel dataModel, Orientation orientation) throws DataFormatException {
		if (!validate(dataModel)) {
			throw new DataFormatException("DataModel is incompatible with Dot Plot Chart");
		}
		
		this.dataModel = dataModel;
		this.calc = new DotPlotValuesCalculator();
		this.comparator = new UComparator();
		this.size = dataModel.getPointCount();
		this.orientation = orientation;
		this.seriesMarker = new DotMarker();
		init();		
		updateChart();
	}
	
	private void init() {
		if (chartInitialized) {
			return;
		}
		// Vertical charts put labels on x and values on y. Horizontal charts reverse this, and the
		// later casts in getLabelAxisMapper and getMathAxisMapper rely on this pairing.
		if (orientation.equals(Orientation.VERTICAL)) {
			xMapper = new LabelAxisMapper();
			yMapper = new MathAxisMapper();
		} else {
			xMapper = new MathAxisMapper();
			yMapper = new LabelAxisMapper();
		}
		chartObjects = null;
		
		bottomAxis = new Axis2DX(xMapper);
		leftAxis = new Axis2DY(yMapper);
		grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
		// The list object is kept but emptied, so updateSeries recreates every series on the new
		// mappers.
		if (series == null) {
			series = new ArrayList<LineSeries>();
		} else {
			series.clear();
		}
		setXAxis(bottomAxis);
		setYAxis(leftAxis);
		SpcDefaultColors.setGridColors(grid);
		chartInitialized = true;
	}
	
	@Override
	public void setDataModel(ChartDataModel dataModel) throws DataFormatException {
		if (!validate(dataModel)) {
			throw new DataFormatException("Illegal chart data model");
		}
		super.setDataModel(dataModel);
	}
	
	@Override
	protected void updateChart() throws DataFormatException {
		size = dataModel.getPointCount();
		// An empty model shows a no-data message and returns before any models or series are
		// touched.
		if (size == 0) {
			setNoData("Data model is empty");
			return;
		}

		if (models == null) {
			models = new ArrayList<ChartDataModel>();
		} else {
			// Existing per-series models are emptied and handed back to the calculator to refill,
			// rather than being replaced.
			for (int i = 0; i < models.size(); i++) {
				ChartDataModel dataModel = models.get(i);
				if (dataModel != null) {
					dataModel.removeAll();
				}
			}
		}
		Exception dataException = null;
		
		try {
			calc.getDotPlotData(dataModel, models);
		} catch (Exception e) {
			dataException = e;
			// A null models list makes updateSeries return at once, and clearing series keeps
			// stale points from being drawn.
			models = null;
			series.clear();
		}
		
		// Each stage has its own try, so the later stages still run after a failure. Only the
		// first exception is reported.
		try {
			updateMappers();
		} catch (Exception e) {
			if (dataException == null) {
				dataException = e;
			}
		}
	
		try {
			updateSeries();
		} catch (Exception e) {
			if (dataException == null) {
				dataException = e;
			}
			if (series != null) {				
				series.clear();
			}
		}
		
		// The grid and both axes are installed first, then every non-null series is added on top.
		setObjects(new ChartObject[]{grid, bottomAxis, leftAxis});
		for (int i = 0; i < series.size(); i++) {
			if (series.get(i) != null) {
 				addObject(series.get(i));
			}
		}
		
		if (dataException != null) {
			TextMarker textMarker = new TextMarker("Wrong data" + System.getProperty("line.separator") +
					dataException.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			textMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(textMarker);
		}
	}
	
	public List<LineSeries> getSeries() {
		return series;
	}
	
	protected void updateSeries() throws DataFormatException {
		if (models == null) {
			return;
		}
		
		// For a horizontal chart, KEY and VALUE of each per-series model are swapped so that the
		// values run along x.
		for (int i = 0; i < models.size(); i++) {
			prepareDataModel(models.get(i), orientation);
		}
		
		//update series
		for (int i = series.size(); i < models.size(); i++) {
			series.add(createSingleSeries(models.get(i)));
		}
		
		for (int i = 0; i < series.size(); i++) {
			if (series.get(i).getModelValidator() != null) {
				series.get(i).getModelValidator().validate(series.get(i).getKeyType());
			}
		}
		
		// Series beyond the model count are dropped, so the two counts match afterwards. For
		// example, 5 series and 3 models lose the series at indices 3 and 4.
		List<LineSeries> toRemove = new ArrayList<LineSeries>();
		for (int i = models.size(); i < series.size(); i++) {
			toRemove.add(series.get(i));
		}
		series.removeAll(toRemove);
	}
	
	protected LineSeries createSingleSeries(ChartDataModel singleSeriesDataModel) {
		LineSeries singleSeries = new LineSeries(singleSeriesDataModel, xMapper, yMapper);
		// Every series shares the one seriesMarker instance, which is why setSeriesMarker can swap
		// it across all of them.
		singleSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);
		if (seriesMarker != null) {
			singleSeries.addMarker(seriesMarker);
		}		
		return singleSeries;
	}
	
	protected void prepareDataModel(ChartDataModel dataModel, Orientation orientation) {
		if (orientation.equals(Orientation.HORIZONTAL)) {
			DataModelUtil.swapDataColumns(DataColumnType.KEY, DataColumnType.VALUE, dataModel);
		}
	}
	
	protected void updateMappers() {
		updateLabelAxisMapper(getLabelAxisMapper());
		updateMathMapper(getMathAxisMapper());
	}
	
	protected LabelAxisMapper getLabelAxisMapper() {
		if (orientation.equals(Orientation.VERTICAL)) {
			return (LabelAxisMapper) xMapper;
		} else {
			return (LabelAxisMapper) yMapper;
		}
	}
	
	protected MathAxisMapper getMathAxisMapper() {
		if (orientation.equals(Orientation.VERTICAL)) {
			return (MathAxisMapper) yMapper;
		} else {
			return (MathAxisMapper) xMapper;
		}
	}
	
	/**
	 * Scans the VALUE lists of the source model, not the per-series models, using UComparator. If
	 * every list is empty, the infinities remain and the range is left as it was.
	 */
	private void updateMathMapper(MathAxisMapper mathAxisMapper) {
		double minimum = Double.POSITIVE_INFINITY;
		double maximum = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < size; i++) {
			if (((List<?>) dataModel.getValueAt(DataColumnType.VALUE, i)).size() > 0) {
				Object appMinimum = Collections.min((List<?>) dataModel.getValueAt(DataColumnType.VALUE, i), comparator);
				if (((Number) appMinimum).doubleValue() < minimum) {
					minimum = ((Number) appMinimum).doubleValue();
				}				
				Object appMaximum = Collections.max((List<?>) dataModel.getValueAt(DataColumnType.VALUE, i), comparator);
				if (((Number) appMaximum).doubleValue() > maximum) {
					maximum = ((Number) appMaximum).doubleValue();
				}				
			}
		}

		if (!Double.isInfinite(minimum) && !Double.isInfinite(maximum)) {
			// Values that are all zero would give a zero-width range, so maximum is raised to 0.1.
			// The range then becomes floor(0)=0 to ceil(0.11)=1.
			if (DoubleComparator.equals(maximum, 0.0) && DoubleComparator.equals(minimum, maximum)) {
				maximum+=0.1d;
			}
			// Scales outward by 10% and rounds to whole numbers. For example, values 3..20 give
			// floor(2.7)=2 and ceil(22)=22, and values -5..-2 give floor(-5.5)=-6 and
			// ceil(-1.8)=-1.
			mathAxisMapper.setRange(
							minimum > 0 
								? Math.floor(minimum * 0.9) 
								: Math.floor(minimum * 1.1),
							maximum > 0 
								? Math.ceil(maximum * 1.1) 
								: Math.ceil(maximum * 0.9));			
		}
	}

	
	/**
	 * Clears the label mapper and registers each row's KEY in row order, which sets the category
	 * order on the axis.
	 */
	private void updateLabelAxisMapper(LabelAxisMapper labelAxisMapper) {
		labelAxisMapper.unregisterAll();
		for (int i = 0; i < size; i++) {
			labelAxisMapper.registerKey(dataModel.getValueAt(DataColumnType.KEY, i));
		}
	}
	
	/**
	 * Returns false only for a null model, and it also repairs the model in place. A null key
	 * becomes "NoName" plus the row index (row 2 becomes "NoName2"). A non-list value becomes an
	 * empty list, and null entries are removed from lists.
	 */
	protected boolean validate(ChartDataModel dataModel) {
		if (dataModel == null) {
			return false;
		}
		int size = dataModel.getPointCount();
		for (int i = 0; i < size; i++) {
			Object key = dataModel.getValueAt(DataColumnType.KEY, i);
			Object value = dataModel.getValueAt(DataColumnType.VALUE, i);
			List<?> list = null;
			if (key == null) {
				dataModel.setValueAt(DataColumnType.KEY, i, "NoName"+String.valueOf(i));
			}
			if (value instanceof List<?>) {
				list = (List<?>) value;
			}
			if (list == null)  {
				dataModel.setValueAt(DataColumnType.VALUE, i, new ArrayList<Object>(1));
			} else {
				int valuesCount = list.size();
				for (int j = 0; j < valuesCount; j++) {
					if (list.get(j) == null) {
						// Stepping j and the count back rechecks the element that shifted into
						// slot j. For example, [1, null, null, 4] becomes [1, 4].
						list.remove(j--);
						valuesCount--;
					}
				}
			}
		}
		return true;
	}
	
	public Orientation getOrientation() {
		return orientation;
	}
	
	public void setOrientation(Orientation orientation) throws DataFormatException {
		// A null or unchanged orientation is ignored. Otherwise the mappers and axes are rebuilt
		// for the new layout, followed by a full update.
		if (orientation == null || this.orientation.equals(orientation)) {
			return;
		}
		this.orientation = orientation;
		chartInitialized = false;
		init();
		updateChart();
	}
	
	
	public AbstractMarker getSeriesMarker() {
		return seriesMarker;
	}

	/**
	 * The marker is swapped on every existing series, and series created later pick it up from the
	 * field through createSingleSeries.
	 */
	public void setSeriesMarker(AbstractMarker seriesMarker) {
		if (series != null) {
			for (int i = 0; i < series.size(); i++) {
				LineSeries singleSeries = series.get(i);
				if (this.seriesMarker != null) {					
					singleSeries.removeMarker(this.seriesMarker);
				}
				if (seriesMarker != null) {
					singleSeries.addMarker(seriesMarker);
				}
			}
		}
		this.seriesMarker = seriesMarker;
	}

	/**
	 * Compares values after ValuesCalculator.getDouble converts them. If a value cannot be
	 * converted, the comparator prints the stack trace and returns 0, so the pair counts as equal
	 * in Collections.min and Collections.max.
	 */
	protected static class UComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			try {
				return Double.compare(ValuesCalculator.getDouble(object1), ValuesCalculator.getDouble(object2));
			} catch (DataFormatException e) {
				e.printStackTrace();
				return 0;
			}		
		}		
	}
}
