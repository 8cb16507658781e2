/*
 * Turns one parsed chart definition into a Swing chart panel and a view, all inside the
 * constructor. When the first series is a pie or doughnut, every series becomes one slice of a
 * single pie and no axes are made. Otherwise X and Y axes are built from mappers, and each series
 * definition becomes a series over them, chosen by its type. Both paths then add the series to the
 * chart and the image map, wrap the chart in a labelled view with title, notes, legend and
 * plugins, and hand it to a panel. The nested models adapt the parsed value arrays to the data
 * model interfaces that the series read.
 */
package lt.selmera.chart.xml.charts;

import java.text.DateFormat;
import java.util.ArrayList;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.View;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BubbleSeries;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.CylinderSeries;
import lt.selmera.chart.chart2D.DoughnutSeries;
import lt.selmera.chart.chart2D.ErrorBarDataModel;
import lt.selmera.chart.chart2D.ErrorBarSeries;
import lt.selmera.chart.chart2D.EventSeries;
import lt.selmera.chart.chart2D.FloatingBarSeries;
import lt.selmera.chart.chart2D.HistogramSeries;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.SplineSeries;
import lt.selmera.chart.chart2D.StockDataModel;
import lt.selmera.chart.chart2D.StockSeries;
import lt.selmera.chart.chart2D.WaterfallBarSeries;
import lt.selmera.chart.models.SimpleEventChartDataModel;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.xml.AjaxImageMap;
import lt.selmera.chart.xml.AjaxImageMapLink;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.Data;
import lt.selmera.chart.xml.objects.GridObject;
import lt.selmera.chart.xml.objects.MarkerSelector;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.math.statistics.HistogramFactory;
import lt.selmera.util.ParseUtil;

/**
 * Builds a 2D chart panel from a chart definition: an X and a Y axis from the axis
 * definitions, the grids, one series per series definition, the separator line, title,
 * notes, legend and plugins. Series types: line (also surface and ribbon), stepped, spline,
 * scatter, bubble, bar, column, cylinder, waterfall, floating bar, contour, error bar, event,
 * stock, hl, hlc, ohlc, histogram, cumulative and pareto. Pie and doughnut definitions give
 * one pie of one slice per series, as the 3D factory does. Each series is linked in the image
 * map under its name.
 */
public class Chart2DFactory implements ChartInterface {

	/**
	 * All three are set once by the constructor; the getters return them as built.
	 */
	private JChartPanel chartPanel;
	private LabeledChart labeledChart;
	private Chart2D chart2D;

	/**
	 * The types and names arrays are indexed by series number, so each needs at least
	 * getSeriesCount() entries.
	 */
	public Chart2DFactory(Chart chart, AjaxImageMap imageMap) throws Exception {
		chart2D = new Chart2D();

		int numberOfSeries = chart.getChartdata().getSeriesCount();
		int[] types = ChartPropertiesFactory.getSeriesTypes(chart);
		String[] serNames = ChartPropertiesFactory.getSeriesNames(chart);
		DateFormat formater = chart.getChartdata().getDateFormat();
		Axis2DX xAxis = null;
		Axis2DY yAxis = null;
		ArrayList series = new ArrayList();

		// Only the first series' type picks the path, and in the pie path the types of the other
		// series are not looked at. With no series at all, the axis path runs. In the pie path
		// xAxis and yAxis stay null.
		if (numberOfSeries > 0 && (types[0] == Series.SERIES_TYPE_PIE || types[0] == Series.SERIES_TYPE_DOUGHNUT)) {
			PieModel model = new PieModel();
			for (int i = 0; i < numberOfSeries; i++) {
				// Only values[0] of each series is used, so every series must give at least one
				// value. The slice is labelled with the series name.
				Object[] values = ChartDataParser.getValueData(chart.getChartdata().getSeries(i), formater);
				model.addPoint(serNames[i], values[0]);
			}
			PieSeries pie;
			// Only the plain pie enables exploding and takes labels from the definition; a
			// doughnut gets neither.
			if (types[0] == Series.SERIES_TYPE_DOUGHNUT) {
				pie = new DoughnutSeries((ChartDataModel2D) model);
			} else {
				pie = new PieSeries((ChartDataModel2D) model);
				// a pie draws its slices' exploded radii only while exploding is enabled
				pie.enableExploding(true);
				ChartPropertiesFactory.setPieLabels(chart, numberOfSeries, pie);
			}
			// Slice i comes from series i, so each series' fill colour lands on its own slice.
			for (int i = 0; i < numberOfSeries; i++)
				if (chart.getChartdata().getSeries(i).getFill() != null)
					pie.setSegmentColor(i, chart.getChartdata().getSeries(i).getFill().getBgcolor());
			// The whole pie takes the first series' name, which is also its image map link name.
			pie.setName(serNames[0]);
			series.add(pie);
		} else {
			ChartPropertiesFactory.create2Daxis(chart);
			// When categories are given, the same array serves as the X values of every series and
			// is passed to the X mapper. An empty array becomes null here, and each series then
			// parses its own X data.
			Object[] catNames = ChartDataParser.getCategories(chart);
			AxisMapper xMapper = ChartPropertiesFactory.setXMapper(chart.getXaxis(), chart.getChartdata(),
					catNames.length > 0 ? catNames : null);
			AxisMapper yMapper = ChartPropertiesFactory.setYMapper(chart.getYaxis(), chart.getChartdata(), null);
			ChartPropertiesFactory.setMappers2D(chart, xMapper, yMapper);

			xAxis = new Axis2DX(xMapper);
			yAxis = new Axis2DY(yMapper);
			ChartPropertiesFactory.setAxis2D(chart, xAxis, yAxis);
			// setObjects starts the chart's objects with the two axes. Series and the separator
			// come later through addObject.
			chart2D.setObjects(new ChartObject[] { xAxis, yAxis });
			chart2D.setXAxis(xAxis);
			chart2D.setYAxis(yAxis);

			for (int i = 0; i < chart.getGrid().size(); i++)
				ChartPropertiesFactory.setGrid(chart2D, chart, xAxis, yAxis, (GridObject) chart.getGrid().get(i));

			boolean bars = false;
			for (int i = 0; i < numberOfSeries; i++) {
				Series def = chart.getChartdata().getSeries(i);
				// X data is parsed with the X axis type and Y data with the Y axis type, so dates
				// or numbers come out in each axis's own form.
				Object[] xValues = catNames.length > 0 ? catNames
						: ChartDataParser.getXData(def, formater, chart.getXaxis().getType());
				Object[] yValues = ChartDataParser.getYData(def, formater, chart.getYaxis().getType());
				AbstractChartSeries s;
				switch (types[i]) {
				case Series.SERIES_TYPE_SPLINE:
					s = new SplineSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					styleLine(s, def);
					break;
				case Series.SERIES_TYPE_SCATTER:
					s = new ScatterSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					s.style.setForeground(def.getLine().getColor());
					if (def.getMarker() != null)
						((ScatterSeries) s).showMarkers(ChartPropertiesFactory.getMarker(def.getMarker()));
					break;
				// Bubble, contour and floating bar series all read a third array from the same
				// definition, held by Model3D.
				case Series.SERIES_TYPE_BUBBLE:
					s = new BubbleSeries(new Model3D(xValues, yValues,
							ChartDataParser.getZData(def, formater, 2), serNames[i]), xAxis, yAxis);
					break;
				case Series.SERIES_TYPE_CONTOUR:
					s = new ContourMap(new Model3D(xValues, yValues,
							ChartDataParser.getZData(def, formater, 2), serNames[i]), xAxis, yAxis);
					break;
				case Series.SERIES_TYPE_FLOATINGBAR:
					s = new FloatingBarSeries(new Model3D(xValues, yValues,
							ChartDataParser.getZData(def, formater, 2), serNames[i]), xAxis, yAxis);
					break;
				case Series.SERIES_TYPE_BAR:
				case Series.SERIES_TYPE_COLUMN:
					s = new BarSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					ChartPropertiesFactory.setBarFill(chart, (BarSeries) s, i);
					// Remembered so that bar spacing is set once, after the loop, if at least one
					// bar or column series exists.
					bars = true;
					break;
				case Series.SERIES_TYPE_CYLINDER:
					s = new CylinderSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					break;
				case Series.SERIES_TYPE_ERROR_BAR:
					s = new ErrorBarSeries(new ErrorModel(xValues, yValues, def, serNames[i]), xAxis, yAxis);
					s.style.setForeground(def.getLine().getColor());
					break;
				// Each event runs from its X value to an end that is parsed with the X axis type,
				// so both ends share one scale. The loop runs over xValues.length, so the end and
				// value arrays must be at least that long.
				case Series.SERIES_TYPE_EVENT: {
					SimpleEventChartDataModel events = new SimpleEventChartDataModel();
					Object[] ends = ChartDataParser.getYData(def, formater, chart.getXaxis().getType());
					Object[] values = ChartDataParser.getValueData(def, formater);
					for (int j = 0; j < xValues.length; j++)
						events.add(xValues[j], ends[j], values[j]);
					s = new EventSeries(events, xAxis, yAxis);
					break;
				}
				case Series.SERIES_TYPE_STOCK:
				case Series.SERIES_TYPE_HL:
				case Series.SERIES_TYPE_HLC:
				case Series.SERIES_TYPE_OHLC:
					// The X values serve as quote times. Open, close, low and high are read from
					// the definition each time the series asks.
					s = new StockSeries(new StockModel(xValues, def), xAxis, yAxis);
					// candles for stock, bars with ticks for the high-low kinds
					((StockSeries) s).setDrawMode(types[i] == Series.SERIES_TYPE_STOCK ? StockSeries.QUOTE_CANDLE
							: StockSeries.QUOTE_OHLC);
					((StockSeries) s).setLineColor(def.getLine().getColor());
					break;
				case Series.SERIES_TYPE_HISTOGRAM:
				case Series.SERIES_TYPE_CUMULATIVE:
				case Series.SERIES_TYPE_PARETO: {
					// The offset from SERIES_TYPE_HISTOGRAM selects the kind of histogram, so a
					// plain histogram gives 0. The group flag is true exactly when the definition
					// has groups, and only then are they set.
					HistogramFactory histogram = new HistogramFactory(new ValueModel(
							ChartDataParser.getValueData(def, formater)), types[i] - Series.SERIES_TYPE_HISTOGRAM,
							xMapper, def.getGroups() != null);
					if (def.getGroups() != null)
						histogram.setGroups(def.getGroups().getGroups());
					s = new HistogramSeries(histogram, xAxis, yAxis);
					ChartPropertiesFactory.setHistogramFill(chart, (HistogramSeries) s, i);
					break;
				}
				case Series.SERIES_TYPE_WATERFALL:
					s = new WaterfallBarSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					break;
				// Every other type, line included, becomes a connected series. Stepped changes
				// only its line type, and a fill colour is set only when a fill is defined.
				default:
					s = new ConnectedSeries(new BarModel(xValues, yValues, serNames[i]), xAxis, yAxis);
					if (types[i] == Series.SERIES_TYPE_STEPPED)
						((ConnectedSeries) s).setLineType(ConnectedSeries.STEPPED_LINE);
					styleLine(s, def);
					if (def.getFill() != null)
						((ConnectedSeries) s).setFillColor(def.getFill().getBgcolor());
				}
				// Applies to every series made in the switch, but not to the pie path.
				s.setShowNullValues(def.isShowNullValues());
				s.setName(serNames[i]);
				series.add(s);
			}
			if (bars)
				ChartPropertiesFactory.setSpacing(chart, chart2D);

			// Null when the definition has no separator, and then nothing is added.
			MarkerLine separator = ChartPropertiesFactory.setSeparator(chart, xAxis, yAxis);
			if (separator != null)
				chart2D.addObject(separator);
		}

		// Both paths meet here. The pie path adds its single pie.
		for (int i = 0; i < series.size(); i++) {
			AbstractChartSeries s = (AbstractChartSeries) series.get(i);
			chart2D.addObject(s);
			imageMap.defineLink(new AjaxImageMapLink(s, s.getName()));
		}

		// Title, notes and legend are set on the labelled wrapper after all series are in the
		// chart.
		labeledChart = new LabeledChart(chart2D);
		ChartPropertiesFactory.setTitle(chart, labeledChart);
		ChartPropertiesFactory.setNotes(chart, labeledChart);
		ChartPropertiesFactory.setLegend(chart, chart2D, labeledChart);
		// On the pie path both axes are null here.
		ChartPropertiesFactory.setPlugins(chart, chart2D, xAxis, yAxis);

		if (chart.getChartdata().getMarkerselector() != null)
			chart2D.addPlugin(new MarkerSelector(chart.getChartdata().getMarkerselector()));

		if (chart.getBgimage() != null)
			chart2D.setBgImage(chart.getBgimage());

		// The panel shows the same labelled view that getView returns and answers hover lookups
		// from the image map.
		chartPanel = new JChartPanel(labeledChart);
		chartPanel.setHotSpotMap(imageMap);
	}

	/**
	 * Sets the line colour and stroke; markers are shown only when the definition has one.
	 */
	private static void styleLine(AbstractChartSeries series, Series def) {
		series.style.setForeground(def.getLine().getColor());
		series.style.setStroke(def.getLine().getStroke());
		if (def.getMarker() != null)
			((ScatterSeries) series).showMarkers(ChartPropertiesFactory.getMarker(def.getMarker()));
	}

	public JChartPanel getChart() {
		return chartPanel;
	}

	public View getView() {
		return labeledChart;
	}

	/**
	 * 3D model over three parallel arrays (x, y and the bubble size, contour level or bar top).
	 */
	static class Model3D extends AbstractChartDataModel implements ChartDataModel3D,
			ChartDataModelAnnotations {

		/**
		 * The arrays are indexed in parallel and the count comes from xValues, so yValues and
		 * zValues must be at least as long.
		 */
		private final Object[] xValues;
		private final Object[] yValues;
		private final Object[] zValues;
		private final String seriesName;

		Model3D(Object[] xValues, Object[] yValues, Object[] zValues, String seriesName) {
			this.xValues = xValues;
			this.yValues = yValues;
			this.zValues = zValues;
			this.seriesName = seriesName;
		}

		public int getValueCount() {
			return xValues.length;
		}

		public Object getXValueAt(int index) {
			return xValues[index];
		}

		public Object getYValueAt(int index) {
			return yValues[index];
		}

		public Object getZValueAt(int index) {
			return zValues[index];
		}

		/**
		 * For series A at index 2 with values 1, 5 and 3, this gives "Series: A\n Index: 2\n
		 * Values: (1; 5; 3)".
		 */
		public String getDescriptionAt(int index) {
			return "Series: " + seriesName + "\n Index: " + index + "\n Values: " + getLabelAt(index);
		}

		public String getLabelAt(int index) {
			return "(" + xValues[index] + "; " + yValues[index] + "; " + zValues[index] + ")";
		}
	}

	/**
	 * The points of an error bar series: the positive error, and the negative one when given.
	 */
	static class ErrorModel extends BarModel implements ErrorBarDataModel {

		/**
		 * positive holds each point's value and negative holds its z, or a copy of the positive
		 * error when z is absent. A missing value gives a null error.
		 */
		private final Object[] positive;
		private final Object[] negative;

		ErrorModel(Object[] xValues, Object[] yValues, Series def, String seriesName) {
			super(xValues, yValues, seriesName);
			positive = new Object[xValues.length];
			negative = new Object[xValues.length];
			boolean symmetric = true;
			for (int i = 0; i < xValues.length; i++) {
				Data data = def.getData(i);
				positive[i] = data.getValue() == null ? null : new Double(ParseUtil.parseDouble(data.getValue().toString()));
				negative[i] = data.getZ() == null ? positive[i] : new Double(ParseUtil.parseDouble(data.getZ().toString()));
				// Stays true only if no point gives a z, so a single asymmetric point makes the
				// whole series asymmetric.
				symmetric &= data.getZ() == null;
			}
			this.symmetric = symmetric;
		}

		private final boolean symmetric;

		public boolean isSymmetric() {
			return symmetric;
		}

		/**
		 * Same array as getPositiveErrorAt.
		 */
		public Object getSymmetricErrorAt(int index) {
			return positive[index];
		}

		public Object getPositiveErrorAt(int index) {
			return positive[index];
		}

		public Object getNegativeErrorAt(int index) {
			return negative[index];
		}
	}

	/**
	 * The quotes of a stock series: time, open, close, minimum and maximum of each point.
	 */
	static class StockModel extends AbstractChartDataModel implements StockDataModel {

		/**
		 * Holds the definition itself, not copied numbers, so every getter reads
		 * def.getData(index) at call time and the index must be within the definition's data.
		 */
		private final Object[] times;
		private final Series def;

		StockModel(Object[] times, Series def) {
			this.times = times;
			this.def = def;
		}

		public int getValueCount() {
			return times.length;
		}

		public Object getValueTime(int index) {
			return times[index];
		}

		public double getOpenValue(int index) {
			return def.getData(index).getOpendata();
		}

		public double getCloseValue(int index) {
			return def.getData(index).getClosedata();
		}

		public double getMinimumValue(int index) {
			return def.getData(index).getMindata();
		}

		public double getMaximumValue(int index) {
			return def.getData(index).getMaxdata();
		}
	}

	/**
	 * The values of a series that a histogram counts.
	 */
	static class ValueModel extends AbstractChartDataModel implements ChartDataModel1D {

		/**
		 * One value per point, counted by the histogram; there are no X or Y pairs.
		 */
		private final Object[] values;

		ValueModel(Object[] values) {
			this.values = values;
		}

		public int getValueCount() {
			return values.length;
		}

		public Object getValueAt(int index) {
			return values[index];
		}
	}

	/**
	 * 2D model for pie and doughnut charts: slice labels serve as X values and slice values as Y.
	 */
	static class PieModel extends AbstractChartDataModel implements ChartDataModel2D,
			ChartDataModelAnnotations {

		/**
		 * addPoint appends to both lists together, so index i is the same slice in each.
		 */
		private final ArrayList values = new ArrayList();
		private final ArrayList labels = new ArrayList();

		void addPoint(String label, Object value) {
			values.add(value);
			labels.add(label);
		}

		public Object getXValueAt(int index) {
			return labels.get(index);
		}

		public Object getYValueAt(int index) {
			return values.get(index);
		}

		public int getValueCount() {
			return labels.size();
		}

		/**
		 * Label and value on two lines, such as "A\n10".
		 */
		public String getDescriptionAt(int index) {
			return labels.get(index) + "\n" + values.get(index);
		}

		/**
		 * String.valueOf turns a null label into "null" instead of throwing.
		 */
		public String getLabelAt(int index) {
			return String.valueOf(labels.get(index));
		}
	}
}
