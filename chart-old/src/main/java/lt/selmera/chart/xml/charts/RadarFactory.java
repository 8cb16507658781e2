/*
 * Builds a radar chart panel in the constructor. The Y axis definition gives a numeric mapper,
 * wrapped in one RadarMapper that the axis set and every series share. Each series definition
 * becomes a ValueModel of numeric values, which is registered with that mapper before its series
 * is made. Category names then title the radar axes, and the axis set joins the chart after all
 * series. The chart is wrapped with title, notes, legend and plugins into a panel that uses the
 * image map.
 */
package lt.selmera.chart.xml.charts;

import java.text.DateFormat;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.View;
import lt.selmera.chart.chart2D.RadarAxisSet;
import lt.selmera.chart.chart2D.RadarChart;
import lt.selmera.chart.chart2D.RadarMapper;
import lt.selmera.chart.chart2D.RadarSeries;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.xml.AjaxImageMap;
import lt.selmera.chart.xml.AjaxImageMapLink;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.Series;

/**
 * Builds a radar chart panel from a chart definition: one axis per category (or per data
 * point), all scaled by the Y axis range, and one closed polygon per series.
 */
public class RadarFactory implements ChartInterface {

	private JChartPanel chartPanel;
	private LabeledChart labeledChart;
	private RadarChart radarChart;

	public RadarFactory(Chart chart, AjaxImageMap imageMap) throws Exception {
		radarChart = new RadarChart();

		int numberOfSeries = chart.getChartdata().getSeriesCount();
		String[] serNames = ChartPropertiesFactory.getSeriesNames(chart);
		DateFormat formater = chart.getChartdata().getDateFormat();

		ChartPropertiesFactory.createYAxis(chart);
		AxisMapper yMapper = ChartPropertiesFactory.setYMathMapper(chart);
		ChartPropertiesFactory.setYMapperProperties(chart.getYaxis(), yMapper);
		// The single mapper that every radar series and the axis set share.
		RadarMapper mapper = new RadarMapper(yMapper);
		RadarAxisSet axisSet = new RadarAxisSet(mapper);

		for (int i = 0; i < numberOfSeries; i++) {
			Series def = chart.getChartdata().getSeries(i);
			// Uses the point's value attribute, or its y when value is absent, converted to
			// numbers. A point with neither stays null.
			ValueModel model = new ValueModel(ChartDataParser.getValueData(def, formater), serNames[i]);
			// Registered before the series is built on the same mapper.
			mapper.registerModel(model);
			RadarSeries s = new RadarSeries(mapper, model);
			s.setLineColor(def.getLine().getColor());
			s.style.setStroke(def.getLine().getStroke());
			// Markers are shown only when the series defines one.
			if (def.getMarker() != null)
				s.showMarkers(ChartPropertiesFactory.getMarker(def.getMarker()));
			s.setShowNullValues(def.isShowNullValues());
			s.setName(serNames[i]);
			radarChart.addObject(s);
			imageMap.defineLink(new AjaxImageMapLink(s, s.getName()));
		}

		Object[] catNames = ChartDataParser.getCategories(chart);
		// Category i titles axis i. With no categories, no titles are set.
		for (int i = 0; i < catNames.length; i++)
			axisSet.setTitle(i, String.valueOf(catNames[i]));
		ChartPropertiesFactory.setYAxis(chart, axisSet);
		radarChart.setAxis(axisSet);
		// The axis set is added after all series objects.
		radarChart.addObject(axisSet);

		labeledChart = new LabeledChart(radarChart);
		ChartPropertiesFactory.setTitle(chart, labeledChart);
		ChartPropertiesFactory.setNotes(chart, labeledChart);
		ChartPropertiesFactory.setLegend(chart, radarChart, labeledChart);
		// Null axes are passed because a radar chart has no X or Y axis objects.
		ChartPropertiesFactory.setPlugins(chart, radarChart, null, null);

		if (chart.getBgimage() != null)
			radarChart.setBgImage(chart.getBgimage());

		chartPanel = new JChartPanel(labeledChart);
		chartPanel.setHotSpotMap(imageMap);
	}

	public JChartPanel getChart() {
		return chartPanel;
	}

	public View getView() {
		return labeledChart;
	}

	/**
	 * The values of one series, one for each radar axis.
	 */
	static class ValueModel extends AbstractChartDataModel implements ChartDataModel1D,
			ChartDataModelAnnotations {

		/**
		 * The constructor stores the given array itself, so later changes to it show in the model.
		 */
		private final Object[] values;
		private final String seriesName;

		ValueModel(Object[] values, String seriesName) {
			this.values = values;
			this.seriesName = seriesName;
		}

		public int getValueCount() {
			return values.length;
		}

		public Object getValueAt(int index) {
			return values[index];
		}

		/**
		 * For example, series "Sales", index 2 and value 5.0 give "Series: Sales\n Index: 2\n
		 * Value: 5.0". A null value prints as "null".
		 */
		public String getDescriptionAt(int index) {
			return "Series: " + seriesName + "\n Index: " + index + "\n Value: " + values[index];
		}

		/**
		 * A null value gives the label "null".
		 */
		public String getLabelAt(int index) {
			return String.valueOf(values[index]);
		}
	}
}
