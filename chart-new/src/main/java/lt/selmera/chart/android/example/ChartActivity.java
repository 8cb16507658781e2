/*
 * Builds a sample chart and shows it on an Android screen. createChart makes one label x mapper
 * over six months and one 0 to 100 y mapper. It shares both mappers among a grid, a bar series and
 * a line series, then adds the two axes and a DrillDown plugin. onCreate wraps the result in an
 * AndroidChart view and sets that view as the screen's content.
 */
package lt.selmera.chart.android.example;

import android.app.Activity;
import android.os.Bundle;

import lt.selmera.chart.android.AndroidChart;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.plugins.DrillDown;

/**
 * The Android start: an Activity that shows a bar and line chart of monthly figures in an
 * AndroidChart, with drill-down selection by touch.
 */
public class ChartActivity extends Activity {

	private AndroidChart chartView;

	public static Chart2D createChart() {
		Object[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun" };
		LabelAxisMapper x = new LabelAxisMapper(months);
		MathAxisMapper y = new MathAxisMapper(0, 100);
		// Each model holds the month labels and then one value per month. Both series use the same
		// x and y mappers, so their points line up on one scale.
		BarSeries sales = new BarSeries(new ChartDataModel(new Object[][] { months, { 42.0, 55.0, 61.0, 48.0, 72.0, 80.0 } }),
				x, y);
		sales.setName("Sales");
		LineSeries target = new LineSeries(
				new ChartDataModel(new Object[][] { months, { 50.0, 52.0, 55.0, 60.0, 65.0, 70.0 } }), x, y);
		target.setName("Target");
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { new Grid(x, y), sales, target });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		chart.addPlugin(new DrillDown());
		return chart;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createChart is static and builds a fresh chart on each onCreate, including when the
		// Activity is recreated; savedInstanceState is not read.
		chartView = new AndroidChart(createChart(), this);
		setContentView(chartView);
	}

	public AndroidChart getChartView() {
		return chartView;
	}
}
