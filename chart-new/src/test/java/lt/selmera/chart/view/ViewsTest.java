/*
 * Draws layout views and legends to Android bitmaps through the shared draw helper and checks
 * where coloured pixels land. Channel predicates classify ARGB ints, find scans a rectangle and
 * returns the count and bounding box of matching pixels, and bars builds a one-colour, two-bar
 * chart. Tests cover grids, an indexed grid, a simple chart, a decorated view, grid resizing and
 * column weights, disposal, and legends for series, pie slices, colour scales and contours.
 */
package lt.selmera.chart.view;

import static lt.selmera.chart.android.AndroidChartTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The layout views draw each child in its own cell, and the legends lay out their entries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	/**
	 * Red sits in bits 16 to 23, green in 8 to 15 and blue in 0 to 7, and alpha is ignored; a
	 * channel counts as strong above 150 and as absent below 60.
	 */
	static final IntPredicate RED = c -> ((c >> 16) & 0xff) > 150 && ((c >> 8) & 0xff) < 60 && (c & 0xff) < 60;
	static final IntPredicate BLUE = c -> ((c >> 16) & 0xff) < 60 && ((c >> 8) & 0xff) < 60 && (c & 0xff) > 150;
	static final IntPredicate GREEN = c -> ((c >> 16) & 0xff) < 60 && ((c >> 8) & 0xff) > 150 && (c & 0xff) < 60;

	/** {count, left, top, right, bottom} of the matching pixels in x0..x1-1, y0..y1-1. */
	static int[] find(Bitmap b, IntPredicate p, int x0, int y0, int x1, int y1) {
		// The minima start at MAX_VALUE and the maxima at -1 so the first match replaces them;
		// with no match the count stays 0 and the box keeps these sentinels.
		int[] r = { 0, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (p.test(b.getPixel(x, y))) {
					r[0]++;
					r[1] = Math.min(r[1], x);
					r[2] = Math.min(r[2], y);
					r[3] = Math.max(r[3], x);
					// Rows are scanned top to bottom, so the last matching row is the bottom,
					// while left and right need min and max because every row restarts at x0.
					r[4] = y;
				}
		return r;
	}

	static int[] find(Bitmap b, IntPredicate p, Rectangle2D r) {
		// Each cast floors, so x 10.7 with width 5 scans x 10 to 14, because the exclusive end
		// (int) 15.7 is 15.
		return find(b, p, (int) r.x, (int) r.y, (int) (r.x + r.width), (int) (r.y + r.height));
	}

	/**
	 * The two bars, 2 and 8 on a 0..10 axis, are filled with the given colour through the paint
	 * style background.
	 */
	static Chart2D bars(Color color) {
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B" });
		BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B" }, { 2.0, 8.0 } }), x,
				new MathAxisMapper(0, 10));
		bars.setName("bars");
		bars.getPaintStyle().setBackground(color);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { bars });
		return chart;
	}

	@Test
	public void layoutViewsDrawEachChildInItsCell() {
		ViewGrid grid = new ViewGrid(2, 1);
		grid.addView(bars(Color.red));
		grid.addView(bars(Color.blue));
		Bitmap b = draw(grid, 400, 200);
		// In a 400 by 200 canvas each colour must fill only its own 200-pixel half, which places
		// the two views side by side.
		assertTrue(find(b, RED, 0, 0, 200, 200)[0] > 1000 && find(b, RED, 200, 0, 400, 200)[0] == 0);
		assertTrue(find(b, BLUE, 200, 0, 400, 200)[0] > 1000 && find(b, BLUE, 0, 0, 200, 200)[0] == 0);

		// column 1, row 0: the top right cell; the other three stay empty
		ViewGridIndexed cells = new ViewGridIndexed(2, 2);
		cells.addView(bars(Color.red), 1, 0);
		// red[1] is the leftmost and red[4] the lowest matching pixel, so the bars must lie within
		// x >= 200 and y < 200.
		int[] red = find(draw(cells, 400, 400), RED, 0, 0, 400, 400);
		assertTrue("top right: " + red[1] + "," + red[2] + ".." + red[3] + "," + red[4],
				red[0] > 500 && red[1] >= 200 && red[4] < 200);

		// a simple chart shows its view at the view's preferred size
		Chart2D small = bars(Color.red);
		small.setPreferredSize(200, 100);
		red = find(draw(new SimpleChart(small), 400, 300), RED, 0, 0, 400, 300);
		// With a preferred size of 200 by 100 in a 400 by 300 canvas, the rightmost red must be
		// left of 200 and the lowest above 100.
		assertTrue(red[0] > 200 && red[3] < 200 && red[4] < 100);

		// a decorated view keeps its left view's width for it: the legend's blue box lies left of
		// the red bars
		DecoratedView<?> decorated = new DecoratedView<>(bars(Color.red));
		decorated.setLeftView(new Legend(bars(Color.blue)));
		b = draw(decorated, 400, 300);
		int[] blue = find(b, BLUE, 0, 0, 400, 300);
		red = find(b, RED, 0, 0, 400, 300);
		// blue[3] is the legend's rightmost blue pixel and red[1] the bars' leftmost red one.
		assertTrue("legend " + blue[3] + " left of bars " + red[1], blue[0] > 10 && blue[3] < red[1]);
	}

	@Test
	public void gridResizesAroundItsViewsAndSpreadsWeightedCellsOverItsWidth() {
		// a view in the second row keeps the grid from dropping that row
		ViewGrid rows = new ViewGrid(1, 2);
		rows.addView(bars(Color.red));
		rows.addView(bars(Color.blue));
		try {
			// Shrinking to one cell would drop the view in the second row, so
			// IllegalArgumentException is expected.
			rows.setGridSize(1, 1);
			fail("the second row holds a view");
		} catch (IllegalArgumentException expected) {
		}

		// one column of two rows becomes one row of two columns; the first column has weight 2
		ViewGrid grid = new ViewGrid(1, 2);
		Chart2D red = bars(Color.red), blue = bars(Color.blue);
		grid.addView(red);
		grid.setGridSize(1, 2);
		grid.addView(blue);
		// With column 1 at its own weight, column 0 is asserted to come out exactly twice as wide.
		grid.setColumnWeight(0, 2);
		draw(grid, 400, 200);
		Rectangle2D r = red.getBounds(), b = blue.getBounds();
		assertEquals(2 * b.width, r.width, 1e-6);
		// The blue cell starts one horizontal gap after the red one and ends at the grid's right
		// edge; with gap g in 400 pixels, blue is (400 - g) / 3 wide.
		assertEquals(r.x + r.width + grid.getHgap(), b.x, 1e-6);
		assertEquals(grid.getX() + grid.getWidth(), b.x + b.width, 1e-6);
	}

	@Test
	public void indexedGridWithAnEmptyCellIsDisposed() {
		ViewGridIndexed cells = new ViewGridIndexed(2, 1);
		// Only cell (1, 0) holds a view, so disposal meets an empty cell first and must still
		// leave zero views.
		cells.addView(bars(Color.red), 1, 0);
		cells.dispose();
		assertEquals(0, cells.getViewCount());
	}

	@Test
	public void legendsLayOutTheEntriesOfSeriesSlicesAndColourScales() {
		// five series in at most three columns: the fourth entry sits under the first
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		ChartObject[] lines = new ChartObject[5];
		for (int i = 0; i < 5; i++) {
			LineSeries line = new LineSeries(new ChartDataModel(new Object[][] { { 1.0, 3.0 }, { 1.0 + i, 5.0 } }), x, y);
			line.setName("series " + i);
			// Only entries 0 and 3 get colours the predicates match; the light grey of the rest
			// matches neither.
			line.getPaintStyle().setForeground(i == 0 ? Color.red : i == 3 ? Color.blue : Color.lightGray);
			lines[i] = line;
		}
		Chart2D chart = new Chart2D();
		chart.setObjects(lines);
		Legend legend = new Legend(chart);
		// With three columns, entries 0 to 2 fill the first row and entry 3 starts the second,
		// under entry 0.
		legend.setMaxColumns(3);
		LabeledChart labeled = new LabeledChart(chart);
		labeled.setBottomView(legend);
		Bitmap b = draw(labeled, 600, 400);
		// Both searches stay inside the legend's bounds, so the plotted lines of the same colours
		// are not counted.
		int[] first = find(b, RED, legend.getBounds()), fourth = find(b, BLUE, legend.getBounds());
		assertTrue("first " + first[1] + "," + first[2] + " fourth " + fourth[1] + "," + fourth[2],
				first[0] > 5 && fourth[0] > 5 && Math.abs(first[1] - fourth[1]) <= 2 && fourth[2] > first[4]);

		// a pie's legend has an entry per slice, each with the slice's symbol
		Chart2D pie = new Chart2D();
		// The slices a, b and c have values 1, 3 and 2, and all share the green background.
		PieSeries slices = new PieSeries(new ChartDataModel(new Object[][] { { "a", "b", "c" }, { 1.0, 3.0, 2.0 } }));
		slices.getPaintStyle().setBackground(Color.green);
		pie.setObjects(new ChartObject[] { slices });
		labeled = new LabeledChart(pie);
		legend = new Legend(pie);
		labeled.setRightView(legend);
		b = draw(labeled, 500, 300);
		Rectangle2D r = legend.getBounds();
		int symbols = 0;
		boolean inSymbol = false;
		// The legend is scanned row by row, and a symbol is counted on the first green row after a
		// row without green, so three separate green runs mean three entries.
		for (int py = (int) r.y; py < r.y + r.height; py++) {
			boolean green = find(b, GREEN, (int) r.x, py, (int) (r.x + r.width), py + 1)[0] > 0;
			symbols += green && !inSymbol ? 1 : 0;
			inSymbol = green;
		}
		assertEquals(3, symbols);

		// a colour scale beside a surface runs from the palette's first colour (blue) to its last
		Object[] z = new Object[4];
		// Each row is {0, row, 2 row, 3 row}, a 4 by 4 grid of row times column running from 0 to
		// 9.
		for (int row = 0; row < 4; row++)
			z[row] = new Object[] { 0.0, 1.0 * row, 2.0 * row, 3.0 * row };
		// The whole grid is wrapped as the model's single row.
		SurfaceSeries surface = new SurfaceSeries(new ChartDataModel(new Object[][] { z }), new PlaneMapper2D());
		surface.setAxis(new MathAxisMapper(0, 3), new MathAxisMapper(0, 3));
		Chart2D heat = new Chart2D();
		heat.setObjects(new ChartObject[] { surface });
		labeled = new LabeledChart(heat);
		// The scale is built from six legend entries taken from the surface.
		ColorScaleLegend scale = new ColorScaleLegend(surface.createLegendEntries(6));
		labeled.setRightView(scale);
		b = draw(labeled, 500, 300);
		// Bluish means blue above 100 with red below 60; reddish means red above 200 with green
		// and blue below 60.
		IntPredicate bluish = c -> (c & 0xff) > 100 && ((c >> 16) & 0xff) < 60, reddish = c -> ((c >> 16) & 0xff) > 200
				&& (c & 0xff) < 60 && ((c >> 8) & 0xff) < 60;
		int[] cold = find(b, bluish, scale.getBounds()), hot = find(b, reddish, scale.getBounds());
		// cold[4] is the lowest bluish row and hot[2] the highest reddish row, so all blue must
		// sit above all red.
		assertTrue("blue " + cold[2] + " above red " + hot[2], cold[0] > 20 && hot[0] > 20 && cold[4] < hot[2]);

		// beside a contour of z = row * column, the plot's bands take the colours of the scale's levels
		for (int row = 0; row < 4; row++)
			z[row] = new Object[] { 0.0, 1.0 * row, 2.0 * row, 3.0 * row };
		Chart2D contour = new Chart2D();
		contour.setObjects(new ChartObject[] { new ContourSeries(new ChartDataModel(new Object[][] { z }),
				new MathAxisMapper(0, 3), new MathAxisMapper(0, 3)) });
		labeled = new LabeledChart(contour);
		scale = new ColorScaleLegend(contour);
		labeled.setRightView(scale);
		b = draw(labeled, 500, 300);
		// The saturated colours of the scale and of the plot are collected separately and
		// intersected, and at least 8 must appear in both.
		Set<Integer> levels = colours(b, scale.getBounds()), bands = colours(b, contour.getBounds());
		bands.retainAll(levels);
		assertTrue("bands in the levels' colours: " + bands.size(), bands.size() >= 8);
	}

	/** The saturated colours in r. */
	static Set<Integer> colours(Bitmap b, Rectangle2D r) {
		Set<Integer> found = new HashSet<>();
		for (int y = (int) r.y; y < r.y + r.height; y++)
			for (int x = (int) r.x; x < r.x + r.width; x++) {
				int c = b.getPixel(x, y), red = (c >> 16) & 0xff, green = (c >> 8) & 0xff, blue = c & 0xff;
				// A colour is saturated when its largest and smallest channels differ by more than
				// 100, which leaves out white, black and greys; for example, (200, 50, 50) spreads
				// 150 and counts.
				if (Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) > 100)
					found.add(c);
			}
		return found;
	}
}
