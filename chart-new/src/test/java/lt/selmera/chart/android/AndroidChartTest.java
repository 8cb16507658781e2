package lt.selmera.chart.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Vector3DSeries;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.view.LabeledChart;
import java.util.Date;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.engine.SimpleHotSpotMap;
import lt.selmera.chart.plugins.DrillDown;
import lt.selmera.chart.plugins.BoxZoomer;
import lt.selmera.chart.IndexedChartElementEntity;
import static org.junit.Assert.assertEquals;
import lt.selmera.chart.spc.ControlChart;
import lt.selmera.chart.spc.ControlChartType;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Polygon2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidChartTest {

	/**
	 * Measures with EXACTLY specs and lays the view out at the origin so it is exactly w by h
	 * before drawing; the returned bitmap holds that single pass.
	 */
	public static Bitmap draw(lt.selmera.chart.engine.View view, int w, int h) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidChart chart = new AndroidChart(view, activity, false);
		chart.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		chart.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Height in pixels of the red run in column x. */
	static int redHeight(Bitmap b, int x) {
		// Counts every pixel in the column that equals opaque pure red, whether or not they touch,
		// so anti-aliased edge pixels are left out.
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			if (b.getPixel(x, y) == 0xffff0000)
				n++;
		return n;
	}

	@Test
	public void barChartDrawsBarsInProportionToTheirValues() {
		ChartDataModel model = new ChartDataModel(new Object[][] { { "A", "B" }, { 2.0, 8.0 } });
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B" });
		MathAxisMapper y = new MathAxisMapper(0, 10);
		Chart2D chart = new Chart2D();
		BarSeries bars = new BarSeries(model, x, y);
		bars.getPaintStyle().setBackground(Color.red);
		chart.setObjects(new ChartObject[] { new Grid(x, y), bars });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));

		Bitmap b = draw(chart, 400, 300);

		// With two labels the left half of a 400 pixel image holds bar A and the right half bar B,
		// so the tallest red column in each half is that bar's height.
		int tallA = 0, tallB = 0;
		for (int col = 0; col < 200; col++)
			tallA = Math.max(tallA, redHeight(b, col));
		for (int col = 200; col < 400; col++)
			tallB = Math.max(tallB, redHeight(b, col));
		// Without this lower bound, an undrawn chart would pass the next check, since 0 is four
		// times 0.
		assertTrue("bar A drawn: " + tallA, tallA > 10);
		// Values 2 and 8 on a 0 to 10 axis make B four times A; for example, if A is 40 pixels, B
		// must be 152 to 168, the 8 pixels covering edge rounding.
		assertTrue("bar B four times A: " + tallA + " " + tallB, Math.abs(tallB - 4 * tallA) <= 8);

		// the bars' legend symbols (sub styles of the bars' style) are collected; the bars' style stays
		bars.createLegendSymbol(0);
		// Forcing collection and finalization after the symbols are made lets the redraw show
		// whether the bars' style survived.
		bars.createLegendSymbol(1);
		System.gc();
		System.runFinalization();
		b = draw(chart, 400, 300);
		int tall = 0;
		for (int col = 200; col < 400; col++)
			tall = Math.max(tall, redHeight(b, col));
		// The redrawn bar B must match the height measured before the legend symbols existed.
		assertEquals(tallB, tall);
	}

	/** Pixels that are not white. */
	static int inked(Bitmap b) {
		// Masks off alpha and counts any pixel whose RGB is not pure white.
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) & 0xffffff) != 0xffffff)
					n++;
		return n;
	}

	@Test
	public void lineAndPieChartsDraw() {
		ChartDataModel model = new ChartDataModel(new Object[][] { { 1.0, 2.0, 3.0 }, { 2.0, 8.0, 5.0 } });
		MathAxisMapper x = new MathAxisMapper(0, 4);
		MathAxisMapper y = new MathAxisMapper(0, 10);
		Chart2D lines = new Chart2D();
		LineSeries line = new LineSeries(model, x, y);
		line.getPaintStyle().setForeground(Color.red);
		lines.setObjects(new ChartObject[] { line });
		Bitmap drawn = draw(lines, 300, 200);
		boolean red = false;
		for (int yy = 0; yy < 200; yy++) {
			int c = drawn.getPixel(110, yy);
			// Loose channel bounds accept the anti-aliased reddish pixels of a thin line, which
			// rarely equal 0xffff0000 exactly.
			red |= ((c >> 16) & 0xff) > 180 && ((c >> 8) & 0xff) < 90 && (c & 0xff) < 90;
		}
		assertTrue("the rising segment crosses x=110", red);

		Chart2D pie = new Chart2D();
		PieSeries slices = new PieSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } }));
		pie.setObjects(new ChartObject[] { slices });
		// 500 inked pixels out of 90000 is only a floor showing the slices were painted at all.
		assertTrue(inked(draw(pie, 300, 300)) > 500);
		// the slices' styles of the first legend entries are collected; the pie's own style stays
		slices.createLegendEntries();
		slices.createLegendEntries();
		System.gc();
		System.runFinalization();
		assertTrue(inked(draw(pie, 300, 300)) > 500);
	}

	@Test
	public void chart3DDrawsAPie() {
		Chart3D chart = new Chart3D();
		chart.getProjector().setElevationAngle(0.6);
		Pie3DSeries pie = new Pie3DSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } }));
		pie.getPaintStyle().setBackground(Color.red);
		chart.setObjects(new ChartObject[] { pie });
		Bitmap b = draw(chart, 300, 300);
		int reddish = 0;
		for (int py = 0; py < 300; py++)
			for (int px = 0; px < 300; px++) {
				int c = b.getPixel(px, py);
				// These bounds are looser than the line test's so that shaded but still red faces
				// of the 3D pie count.
				if (((c >> 16) & 0xff) > 150 && ((c >> 8) & 0xff) < 80 && (c & 0xff) < 80)
					reddish++;
			}
		assertTrue("lit red pie: " + reddish, reddish > 2000);
	}

	@Test
	public void controlChartDrawsItsLimits() throws Exception {
		ChartDataModel data = new ChartDataModel();
		// Each of the eight samples holds three measurements, for example sample s4 holds 6.0, 6.0
		// and 4.0.
		for (int i = 0; i < 8; i++)
			data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { "s" + i, Arrays.asList((Object) (5.0 + i % 3), 6.0 + i % 2, 4.0) });
		ControlChart chart = new ControlChart(data, ControlChartType.X);
		assertTrue(inked(draw(chart, 400, 300)) > 500);
	}

	@Test
	public void pChartWithWrongDataShowsTheErrorInsteadOfThrowing() throws Exception {
		// 20 defectives in a sample of 10: no centre or limits can be computed
		ChartDataModel data = new ChartDataModel();
		// The value column holds a list per sample, here the two numbers 10.0 and 20.0.
		data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
				new Object[] { "s0", Arrays.asList((Object) 10.0, 20.0) });
		ControlChart chart = new ControlChart(data, ControlChartType.P);
		// The constructor must return normally, and among its objects there must be a TextMarker.
		assertTrue(Arrays.stream(chart.getObjects()).anyMatch(o -> o instanceof lt.selmera.chart.marker.TextMarker));
	}

	@Test
	public void controlChartMarksALotOutOfControl() throws Exception {
		// eight lots in control, lot s5 above (9.0) or below (1.0) the limits
		for (double lot : new double[] { 9.0, 1.0 }) {
			ChartDataModel data = new ChartDataModel();
			for (int i = 0; i < 9; i++) {
				// Lot s5 takes the out-of-control value while the other eight lots hold 5.0, each
				// lot with readings v, v + 0.4 and v - 0.3.
				double v = i == 5 ? lot : 5.0;
				data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
						new Object[] { "s" + i, Arrays.asList((Object) v, v + 0.4, v - 0.3) });
			}
			Bitmap b = draw(new ControlChart(data, ControlChartType.X), 400, 300);
			// the limit lines are red across the plot, the exceed mark a short red line over lot s5
			int mark = -1;
			// Rows are scanned top down and the loop stops at the first row whose reddish count
			// suggests a mark.
			for (int y = 0; y < 300 && mark < 0; y++) {
				int n = 0, from = -1;
				for (int x = 0; x < 400; x++) {
					int c = b.getPixel(x, y);
					// The n++ == 0 test records the x of the row's first reddish pixel only.
					if (((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) < 120 && (c & 0xff) < 120 && n++ == 0)
						from = x;
				}
				// A count of 150 or more is a limit line spanning the plot, and 20 or fewer is
				// stray pixels, so only a short run in between counts as the mark.
				if (n > 20 && n < 150)
					mark = from;
			}
			// The mark's left end must fall between x 200 and 243, where the test expects lot s5
			// to lie.
			assertTrue(lot + ": a mark from x " + mark, mark > 200 && mark < 243);
		}
	}

	@Test
	public void aTapOnABarSelectsItThroughDrillDown() {
		ChartDataModel model = new ChartDataModel(new Object[][] { { "A", "B" }, { 2.0, 8.0 } });
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B" });
		MathAxisMapper y = new MathAxisMapper(0, 10);
		Chart2D chart = new Chart2D();
		BarSeries bars = new BarSeries(model, x, y);
		bars.getPaintStyle().setBackground(Color.red);
		chart.setObjects(new ChartObject[] { bars });
		DrillDown drillDown = new DrillDown();
		chart.addPlugin(drillDown);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The chart is drawn once before the tap, so the tap lands on a laid-out, painted chart.
		AndroidChart view = new AndroidChart(chart, activity, true);
		view.setHotSpotMap(new SimpleHotSpotMap());
		view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));

		// the middle of bar B: a red pixel in the right half
		int bx = -1, by = -1;
		// Walks columns from the right edge leftwards and each column from the bottom up, so the
		// first pure red pixel found is bar B's lower right corner.
		for (int px = 399; px >= 200 && bx < 0; px--)
			for (int py = 299; py >= 0; py--)
				if (b.getPixel(px, py) == 0xffff0000) {
					// Stepping 3 pixels left and up moves the tap off the bar's edge into its
					// inside; the break ends the column and bx stops the outer loop.
					bx = px - 3;
					by = py - 3;
					break;
				}
		assertTrue(bx > 0);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bx, by, 0));
		// DOWN and UP at the same point, 400 ms apart, with no movement in between.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, bx, by, 0));

		assertEquals(1, drillDown.getSelectedEntities().length);
		// Index 1 is the second data point, bar B, counting from zero.
		assertEquals(1, ((IndexedChartElementEntity) drillDown.getSelectedEntities()[0]).getIndex());
	}

	@Test
	public void chart3DDrawsVectorsFromTheirBeginToTheirEnd() {
		MathAxisMapper x = new MathAxisMapper(0, 10), y = new MathAxisMapper(0, 10), z = new MathAxisMapper(0, 10);
		Vector3DSeries vectors = new Vector3DSeries(new ChartDataModel(new Object[][] { { 1.0, 2.0 }, { 1.0, 8.0 },
				{ 1.0, 5.0 }, { 9.0, 8.0 }, { 9.0, 2.0 }, { 9.0, 5.0 } }), null, x, y, z);
		vectors.getPaintStyle().setBackground(Color.red);
		Chart3D chart = new Chart3D();
		chart.setObjects(new ChartObject[] { vectors });
		chart.setAxis(new Axis3D(x, Axis3D.X_AXIS), new Axis3D(y, Axis3D.Y_AXIS), new Axis3D(z, Axis3D.Z_AXIS));
		Bitmap b = draw(chart, 300, 300);
		// seen from the front, the arrows span x 1..9 of 0..10: 0.8 of the cube's width
		int redColumns = 0;
		for (int px = 0; px < 300; px++)
			redColumns += redHeight(b, px) > 0 ? 1 : 0;
		// At 300 pixels, 0.8 of the width would be 240 columns if the cube filled the image; 120
		// leaves room for margins and perspective.
		assertTrue("red arrows from x=1 to x=9: " + redColumns, redColumns > 120);
		// The series must report 9.0 as the largest KEY value, matching the far x end of the
		// arrows.
		assertEquals(9.0, ((Number) vectors.getMaxValue(DataColumnType.KEY)).doubleValue(), 1e-9);
	}

	@Test
	public void labeledChartWithLegendAndDateAxisDraws() {
		// 86400000 ms is one day, so d1 is ten days after d0 and the middle point five days after
		// it.
		Date d0 = new Date(1700000000000L), d1 = new Date(1700000000000L + 86400000L * 10);
		ChartDataModel model = new ChartDataModel(new Object[][] { { d0, new Date(d0.getTime() + 86400000L * 5), d1 },
				{ 2.0, 8.0, 5.0 } });
		DateAxisMapper x = new DateAxisMapper(d0, d1);
		MathAxisMapper y = new MathAxisMapper(0, 10);
		LineSeries line = new LineSeries(model, x, y);
		line.setName("visits");
		line.getPaintStyle().setForeground(Color.red);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { line });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		LabeledChart labeled = new LabeledChart(chart);
		labeled.setTitle("Visits");
		labeled.setRightView(new Legend(chart));

		Bitmap b = draw(labeled, 500, 300);
		int legendRed = 0;
		// Columns 380 to 499 are the right strip where the legend view is placed; any red there
		// comes from the line's symbol.
		for (int px = 380; px < 500; px++)
			legendRed += redHeight(b, px);
		assertTrue("the legend shows the line's symbol: " + legendRed, legendRed > 0);
		assertTrue(inked(b) > 2000);
	}

	@Test
	public void draggingABoxZoomsBothAxes() {
		ChartDataModel model = new ChartDataModel(new Object[][] { { 1.0, 2.0, 3.0 }, { 2.0, 8.0, 5.0 } });
		MathAxisMapper x = new MathAxisMapper(0, 4);
		MathAxisMapper y = new MathAxisMapper(0, 10);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { new LineSeries(model, x, y) });
		chart.addPlugin(new BoxZoomer(x, y));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidChart view = new AndroidChart(chart, activity, true);
		view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));

		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Two MOVE events between DOWN and UP make the gesture a drag from (100,100) to (200,200)
		// rather than a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 200, 0));

		double xExtent = x.getViewRange().getMaximum() - x.getViewRange().getMinimum();
		double yExtent = y.getViewRange().getMaximum() - y.getViewRange().getMinimum();
		// The view ranges start 4 wide on x and 10 wide on y, so both must have shrunk well below
		// their first extents.
		assertTrue("x zoomed: " + xExtent, xExtent < 0.5);
		assertTrue("y zoomed: " + yExtent, yExtent < 0.5);
	}

	@Test
	public void aSavedTransformIsRestored() {
		Graphics2D g = new Graphics2D(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new android.graphics.Paint());
		AffineTransform saved = g.getTransform();
		g.translate(5, 0);
		// An extra getTransform call after the translate is part of the sequence checked; saved
		// must still hold the state from before the translate.
		g.getTransform();
		g.setTransform(saved);
		assertTrue(g.getTransform().isIdentity());
	}

	@Test
	public void aChildsClipStaysInsideItsParentsOnAnAppTargetingApi34() {
		// as on a device, where the platform sets the manifest's target before drawing
		android.graphics.Compatibility.setTargetSdkVersion(34);
		try {
			Graphics2D g = new Graphics2D(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), new android.graphics.Paint());
			g.setClip(new Rectangle2D(0, 0, 10, 20));
			Graphics2D child = (Graphics2D) g.create();
			child.setClip(new Rectangle2D(0, 0, 20, 20));
			// The child asks for the full 20 pixel width but stays inside the parent's 10 pixel
			// clip.
			assertEquals(10, child.getClipBounds().width, 0);
			child.dispose();
			g.setClip(null);
			// Clearing the parent's clip after the child is disposed restores the canvas's full 20
			// pixel width.
			assertEquals(20, g.getClipBounds().width, 0);
		} finally {
			// Resetting to 0 in finally keeps the changed target from leaking into other tests.
			android.graphics.Compatibility.setTargetSdkVersion(0);
		}
	}

	@Test
	public void anAreaContainsItsRectangleAndAHitTestLeavesItWhole() {
		Area area = new Area(new Rectangle2D(0, 0, 100, 100));
		// The area must contain its own rectangle, edges included.
		assertTrue(area.contains(new Rectangle2D(0, 0, 100, 100)));
		assertTrue(area.intersects(new Rectangle2D(0, 0, 10, 10)));
		// The point check after intersects shows the hit test left the area whole.
		assertTrue(area.contains(new Point2D(50, 50)));
	}

	@Test
	public void aCopiedPolygonGrowsAlone() {
		Polygon2D triangle = new Polygon2D(new double[] { 0, 10, 10 }, new double[] { 0, 0, 10 }, 3);
		Polygon2D copy = new Polygon2D(triangle);
		// The added point widens only the copy: 0 to 100 against the triangle's 0 to 10, so the
		// two must not share coordinate storage.
		copy.addPoint(100.0, 100.0);
		assertEquals(10, triangle.getBounds2D().width, 0);
		assertEquals(100, copy.getBounds2D().width, 0);
	}
}
