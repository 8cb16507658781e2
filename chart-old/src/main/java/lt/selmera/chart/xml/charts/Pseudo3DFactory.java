/*
 * Builds one pseudo 3D chart panel, entirely inside the constructor. The constructor reads the
 * chart definition, sets up the X and Y mappers and axes, adds the grid, then makes one 3D series
 * per series definition. It wraps the result in a labeled chart with title, notes, legend and
 * plugins, and hands that to a panel together with the image map. getChart and getView only return
 * what the constructor stored.
 */
package lt.selmera.chart.xml.charts;

import java.text.DateFormat;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.View;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.chart3D.CylinderSeries3D;
import lt.selmera.chart.chart3D.PseudoChart3D;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.xml.AjaxImageMap;
import lt.selmera.chart.xml.AjaxImageMapLink;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.GridObject;
import lt.selmera.chart.xml.objects.Series;

/**
 * Builds a pseudo 3D chart panel from a chart definition: bars in depth over an X and a Y
 * axis. Cylinder series give cylinders, every other series type gives bars.
 */
public class Pseudo3DFactory implements ChartInterface {

	/**
	 * Panel, labeled view and pseudo chart are each set once by the constructor and never
	 * replaced.
	 */
	private JChartPanel chartPanel;
	private LabeledChart labeledChart;
	private PseudoChart3D pseudoChart;

	public Pseudo3DFactory(Chart chart, AjaxImageMap imageMap) throws Exception {
		pseudoChart = new PseudoChart3D();

		int numberOfSeries = chart.getChartdata().getSeriesCount();
		int[] types = ChartPropertiesFactory.getSeriesTypes(chart);
		String[] serNames = ChartPropertiesFactory.getSeriesNames(chart);
		DateFormat formater = chart.getChartdata().getDateFormat();

		// Runs before the mappers are made from chart.getXaxis() and chart.getYaxis().
		ChartPropertiesFactory.create2Daxis(chart);
		Object[] catNames = ChartDataParser.getCategories(chart);
		// With categories, the names are handed to the X mapper; with none, null goes instead and
		// the points' own x values are used.
		AxisMapper xMapper = ChartPropertiesFactory.setXMapper(chart.getXaxis(), chart.getChartdata(),
				catNames.length > 0 ? catNames : null);
		AxisMapper yMapper = ChartPropertiesFactory.setYMapper(chart.getYaxis(), chart.getChartdata(), null);
		ChartPropertiesFactory.setMappers2D(chart, xMapper, yMapper);

		Axis2DX xAxis = new Axis2DX(xMapper);
		Axis2DY yAxis = new Axis2DY(yMapper);
		ChartPropertiesFactory.setAxis2D(chart, xAxis, yAxis);
		pseudoChart.setObjects(new ChartObject[] { xAxis, yAxis });
		pseudoChart.setXAxis(xAxis);
		pseudoChart.setYAxis(yAxis);

		for (int i = 0; i < chart.getGrid().size(); i++)
			ChartPropertiesFactory.setGrid(pseudoChart, chart, xAxis, yAxis, (GridObject) chart.getGrid().get(i));

		for (int i = 0; i < numberOfSeries; i++) {
			Series def = chart.getChartdata().getSeries(i);
			// With categories present, every series takes the whole category list as its x values
			// and ignores its points' x; without them, each point's x is converted by the X axis
			// type.
			Object[] xValues = catNames.length > 0 ? catNames
					: ChartDataParser.getXData(def, formater, chart.getXaxis().getType());
			// Each y falls back to the point's value attribute when it has no y. It is parsed as a
			// date or a Double according to the Y axis type.
			Object[] yValues = ChartDataParser.getYData(def, formater, chart.getYaxis().getType());
			BarModel model = new BarModel(xValues, yValues, serNames[i]);
			AbstractChartSeries s;
			// Only the cylinder type gives cylinders; any other series type falls through to bars.
			if (types[i] == Series.SERIES_TYPE_CYLINDER)
				s = new CylinderSeries3D(model, xAxis, yAxis);
			else
				s = new BarSeries3D(model, xAxis, yAxis);
			// Bar fill is applied only when the series object is a BarSeries.
			if (s instanceof BarSeries)
				ChartPropertiesFactory.setBarFill(chart, (BarSeries) s, i);
			s.setShowNullValues(def.isShowNullValues());
			s.setName(serNames[i]);
			pseudoChart.addObject(s);
			// Links each series under its name in the image map, which becomes the panel's hot
			// spot map below.
			imageMap.defineLink(new AjaxImageMapLink(s, s.getName()));
		}
		// Spacing is set only when there is at least one series.
		if (numberOfSeries > 0)
			ChartPropertiesFactory.setSpacing(chart, pseudoChart);

		labeledChart = new LabeledChart(pseudoChart);
		ChartPropertiesFactory.setTitle(chart, labeledChart);
		ChartPropertiesFactory.setNotes(chart, labeledChart);
		ChartPropertiesFactory.setLegend(chart, pseudoChart, labeledChart);
		ChartPropertiesFactory.setPlugins(chart, pseudoChart, xAxis, yAxis);

		if (chart.getBgimage() != null)
			pseudoChart.setBgImage(chart.getBgimage());

		chartPanel = new JChartPanel(labeledChart);
		chartPanel.setHotSpotMap(imageMap);
	}

	public JChartPanel getChart() {
		return chartPanel;
	}

	/**
	 * Returns the labeled wrapper, with title and legend, rather than the bare pseudo chart.
	 */
	public View getView() {
		return labeledChart;
	}
}
