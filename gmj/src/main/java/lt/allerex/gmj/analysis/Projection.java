/*
 * Plots each optimisation result as a dot, with x taken from the chosen coordinate of its point
 * and y from its value. The y range comes from the repository's min and max values, and the x
 * range from the domain bounds for that coordinate. setupChart builds the axes and a new Provider,
 * so the point cache starts empty after every projection change or new log. New results reach the
 * Provider through newResult, and at most 500 dots are kept.
 */
package lt.allerex.gmj.analysis;

import javax.swing.JComboBox;

import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultRepository;
import lt.selmera.chart.chart2D.ChartPoint;

public class Projection extends ResultFrame {
	//
	// Dekartines projekcijos
	//
	// ekrane grafikomis parodoma kiekvieno parametro projekcija
	protected lt.selmera.chart.chart2D.ChartPointSeries series = null;

	protected lt.selmera.chart.chart2D.Chart2D chart;

	protected javax.swing.JComboBox projectionChoice;

	protected int projection = 0;

	private class ProjectionItemListener implements java.awt.event.ItemListener {
		public void itemStateChanged(java.awt.event.ItemEvent ie) {
			projection = projectionChoice.getSelectedIndex();
			setupChart();
		}
	}

	public Projection() {
		super("Projection");
		chart = new lt.selmera.chart.chart2D.Chart2D();
		getContentPane().add("Center", new lt.selmera.swing.JChartPanel(chart));
		projectionChoice = new JComboBox();
		getContentPane().add("South", projectionChoice);
		projectionChoice.addItemListener(new ProjectionItemListener());
	}

	protected synchronized void setupChart() {
		provider = new Provider();
		lt.selmera.chart.chart2D.Axis2DX x;
		lt.selmera.chart.chart2D.Axis2DY y;
		lt.selmera.chart.MathAxisMapper xValueMapper;
		lt.selmera.chart.MathAxisMapper yValueMapper = new lt.selmera.chart.MathAxisMapper();
		xValueMapper = new lt.selmera.chart.MathAxisMapper();
		x = new lt.selmera.chart.chart2D.Axis2DX(xValueMapper);
		y = new lt.selmera.chart.chart2D.Axis2DY(yValueMapper);
		series = new lt.selmera.chart.chart2D.DotSeries(provider, x, y);

		lt.selmera.chart.Grid grid = new lt.selmera.chart.Grid(x, y);

		y.setLabel("f(x)");
		x.setLabel(results.task().domain().dimensions()[projection]);
		yValueMapper.range.setRange(results.minValue(), results.maxValue());
		xValueMapper.range.setRange(results.task().domain().min[projection],
				results.task().domain().max[projection]);
		chart.reset();

		chart.setLAxis(y);
		chart.setXAxis(x);
		chart.setObjects(new lt.selmera.chart.ChartObject[] { grid, x, y,
				series });
		chart.invalidate();
	}

	//
	// Pointu valdymas
	//
	private Provider provider;

	class Provider extends
			lt.selmera.chart.chart2D.AbstractChartPointProvider {
		public int pointCount() {
			int count = results.resultCount();
			return (count <= 500) ? count : 500;
		}

		// sampled points shown when there are more than 500 results
		ChartPoint[] dotCache = new ChartPoint[500];

		/**
		 * Above 500 results the index is spread over the whole list, so with 1000 results index 3
		 * maps to result 6. A filled slot is returned as it is until newResult overwrites it.
		 */
		public lt.selmera.chart.chart2D.ChartPoint point(int index) {
			int shift = index;
			int totalPoints = results.resultCount();
			if (totalPoints > 500)
				shift = index * totalPoints / 500;
			if (dotCache[index] == null)
				dotCache[index] = pointFromResult(results.resultAt(shift));
			return dotCache[index];
		}

		public void newResult(Result result) {
			int totalPoints = results.resultCount();
			// Below 500 results every result is added; from 500 on, only a result arriving when
			// the count is a multiple of 50 is added.
			if (totalPoints < 500 || (totalPoints % 50) == 0) {
				ChartPoint pp = pointFromResult(result);
				// When registerOn returns true, listeners also get firePointsChanged in addition
				// to the point-added notice.
				if (pp.registerOn(series))
					firePointsChanged();
				// Up to 500 results the point fills its own slot; beyond that it overwrites a
				// random sampled slot so that the cache keeps reflecting newer results.
				dotCache[totalPoints <= 500 ? totalPoints - 1 : (int) (Math.random() * 500)] = pp;
				firePointAdded(pp);
			}
		}

		protected ChartPoint pointFromResult(Result r) {
			return new DotPoint(new Double(r.point.x[projection]),
					new Double(r.value));
		}

		private class DotPoint extends lt.selmera.chart.chart2D.Dot {
			public DotPoint(Object xx, Object yy) {
				super(xx, yy);
			}

			/**
			 * The tooltip has the form (x, y), with each value formatted by the series' own axis
			 * mapper.
			 */
			public String tip(lt.selmera.chart.chart2D.ChartPointSeries series) {
				return new StringBuffer(" (")
						.append(series.xMapper.formatKey(xValue())).append(", ")
						.append(series.yMapper.formatKey(yValue()))
						.append(") ").toString();
			}

		}

	}

	/**
	 * The coordinate list is filled before the first setupChart, and the frame registers for
	 * results only after the window is shown.
	 */
	public synchronized void prepare(ResultRepository x) {
		super.prepare(x);
		String[] dim = x.task().domain().dimensions();
		for (int i = 0; i < dim.length; i++)
			projectionChoice.addItem(dim[i]);

		setupChart();
		show();
		x.addObserver(this);
	}

	public synchronized void newResult(ResultRepository x) {
		provider.newResult(x.lastResult());
	}

	public void newProgressResult(ResultRepository x) {

	}

	public void finalResult(ResultRepository x) {

	}

	/**
	 * A new log rebuilds the chart, so dots from the previous run go away with the old provider.
	 */
	public synchronized void logStarted(ResultRepository x) {
		setupChart();
	}
}
