/*
 * Renders each 2D series strategy, the SPC charts and a few engine parts into Robolectric bitmaps
 * through AndroidChartTest.draw, and checks the result mostly by counting coloured pixels. Series
 * are painted red so that RED can pick them out. match counts the matching pixels in a band of
 * columns and also reports the top and bottom matching rows, which lets a test compare heights and
 * positions on screen. chart and model wrap the setup of a Chart2D and a ChartDataModel. Some
 * tests read computed values instead: interpolation, contour levels, slice explode, polar corners
 * and a one-row model.
 */
package lt.selmera.chart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.PolarProjector;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.BarStrategies;
import lt.selmera.chart.chart2D.series.BoxWhiskerSeries;
import lt.selmera.chart.chart2D.series.BubbleSeries;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.chart2D.series.PieChartSlice;
import lt.selmera.chart.chart2D.series.RadarSeries;
import lt.selmera.chart.chart2D.series.RadarStrategies;
import lt.selmera.chart.chart2D.series.SalesMetricBarStrategy;
import lt.selmera.chart.chart2D.series.StockSeries;
import lt.selmera.chart.chart2D.series.StockStrategies;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart2D.series.TransposedContourStategy;
import lt.selmera.chart.chart2D.series.VectorSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.plugins.AutoAxisAdjuster;
import lt.selmera.chart.spc.BarChart;
import lt.selmera.chart.spc.BoxWhiskerChart;
import lt.selmera.chart.spc.CpkChart;
import lt.selmera.chart.spc.CusumChart;
import lt.selmera.chart.spc.DotPlotChart;
import lt.selmera.chart.spc.HistogramChart;
import lt.selmera.chart.spc.LinePlotChart;
import lt.selmera.chart.spc.ParetoChart;
import lt.selmera.chart.spc.ScatterChart;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Each 2D chart type draws its data: series with their strategies, and the SPC charts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTypesTest {

	/**
	 * Accepts strong red only: the red channel above 100, with green and blue each under 40. For
	 * example 0xffff0000 passes, while grey 0xff808080 fails on green and black fails on red.
	 */
	static final IntPredicate RED = c -> ((c >> 16) & 0xff) > 100 && ((c >> 8) & 0xff) < 40 && (c & 0xff) < 40;

	/** Pixels in columns x0..x1-1 that match; with rows, {count, top row, bottom row}. */
	static int[] match(Bitmap b, IntPredicate p, int x0, int x1) {
		// The array starts as count 0, top Integer.MAX_VALUE and bottom -1, and these stay when
		// nothing matches, so callers that subtract rows rely on at least one match.
		int[] r = { 0, Integer.MAX_VALUE, -1 };
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = x0; x < x1; x++)
				if (p.test(b.getPixel(x, y))) {
					r[0]++;
					r[1] = Math.min(r[1], y);
					// Rows are scanned top down, so the last matching y is the lowest row and a
					// plain overwrite is enough, while the top row needs min.
					r[2] = y;
				}
		return r;
	}

	static Chart2D chart(ChartObject... objects) {
		Chart2D chart = new Chart2D();
		// Each given object is drawn by the chart in the order of the varargs array.
		chart.setObjects(objects);
		return chart;
	}

	static ChartDataModel model(Object[]... columns) {
		// Each argument is one column of the model, in the order the series expects its columns.
		return new ChartDataModel(columns);
	}

	@Test
	public void stockRadarBubbleSurfaceBoxWhiskerAndSupplementalPieSeriesDraw() {
		// quotes at keys 1 and 2 of 0..3: low..high 2..8 and 4..7, so the first spans twice the second
		for (StockStrategies strategy : StockStrategies.values()) {
			// The columns are key, high, low, close and open, the same order
			// theHlcTickMarksTheClose spells out.
			StockSeries stock = new StockSeries(model(new Object[] { 1.0, 2.0 }, new Object[] { 8.0, 7.0 },
					new Object[] { 2.0, 4.0 }, new Object[] { 6.0, 5.0 }, new Object[] { 3.0, 6.0 }),
					new MathAxisMapper(0, 3), new MathAxisMapper(0, 10));
			stock.setStrategy(strategy);
			stock.getPaintStyle().setForeground(Color.red);
			Bitmap b = AndroidChartTest.draw(chart(stock), 300, 200);
			// With keys 0..3 across 300 px, key 1 lands near px 100 and key 2 near px 200, so a
			// split at column 150 separates the two quotes.
			int[] first = match(b, RED, 0, 150), second = match(b, RED, 150, 300);
			// The span is the bottom row minus the top row. High minus low is 6 for the first
			// quote and 3 for the second, giving 2, and the 0.15 tolerance absorbs stroke ends.
			double ratio = (first[2] - first[1]) / (double) (second[2] - second[1]);
			assertTrue(strategy + " spans " + ratio, Math.abs(ratio - 2) < 0.15);
		}

		// spokes: five values all round; polar: angles 0.5..2.5 rad lie right of the centre
		for (RadarStrategies strategy : RadarStrategies.values()) {
			RadarMapper mapper = new RadarMapper(new MathAxisMapper(0, 10));
			mapper.setAxisCount(5);
			// The spoke strategy takes one value per axis, while the other strategies take an
			// angle column and a radius column.
			RadarSeries radar = new RadarSeries(mapper, strategy == RadarStrategies.RADAR_STRATEGY
					? model(new Object[] { 8.0, 5.0, 9.0, 3.0, 6.0 })
					: model(new Object[] { 0.5, 1.5, 2.5 }, new Object[] { 9.0, 9.0, 9.0 }));
			radar.setStrategy(strategy);
			radar.getPaintStyle().setBackground(Color.red);
			Chart2D chart = new Chart2D(new PolarProjector());
			chart.setObjects(new ChartObject[] { new RadarAxisSet(mapper), radar });
			Bitmap b = AndroidChartTest.draw(chart, 300, 300);
			// Columns 148..151 around the centre are skipped, so strokes through the middle count
			// on neither side.
			int left = match(b, RED, 0, 148)[0], right = match(b, RED, 152, 300)[0];
			// Angle 0 points up and pi/2 to the right (see the polar projector test), so 0.5..2.5
			// rad stay right of the centre and leave the left half empty.
			assertTrue(strategy + ": " + left + " " + right, right > 3000
					&& (strategy == RadarStrategies.RADAR_STRATEGY ? left > 3000 : left == 0));
		}

		MathAxisMapper x = new MathAxisMapper(0, 10), y = new MathAxisMapper(0, 10);
		// Keys 2 and 8 both have value 5, and the third column, 1 then 4, sets the extent, so the
		// bubble at key 8 must cover more than twice as many red pixels.
		BubbleSeries bubbles = new BubbleSeries(model(new Object[] { 2.0, 8.0 }, new Object[] { 5.0, 5.0 },
				new Object[] { 1.0, 4.0 }), x, y);
		bubbles.getPaintStyle().setBackground(Color.red);
		Bitmap b = AndroidChartTest.draw(chart(bubbles), 300, 300);
		int small = match(b, RED, 0, 150)[0], large = match(b, RED, 150, 300)[0];
		assertTrue("bubbles grow with their extent: " + small + " " + large, small > 20 && large > 2 * small);

		// z = row * column: the top right cell is the hottest (red), the bottom left the coldest
		Object[] z = new Object[4];
		// Row r, column c holds c*r, so the values run from 0 up to 9 at row 3, column 3.
		for (int r = 0; r < 4; r++)
			z[r] = new Object[] { 0.0 * r, 1.0 * r, 2.0 * r, 3.0 * r };
		SurfaceSeries surface = new SurfaceSeries(model(z), new PlaneMapper2D());
		surface.setAxis(new MathAxisMapper(0, 3), new MathAxisMapper(0, 3));
		b = AndroidChartTest.draw(chart(surface), 300, 300);
		// The mask keeps red, green and blue's top bit, so equality with 0x80 means no red, no
		// green and blue of at least 128: the coldest cell is drawn plain blue.
		assertTrue(RED.test(b.getPixel(260, 40)) && (b.getPixel(40, 260) & 0xffff80) == 0x80);

		LabelAxisMapper keys = new LabelAxisMapper(new Object[] { "A", "B" });
		// Three models share the keys A and B, and each holds two value columns; the existing
		// comment below gives the whisker ends they produce.
		BoxWhiskerSeries whiskers = new BoxWhiskerSeries(model(new Object[] { "A", "B" }, new Object[] { 6.0, 7.0 },
				new Object[] { 4.0, 3.0 }), model(new Object[] { "A", "B" }, new Object[] { 6.0, 7.0 },
				new Object[] { 9.0, 9.5 }), model(new Object[] { "A", "B" }, new Object[] { 4.0, 3.0 },
				new Object[] { 1.0, 2.0 }), keys, y);
		b = AndroidChartTest.draw(chart(whiskers), 300, 300);
		// A blue channel under 60 picks out black strokes on the white background.
		IntPredicate dark = c -> (c & 0xff) < 60;
		// Screen rows grow downwards, so a lower value sits on a larger row. A's ends, 1 and 9,
		// both lie lower than B's ends, 2 and 9.5, which makes both of A's rows the larger.
		int[] a = match(b, dark, 0, 150), bb = match(b, dark, 150, 300);
		// A's whiskers reach 1 and 9, B's 2 and 9.5
		assertTrue("whiskers: " + Arrays.toString(a) + Arrays.toString(bb), a[2] > bb[2] && a[1] > bb[1]);

		// Slices 10, 8, 1 and 0.5: the two small ones are the ones the supplement shows.
		SupplementalPieSeries pie = new SupplementalPieSeries(model(new Object[] { "a", "b", "c", "d" },
				new Object[] { 10.0, 8.0, 1.0, 0.5 }));
		pie.getMainSeries().getPaintStyle().setBackground(Color.red);
		b = AndroidChartTest.draw(chart(pie), 400, 300);
		// beside the red main pie, the supplement of its two small slices (the trial mark takes ~900)
		int main = match(b, RED, 0, 250)[0], supplement = match(b, c -> c != 0xffffffff, 290, 400)[0];
		// The supplement is not painted red, so it is counted as any pixel that is not opaque
		// white in columns 290..399.
		assertTrue("main pie and supplement: " + main + " " + supplement, main > 10000 && supplement > 2000);
	}

	@Test
	public void vectorSeriesDrawsArrows() {
		MathAxisMapper x = new MathAxisMapper(0, 10), y = new MathAxisMapper(0, 10);
		// one arrow from (1, 5) to (9, 5)
		VectorSeries vectors = new VectorSeries(model(new Object[] { 1.0 }, new Object[] { 5.0 }, new Object[] { 9.0 },
				new Object[] { 5.0 }), x, y);
		// The key and value columns give the start (1, 5) and the next two columns give the end
		// (9, 5).
		vectors.getPaintStyle().setBackground(Color.red);
		Bitmap b = AndroidChartTest.draw(chart(vectors), 300, 200);
		int first = -1, last = -1;
		// Each column is tested on its own to find the leftmost and the rightmost column holding
		// red.
		for (int px = 0; px < 300; px++)
			if (match(b, RED, px, px + 1)[0] > 0) {
				last = px;
				first = first < 0 ? px : first;
			}
		// On a 0..10 axis 300 px wide, a span from 1 to 9 covers 0.8*300 = 240 px, and 20 px is
		// left for the head and stroke ends.
		assertTrue("from x=1 to x=9: " + first + ".." + last, Math.abs((last - first) - 0.8 * 300) < 20);
		// The shaft's thickness is read in column 150, mid-arrow, and the head is the tallest red
		// column among the last eleven.
		int shaft = match(b, RED, 150, 151)[0], head = 0;
		for (int px = last - 10; px <= last; px++)
			head = Math.max(head, match(b, RED, px, px + 1)[0]);
		assertTrue("a head wider than the shaft: " + shaft + " " + head, shaft > 0 && head > shaft + 2);
		// The key range reaches the arrow's end at 9, not only its start at 1.
		assertEquals(9.0, ((Number) vectors.getMaxValue(DataColumnType.KEY)).doubleValue(), 1e-9);
	}

	@Test
	public void lineAndBarStrategiesDraw() {
		// The ink of an empty chart is taken away from each count, so only what a series adds is
		// measured.
		int blank = AndroidChartTest.inked(AndroidChartTest.draw(chart(), 300, 200));
		// key, value, then the sales metric's dot, tall, short and bottom bars
		Object[][] points = { { 1.0, 2.0, 3.0, 4.0 }, { 2.0, 8.0, 5.0, 6.0 }, { 3.0, 7.0, 4.0, 5.0 },
				{ 9.0, 9.5, 8.0, 9.0 }, { 4.0, 5.0, 3.0, 4.0 }, { 1.0, 2.0, 1.0, 1.0 } };
		// The loop runs one step past the enum; that last step sets SalesMetricBarStrategy through
		// the style's "strategy" object, the same entry the message reads back.
		for (int i = 0; i <= LineStrategies.values().length; i++) {
			LineSeries line = new LineSeries(model(points), new MathAxisMapper(0, 5), new MathAxisMapper(0, 10));
			if (i < LineStrategies.values().length)
				line.setStrategy(LineStrategies.values()[i]);
			else
				line.getStyle().setObject("strategy", new SalesMetricBarStrategy<Projector2D>());
			line.getPaintStyle().setForeground(Color.red);
			line.getPaintStyle().setBackground(Color.red);
			int drawn = AndroidChartTest.inked(AndroidChartTest.draw(chart(line), 300, 200)) - blank;
			// scatter marks each point with a dot of a tenth of a pixel
			assertTrue(line.getStyle().getObject("strategy") + ": " + drawn, drawn > (i == 1 ? 3 : 300));
		}
		for (BarStrategies strategy : BarStrategies.values()) {
			// line plots draw VALUE crosses, so the values are whole numbers; error bars span EXTENT..EXTRA
			BarSeries bars = new BarSeries(model(new Object[] { "A", "B", "C" }, new Object[] { 2, 6, 4 },
					new Object[] { 1.0, 3.0, 2.0 }, new Object[] { 8.0, 9.0, 7.0 }),
					new LabelAxisMapper(new Object[] { "A", "B", "C" }), new MathAxisMapper(0, 10));
			bars.setStrategy(strategy);
			bars.getPaintStyle().setForeground(Color.red);
			bars.getPaintStyle().setBackground(Color.red);
			// All 300 columns are counted, since each bar strategy places its shapes differently.
			int red = match(AndroidChartTest.draw(chart(bars), 300, 200), RED, 0, 300)[0];
			assertTrue(strategy + ": " + red, red > 100);
		}
	}

	@Test
	public void spcChartsDraw() throws Exception {
		ChartDataModel data = new ChartDataModel();
		for (int i = 0; i < 8; i++)
			data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { "s" + i, Arrays.asList((Object) (5.0 + i % 3), 6.0 + i % 2, 4.0, 3.0 + i % 4) });
		// Each chart gets the same eight rows. Row i holds key "s"+i and the list 5+i%3, 6+i%2, 4,
		// 3+i%4; for i = 5 that is 7, 7, 4, 4.
		View[] charts = { new BarChart(data), new BoxWhiskerChart(data, Orientation.VERTICAL),
				new CpkChart(data, 10, 2.0, 8.0, 5.0), new CusumChart(data), new HistogramChart(data, 5),
				new LinePlotChart(data, 1.0), new ParetoChart(data), new ScatterChart(data) };
		// their bars, lines and crosses are blue on a grey grid
		for (View chart : charts) {
			// Blue above 120 that exceeds red by more than 60 is needed, so the grid's grey, whose
			// channels are equal, never counts.
			int blue = match(AndroidChartTest.draw(chart, 400, 300), c -> (c & 0xff) > 120
					&& (c & 0xff) - ((c >> 16) & 0xff) > 60, 0, 400)[0];
			assertTrue(chart.getClass().getSimpleName() + ": " + blue, blue > 100);
		}
		// the dot plot's dots are white on the grid's grey
		int white = 0;
		Bitmap b = AndroidChartTest.draw(new DotPlotChart(data), 400, 300);
		// Only the band x 80..379, y 40..259 is searched, one single-row bitmap at a time, so
		// white outside it does not count.
		for (int y = 40; y < 260; y++)
			white += match(Bitmap.createBitmap(b, 80, y, 300, 1), c -> c == 0xffffffff, 0, 300)[0];
		// Only exact opaque white counts as a dot pixel.
		assertTrue("dots: " + white, white > 300);
	}

	@Test
	public void autoAxisAdjusterFitsTheAxesToTheSeries() {
		// the adjuster first paints the chart into a 1x1 image, where every clip is empty
		MathAxisMapper x = new MathAxisMapper(0, 100), y = new MathAxisMapper(0, 100);
		// Both axes start at 0..100, far wider than the points (1, 1) and (5, 2).
		Chart2D chart = chart(new LineSeries(model(new Object[] { 1.0, 5.0 }, new Object[] { 1.0, 2.0 }), x, y));
		chart.addPlugin(new AutoAxisAdjuster(x, y));
		AndroidChartTest.draw(chart, 300, 200);
		// mapBack(1.0) gives the data value at the top of the normalised range, which is the axis
		// maximum after the adjuster has run.
		double xMax = ((Number) x.mapBack(1.0)).doubleValue(), yMax = ((Number) y.mapBack(1.0)).doubleValue();
		// The axes must cover key 5 and value 2 with less than one unit of headroom.
		assertTrue("x to " + xMax + ", y to " + yMax, xMax >= 5 && xMax < 6 && yMax >= 2 && yMax < 3);
	}

	@Test
	public void surfaceInterpolationFillsMissingCellsFromTheirNeighbours() {
		// z = row * column with the corner and an inner cell missing
		Object[] z = new Object[4];
		// Row r, column c holds c*r before the two cells are replaced by NaN.
		for (int r = 0; r < 4; r++)
			z[r] = new Object[] { 0.0 * r, 1.0 * r, 2.0 * r, 3.0 * r };
		((Object[]) z[0])[0] = Double.NaN;
		((Object[]) z[2])[2] = Double.NaN;
		// Interpolation fills the NaN cells in place in the arrays handed to the model, which is
		// why the asserts read z itself.
		new SurfaceSeries(model(z), new PlaneMapper2D()).setInterpolationEnabled(true);
		// The corner's eight-cell neighbours are z[0][1] = 0, z[1][0] = 0 and z[1][1] = 1, whose
		// mean is 1/3.
		assertEquals(1 / 3.0, ((Number) ((Object[]) z[0])[0]).doubleValue(), 1e-3);
		// The inner cell's eight neighbours are 1, 2, 3, 2, 6, 3, 6 and 9, which sum to 32, and
		// 32/8 = 4.
		assertEquals(4.0, ((Number) ((Object[]) z[2])[2]).doubleValue(), 1e-3);
	}

	@Test
	public void transposedContourTakesItsLevelsFromTheMatrix() {
		Object[] z = new Object[4];
		// Row r holds 0, r, 2r, 3r and 4r, so the matrix runs from 0 to 4*3 = 12.
		for (int r = 0; r < 4; r++)
			z[r] = new Object[] { 0.0, 1.0 * r, 2.0 * r, 3.0 * r, 4.0 * r };
		ContourSeries contour = new ContourSeries(model(z), new MathAxisMapper(0, 3), new MathAxisMapper(0, 3));
		contour.setStrategy(new TransposedContourStategy<Projector2D>());
		// The chart is drawn before the levels are read, so the strategy has gone over the matrix.
		AndroidChartTest.draw(chart(contour), 300, 300);
		assertEquals(0.0, contour.getStrategy().getMin(), 1e-9);
		assertEquals(12.0, contour.getStrategy().getMax(), 1e-9);
	}

	@Test
	public void anExplodedSliceMovesOutOnceFromItsCentre() {
		PieChartSlice slice = new PieChartSlice();
		// A value of 25 out of 100 is a quarter turn, so the slice's middle lies at 45 degrees.
		slice.setValue(25);
		slice.setEntireValue(100);
		slice.setCenterPoint(new Point2D(0.5, 0.5));
		slice.setExplodeRadius(0.1);
		// The explode is set twice with the same radius, and the centre must move out only once.
		slice.setExplodeRadius(0.1);
		// a quarter slice from angle 0 moves out along 45 degrees
		assertEquals(0.5 + 0.1 * Math.sqrt(0.5), slice.getCenterPoint().x, 1e-9);
		// each draw sets the pie's centre again before the explode
		slice.setCenterPoint(new Point2D(0.3, 0.3));
		// The centre is set again first, so this explode starts from (0.3, 0.3).
		slice.setExplodeRadius(0.1);
		assertEquals(0.3 + 0.1 * Math.sqrt(0.5), slice.getCenterPoint().y, 1e-9);
		// A radius of 0 leaves the last centre that was set.
		slice.setExplodeRadius(0);
		assertEquals(0.3, slice.getCenterPoint().x, 1e-9);
	}

	@Test
	public void theHlcTickMarksTheClose() {
		// high 8, low 2, close 6, open 3: the tick right of the stem lies two thirds up it
		StockSeries stock = new StockSeries(model(new Object[] { 1.0 }, new Object[] { 8.0 }, new Object[] { 2.0 },
				new Object[] { 6.0 }, new Object[] { 3.0 }), new MathAxisMapper(0, 2), new MathAxisMapper(0, 10));
		// The keys run 0..2, so key 1 lands mid-width.
		stock.setStrategy(StockStrategies.QUOTE_HLC_STRATEGY);
		stock.getPaintStyle().setForeground(Color.red);
		Bitmap b = AndroidChartTest.draw(chart(stock), 300, 200);
		// x ends on the column with the most red pixels, the vertical stem.
		int x = 0;
		for (int px = 0; px < 300; px++)
			x = match(b, RED, px, px + 1)[0] > match(b, RED, x, x + 1)[0] ? px : x;
		// The tick is searched from three columns right of the stem, so the stem itself is left
		// out.
		int[] stem = match(b, RED, x, x + 1), tick = match(b, RED, x + 3, 300);
		// The tick's top row, measured up from the stem's bottom and taken over the stem's height,
		// must match (close - low) / (high - low) = (6 - 2) / (8 - 2) = 2/3.
		assertEquals(2 / 3.0, (stem[2] - tick[1]) / (double) (stem[2] - stem[1]), 0.05);
	}

	@Test
	public void aRisingQuoteTakesTheUpStyleAndAFallingOneTheDownStyle() {
		// key 1 rises from open 3 to close 6, key 2 falls from open 6 to close 3; only "up" is red
		for (StockStrategies strategy : new StockStrategies[] { StockStrategies.QUOTE_CANDLE_STRATEGY,
				StockStrategies.QUOTE_HLC_STRATEGY, StockStrategies.QUOTE_OHLC_STRATEGY }) {
			// With keys 0..4 across 300 px, key 1 falls near px 75 and key 2 near px 150, and the
			// split at column 112 lies between them.
			StockSeries stock = new StockSeries(model(new Object[] { 1.0, 2.0 }, new Object[] { 8.0, 8.0 },
					new Object[] { 2.0, 2.0 }, new Object[] { 6.0, 3.0 }, new Object[] { 3.0, 6.0 }),
					new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
			stock.setStrategy(strategy);
			// Black is the default for every quote, and red applies only through the two up tags.
			stock.getPaintStyle().setForeground(Color.black);
			stock.getPaintStyle().setBackground(StockSeriesPaintTags.UP_CANDLE, Color.red);
			stock.getPaintStyle().setForeground(StockSeriesPaintTags.UP_STOCK, Color.red);
			Bitmap b = AndroidChartTest.draw(chart(stock), 300, 200);
			int rising = match(b, RED, 0, 112)[0], falling = match(b, RED, 112, 200)[0];
			assertTrue(strategy + ": " + rising + " " + falling, rising > 20 && falling == 0);
		}
	}

	@Test
	public void aPolarProjectorProjectsARectangleOfRadiiAndAngles() {
		PolarProjector projector = new PolarProjector();
		// Radius 0.5 maps to 50 px around the centre (50, 50) of this 100 px square.
		projector.setProjectionArea(new Rectangle2D(0, 0, 100, 100));
		// radius 0 to 0.5, angle 0 (up) to a right angle: the centre twice, then the right and top edges
		Polygon2D corners = projector.project(new Rectangle2D(0, 0, 0.5, Math.PI / 2));
		assertEquals(4, corners.size());
		// Corner 2 is radius 0.5 at a right angle, the middle of the right edge (100, 50); corner
		// 3 is radius 0.5 at angle 0, the middle of the top edge (50, 0).
		assertEquals(100, corners.getXpoints()[2], 0);
		assertEquals(50, corners.getYpoints()[2], 0);
		assertEquals(50, corners.getXpoints()[3], 0);
		assertEquals(0, corners.getYpoints()[3], 0);
	}

	@Test
	public void aModelOfOneRowHoldsThatPoint() {
		// Given column types, the array holds rows, so {1.0, 10.0} is one point with key 1 and
		// value 10.
		ChartDataModel one = new ChartDataModel(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
				new Object[][] { { 1.0, 10.0 } });
		assertEquals(1, one.getPointCount());
		assertEquals(10.0, one.getValueAt(DataColumnType.VALUE, 0));
	}
}
