package lt.selmera.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.AndroidChartTest;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.math.geom.Point2D;

/**
 * The three splines against a natural cubic spline worked out by hand, and a line series drawn with
 * the spline strategy. Through knots t = 0, 1, 2 with values y0, y1, y2 the natural spline has end
 * second derivatives 0 and M1 = 3 (y0 - 2 y1 + y2) / 2, so at t = 0.5 it is (y0 + y1) / 2 - M1 / 16:
 * 0.3125 for the parabola values 0, 1, 4 and 0.6875 for the hat 0, 1, 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplinesTest {

	static final double[] T = { 0, 1, 2 }, PARABOLA = { 0, 1, 4 }, LINE = { 1, 3, 5 };

	/** The y of the sampled point whose x is x. */
	static double at(Point2D[] lines, double x) {
		for (Point2D p : lines)
			if (Math.abs(p.x - x) < 1e-9)
				return p.y;
		throw new AssertionError("no sample at " + x);
	}

	@Test
	public void splinesPassThroughTheirKnotsAndBendAsANaturalSpline() {
		// CubicSpline: y over x, sampled over [0, 1] (the strategies hand it mapped values)
		CubicSpline cubic = new CubicSpline();
		cubic.setData(new double[] { 0, 0.5, 1 }, new double[] { 0, 0.25, 1 }, 3, 4);
		assertEquals(0.25, cubic.interpolateYAt(0.5)[0], 1e-12);
		assertEquals(0.25 * 0.3125, cubic.interpolateYAt(0.25)[0], 1e-12);
		assertEquals(0.25 * 0.3125, at(cubic.getLines(), 0.25), 1e-12);
		cubic.setData(new double[] { 0, 0.5, 1 }, new double[] { 1, 3, 5 }, 3, 4);
		assertEquals(2.5, cubic.interpolateYAt(0.375)[0], 1e-12);

		// CubicSplineReal and NaturalCubicSpline: x and y each over the point index
		CubicSplineReal real = new CubicSplineReal(T, PARABOLA, 3, 2);
		NaturalCubicSpline natural = new NaturalCubicSpline();
		natural.setData(T, PARABOLA, 3, 2);
		for (Point2D[] lines : new Point2D[][] { real.getLines(), natural.getLines() }) {
			assertEquals(5, lines.length);
			assertEquals(0, at(lines, 0), 1e-12);
			assertEquals(1, at(lines, 1), 1e-12);
			assertEquals(4, at(lines, 2), 1e-12);
			assertEquals(0.3125, at(lines, 0.5), 1e-12);
			assertEquals(2.3125, at(lines, 1.5), 1e-12);
		}
		// between samples CubicSplineReal reads its polyline
		assertEquals((0.3125 + 1) / 2, real.interpolateYAt(0.75)[0], 1e-12);
		natural.setData(T, LINE, 3, 4);
		for (Point2D p : natural.getLines())
			assertEquals(1 + 2 * p.x, p.y, 1e-12);
	}

	@Test
	public void cubicSplineSamplesTheWholeRangeOfItsKnots() {
		// knots over [0, 10] with 2 divisions: samples at 0, 2.5, 5, 7.5 and 10 on the line 1 + 0.4x
		CubicSpline cubic = new CubicSpline();
		cubic.setData(new double[] { 0, 5, 10 }, new double[] { 1, 3, 5 }, 3, 2);
		assertEquals(4.0, at(cubic.getLines(), 7.5), 1e-12);
	}

	@Test
	public void aSplineLineSeriesIsDrawnThroughTheCurveNotTheChord() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		LineSeries line = new LineSeries(new ChartDataModel(new Object[][] { { 1.0, 2.0, 3.0 }, { 2.0, 8.0, 2.0 } }), x, y);
		line.getPaintStyle().setForeground(Color.red);
		line.setStrategy(LineStrategies.SPLINE_STRATEGY);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { line });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		Bitmap b = AndroidChartTest.draw(chart, 400, 300);

		// at x = 1.5 the hat 0, 1, 0 scaled to 2, 8, 2 gives 2 + 6 * 0.6875 = 6.125 (the chord: 5)
		Point2D curve = new Point2D(x.map(1.5), y.map(6.125));
		chart.getProjector().project(curve, curve);
		Point2D chord = new Point2D(x.map(1.5), y.map(5.0));
		chart.getProjector().project(chord, chord);
		int column = (int) Math.round(curve.x);
		double sum = 0;
		int n = 0;
		for (int py = 0; py < 300; py++) {
			int c = b.getPixel(column, py);
			if (((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) < 120 && (c & 0xff) < 120) {
				sum += py;
				n++;
			}
		}
		assertTrue("red curve in column " + column, n > 0);
		assertEquals("curve drawn at " + curve.y + ", chord at " + chord.y, curve.y, sum / n, 2.5);
	}
}
