/*
 * Draws 3D charts into Robolectric bitmaps through AndroidChartTest.draw and checks them by pixel
 * colour. The cases are a bar chart with grids and axes, lit and shaded faces once the projector
 * is turned, a surface's colours, a bar below zero, lines that hold a null point, and the range of
 * a surface legend. bars builds the bar chart that two cases share, while red and dark sort pixels
 * into the series' red and into lines and text.
 */
package lt.selmera.chart.chart3D;

import static lt.selmera.chart.android.AndroidChartTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.chart3D.engine.Grid3D;
import lt.selmera.chart.chart3D.engine.Grid3D.GridOrientation;
import lt.selmera.chart.chart3D.series.Bar3DSeries;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.chart3D.series.Line3DStrategies;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Chart3DTest {

	/** Bars of 3, 6 and 9 over A, B, C on a floor, a back and a left wall. */
	static Chart3D bars() {
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B", "C" });
		MathAxisMapper y = new MathAxisMapper(0, 10);
		LabelAxisMapper z = new LabelAxisMapper(new Object[] { "s" });
		Bar3DSeries bars = new Bar3DSeries(new ChartDataModel(new Object[][] { { "A", "B", "C" }, { 3.0, 6.0, 9.0 } }), x, y, z);
		bars.getPaintStyle().setBackground(Color.red);
		Chart3D chart = new Chart3D();
		// Each grid spans one pair of mappers (x-y, x-z, y-z), so the three together frame the
		// bars.
		chart.setObjects(new ChartObject[] { new Grid3D(x, y, GridOrientation.XY), new Grid3D(x, z, GridOrientation.XZ),
				new Grid3D(y, z, GridOrientation.YZ), bars });
		chart.setAxis(new Axis3D(x, Axis3D.X_AXIS), new Axis3D(y, Axis3D.Y_AXIS), new Axis3D(z, Axis3D.Z_AXIS));
		return chart;
	}

	static boolean red(int c) {
		// The red threshold sits at 90 so that the darker shaded faces still count as red.
		return ((c >> 16) & 0xff) > 90 && ((c >> 8) & 0xff) < 40 && (c & 0xff) < 40;
	}

	/** Lines and text. */
	static boolean dark(int c) {
		// A channel sum under 150 catches black strokes and text; grey 0x404040 sums to 192 and
		// does not count.
		return ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff) < 150;
	}

	@Test
	public void chartsDrawCentredLitAndWithTheirAxes() {
		// the projector centres the 0..1 chart box: the bars span the view's middle
		Bitmap front = draw(bars(), 400, 400);
		int count = 0, left = 400, right = 0, bottom = 0;
		for (int y = 0; y < 370; y++)
			for (int x = 0; x < 400; x++)
				if (red(front.getPixel(x, y))) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					// bottom ends as the lowest red row, and the label search below starts from
					// it.
					bottom = Math.max(bottom, y);
					count++;
				}
		assertTrue("bars drawn: " + count, count > 5000);
		// left + right near 400 puts the bars' midpoint near column 200; for example 120..285
		// gives 405, which is inside the 20 px tolerance.
		assertTrue("bars centred: " + left + ".." + right, Math.abs(left + right - 400) < 20);
		// the axes lie on the grids' edges, so the engine draws their lines, ticks and labels: the
		// X axis' A, B and C below the bars
		int labels = 0;
		// Labels are looked for in the 27 rows from 3 to 29 below the bars, between their outer
		// columns.
		for (int y = bottom + 3; y < bottom + 30; y++)
			for (int x = left; x < right; x++)
				labels += dark(front.getPixel(x, y)) ? 1 : 0;
		assertTrue("X axis labels: " + labels, labels > 30);

		// turned and tilted, the bars show a lit front and darker sides and tops
		Chart3D turned = bars();
		turned.getProjector().setRotationAngle(-0.5);
		turned.getProjector().setElevationAngle(0.4);
		Bitmap b = draw(turned, 400, 400);
		int bright = 0, shaded = 0;
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++) {
				int c = b.getPixel(x, y);
				if (red(c)) {
					// Red above 180 counts as a lit face, and any darker red as a shaded side or
					// top.
					if (((c >> 16) & 0xff) > 180)
						bright++;
					else
						shaded++;
				}
			}
		assertTrue("lit faces " + bright + ", shaded faces " + shaded, bright > 3000 && shaded > 500);

		// a surface over a 5x5 grid draws its coloured patches
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10), z = new MathAxisMapper(0, 4);
		Object[] heights = new Object[5];
		for (int r = 0; r < 5; r++) {
			Object[] row = new Object[5];
			for (int c = 0; c < 5; c++)
				row[c] = Double.valueOf(5 + 4 * Math.sin(c) * Math.cos(r));
			heights[r] = row;
		}
		Chart3D surface = new Chart3D();
		// The model holds one column, and that column holds the five row arrays of heights.
		surface.setObjects(new ChartObject[] { new Surface3DSeries(new ChartDataModel(new Object[][] { heights }), x, y, z) });
		surface.getProjector().setRotationAngle(-0.5);
		surface.getProjector().setElevationAngle(0.4);
		Bitmap s = draw(surface, 400, 400);
		int coloured = 0;
		for (int py = 0; py < 400; py++)
			for (int px = 0; px < 400; px++) {
				int c = s.getPixel(px, py), r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
				// A pixel counts as coloured when its strongest channel exceeds its weakest by
				// more than 100, which leaves out white, grey and black.
				coloured += Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl)) > 100 ? 1 : 0;
			}
		assertTrue("surface patches: " + coloured, coloured > 20000);
	}

	@Test
	public void aBarBelowZeroHangsFromTheZeroLine() {
		// A stands on 0 up to 5, B hangs from 0 down to -5
		Bar3DSeries bars = new Bar3DSeries(new ChartDataModel(new Object[][] { { "A", "B" }, { 5.0, -5.0 } }),
				new LabelAxisMapper(new Object[] { "A", "B" }), new MathAxisMapper(-10, 10), new LabelAxisMapper(new Object[] { "s" }));
		bars.getPaintStyle().setBackground(Color.red);
		Chart3D chart = new Chart3D();
		chart.setObjects(new ChartObject[] { bars });
		Bitmap b = draw(chart, 400, 400);
		int aBottom = 0, bTop = 400;
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				if (red(b.getPixel(x, y))) {
					// A is drawn in the left half and B in the right half.
					if (x < 200)
						aBottom = Math.max(aBottom, y);
					else
						bTop = Math.min(bTop, y);
				}
		// A's lowest red row and B's highest red row must lie within 10 px of each other, both on
		// the zero line.
		assertTrue(aBottom + " " + bTop, Math.abs(aBottom - bTop) < 10);
	}

	@Test
	public void linesWithDescendingKeysSkipTheirNullPoint() {
		// keys 3, 2, 1 are walked from the end, so the null value of key 3 comes last
		for (Line3DStrategies strategy : new Line3DStrategies[] { Line3DStrategies.DIRECT_LINE_STRATEGY, Line3DStrategies.STEPPED_LINE_STRATEGY }) {
			// The columns are key, value and series label, and key 3 holds the null value.
			Line3DSeries line = new Line3DSeries(new ChartDataModel(new Object[][] { { 3.0, 2.0, 1.0 }, { null, 5.0, 7.0 }, { "s", "s", "s" } }),
					new MathAxisMapper(0, 4), new MathAxisMapper(0, 10), new LabelAxisMapper(new Object[] { "s" }));
			line.setStrategy(strategy);
			line.getPaintStyle().setBackground(Color.red);
			Chart3D chart = new Chart3D();
			chart.setObjects(new ChartObject[] { line });
			Bitmap b = draw(chart, 300, 300);
			int count = 0;
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					count += red(b.getPixel(x, y)) ? 1 : 0;
			// Each strategy must still draw more than 2000 red pixels past the null point.
			assertTrue(strategy + " drawn: " + count, count > 2000);
		}
	}

	@Test
	public void aSurfaceLegendRunsFromTheLowestToTheHighestHeight() {
		// The surface holds a 2x2 matrix of heights -15, -10, -8 and -5.
		Surface3DSeries surface = new Surface3DSeries(new ChartDataModel(new Object[][] { { new Object[] { -15.0, -10.0 },
				new Object[] { -8.0, -5.0 } } }), new MathAxisMapper(0, 1), new MathAxisMapper(-20, 0), new MathAxisMapper(0, 1));
		Chart3D chart = new Chart3D();
		// A US locale gives the labels a dot as decimal separator, as in "-15.00".
		chart.setLocale(Locale.US);
		chart.setObjects(new ChartObject[] { surface });
		LegendEntry[] bands = surface.createLegendEntries();
		// The entry at index 1 starts at the lowest height, -15, and the last entry ends at the
		// highest, -5.
		assertEquals("-15.00", bands[1].getLabel());
		assertEquals("-5.00", bands[bands.length - 1].getEndLabel());
	}
}
