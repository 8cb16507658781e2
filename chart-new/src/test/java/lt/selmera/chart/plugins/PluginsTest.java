/*
 * Tests each interactive plugin by building a chart, attaching the plugin, and showing it in a
 * Robolectric activity through show(). show() lays the AndroidChart out at a fixed size and draws
 * it once, so tests can query its hot spot map at once. Gestures are made by hand: touchDrag and
 * pinchOut send MotionEvents to dispatchTouchEvent, while mouse and mouseDrag dispatch MouseEvents
 * with modifier masks to the view's component. Each test then reads the state the plugin changed,
 * such as projector angles, view ranges, metadata, font sizes or selection. Otherwise it compares
 * counts of inked pixels before and after.
 */
package lt.selmera.chart.plugins;

import static org.junit.Assert.assertEquals;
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

import lt.selmera.chart.android.AndroidChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.events.AbstractEvent;
import lt.selmera.chart.events.ChartEventListener;
import lt.selmera.chart.events.EventObserver;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.SimpleHotSpotMap;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.spc.ControlChart;
import lt.selmera.chart.spc.ControlChartType;

/**
 * The interactive plugins, driven through the chart's own event path: touches through the
 * AndroidChart, and mouse events with buttons and keys (which a touch cannot give) into the
 * chart's component as its AWT bridge hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginsTest {

	/**
	 * These are the AWT extended modifier masks BUTTON1_DOWN_MASK (1 << 10), CTRL_DOWN_MASK (1 <<
	 * 7) and BUTTON3_DOWN_MASK (1 << 12).
	 */
	static final int BUTTON1 = 1024, CTRL = 128, BUTTON3 = 4096;

	static AndroidChart show(lt.selmera.chart.engine.View view, int w, int h) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidChart chart = new AndroidChart(view, activity, true);
		// The hot spot map is set before the first draw, so tests can look up entities as soon as
		// show returns.
		chart.setHotSpotMap(new SimpleHotSpotMap());
		layout(chart, w, h);
		return chart;
	}

	static Bitmap layout(AndroidChart chart, int w, int h) {
		// EXACTLY specs force the measured size to w by h whatever the parent asks. Layout then
		// places the view at the origin, and the draw returns a fresh bitmap.
		chart.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		chart.layout(0, 0, w, h);
		return draw(chart);
	}

	static Bitmap draw(AndroidChart chart) {
		// The bitmap takes its size from the laid-out view. Before layout the width and height are
		// 0, and createBitmap rejects a zero size, so layout must come first.
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		return b;
	}

	/** A finger drag in steps from (x0, y0) to (x1, y1). */
	static void touchDrag(AndroidChart view, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves 20 ms apart, with integer steps. A drag from 100 to 200 moves 10 pixels each
		// time, and the up event follows at 300 ms.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A two-finger event: pointers at (x0, y) and (x1, y). */
	static MotionEvent twoFingers(long t, long at, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// Two pointers, with no meta or button state, a precision of 1 on both axes, and device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(t, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers put down around (cx, cy), spread from 40 to 160 pixels apart, and lifted. */
	static void pinchOut(AndroidChart view, int cx, int cy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
		// Shifting index 1 into the action marks the second pointer as the one going down. Each of
		// the six moves then adds 10 pixels on both sides, so the spread grows from 40 to 40 + 2 ×
		// 60 = 160.
		view.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cx + 20, cy));
		for (int i = 1; i <= 6; i++)
			view.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 20 - 10 * i, cx + 20 + 10 * i, cy));
		// Pointer 1 lifts first, and then ACTION_UP ends the gesture for pointer 0.
		view.dispatchTouchEvent(twoFingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 80, cx + 80, cy));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, cx - 80, cy, 0));
	}

	static void mouse(AndroidChart view, int id, int modifiers, double x, double y) {
		Component c = view.getComponent();
		// The event time is 0, the click count 1, and the event is not a popup trigger.
		// Coordinates are truncated to whole pixels.
		c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, (int) x, (int) y, 1, false));
	}

	/** A mouse drag with the given buttons and keys held. */
	static void mouseDrag(AndroidChart view, int modifiers, double x0, double y0, double x1, double y1) {
		mouse(view, MouseEvent.MOUSE_PRESSED, modifiers, x0, y0);
		for (int i = 1; i <= 5; i++)
			mouse(view, MouseEvent.MOUSE_DRAGGED, modifiers, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		// The release carries no modifiers, since no button is still held.
		mouse(view, MouseEvent.MOUSE_RELEASED, 0, x1, y1);
	}

	static boolean reddish(int c) {
		// This is looser than the red check in the marker tests: green and blue may reach 119.
		return ((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) < 120 && (c & 0xff) < 120;
	}

	/**
	 * This counts every pixel whose colour is not pure white, ignoring alpha. Tests compare counts
	 * before and after a gesture, so the baseline itself does not matter.
	 */
	static int inked(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) & 0xffffff) != 0xffffff)
					n++;
		return n;
	}

	static Chart2D lineChart(MathAxisMapper x, MathAxisMapper y) {
		return lineChart(x, y, new Axis2DX(x), new Axis2DY(y));
	}

	static Chart2D lineChart(MathAxisMapper x, MathAxisMapper y, Axis2DX ax, Axis2DY ay) {
		// The first row holds the keys 1, 2 and 3, and the second their values 2, 8 and 5.
		ChartDataModel model = new ChartDataModel(new Object[][] { { 1.0, 2.0, 3.0 }, { 2.0, 8.0, 5.0 } });
		Chart2D chart = new Chart2D();
		LineSeries line = new LineSeries(model, x, y);
		line.getPaintStyle().setForeground(Color.red);
		chart.setObjects(new ChartObject[] { line });
		chart.setXAxis(ax);
		chart.setYAxis(ay);
		return chart;
	}

	@Test
	public void aDragRotatesA3DChart() {
		Chart3D chart = new Chart3D();
		chart.setObjects(new ChartObject[] { new Pie3DSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } })) });
		chart.addPlugin(new ChartRotator());
		AndroidChart view = show(chart, 300, 300);
		double rotation = chart.getProjector().getRotationAngle(), elevation = chart.getProjector().getElevationAngle();

		touchDrag(view, 100, 150, 200, 150);

		// 0.004 radians a pixel across, none up or down
		assertEquals(rotation + 0.4, chart.getProjector().getRotationAngle(), 0.03);
		assertEquals(elevation, chart.getProjector().getElevationAngle(), 1e-9);
	}

	@Test
	public void aControlDragPullsAPieSliceOut() {
		PieSeries pie = new PieSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } }));
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { pie });
		chart.addPlugin(new PieChartExploder());
		AndroidChart view = show(chart, 300, 300);
		// a point on a slice below the centre; the drag goes on down, away from the centre
		ChartEntity e = view.getHotSpotMap().findEntityAt(new Point2D(150, 210));
		assertTrue("a slice under the pointer: " + e, e instanceof IndexedChartElementEntity);
		int index = ((IndexedChartElementEntity) e).getIndex();

		// A plain button-1 drag leaves PIE_EXPLODE unset, so only the drag with Ctrl held should
		// pull the slice out. It must then lie above 0.05 and no higher than 0.4.
		mouseDrag(view, BUTTON1, 150, 210, 150, 250);
		assertEquals(null, SeriesHelper.getMetaData(pie.getMetaDataModel(), pie.getDataModel(), DataColumnType.PIE_EXPLODE, index));
		mouseDrag(view, BUTTON1 | CTRL, 150, 210, 150, 250);
		double explode = (Double) SeriesHelper.getMetaData(pie.getMetaDataModel(), pie.getDataModel(), DataColumnType.PIE_EXPLODE, index);
		assertTrue("pulled out: " + explode, explode > 0.05 && explode <= 0.4);
	}

	@Test
	public void aSelectionRectangleFindsTheSlicesInsideIt() {
		PieSeries pie = new PieSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } }));
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { pie });
		AndroidChart view = show(chart, 300, 300);
		int slices = 0;
		// findEntitiesInside returns plain Objects, and only the IndexedChartElementEntity ones
		// are counted as slices.
		for (Object e : view.getHotSpotMap().findEntitiesInside(new Rectangle2D(0, 0, 300, 300)))
			if (e instanceof IndexedChartElementEntity)
				slices++;
		assertEquals(2, slices);
		// a small rectangle on a slice holds no whole slice
		assertEquals(0, view.getHotSpotMap().findEntitiesInside(new Rectangle2D(148, 208, 4, 4)).length);
	}

	@Test
	public void aBoxZoomThenARightDragPansTheView() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Chart2D chart = lineChart(x, y);
		chart.addPlugin(new ChartProjectorZoomer());
		AndroidChart view = show(chart, 400, 300);

		// The drag draws a 100 by 100 pixel box on a 400 by 300 view. It is copied so that the pan
		// below cannot change the saved value.
		touchDrag(view, 150, 100, 250, 200);
		lt.selmera.math.geom.Rectangle2D zoomed = new lt.selmera.math.geom.Rectangle2D(chart.getProjector().getViewableArea());
		assertTrue("zoomed in: " + zoomed.width, zoomed.width < 0.6 && zoomed.height < 0.8);

		// A right-button drag 50 pixels to the left moves the viewable area's x to the right. The
		// drag is level, so its width and y stay the same.
		mouseDrag(view, BUTTON3, 200, 150, 150, 150);
		lt.selmera.math.geom.Rectangle2D panned = chart.getProjector().getViewableArea();
		assertTrue("panned right: " + zoomed.x + " -> " + panned.x, panned.x > zoomed.x + 0.01);
		assertEquals(zoomed.width, panned.width, 1e-9);
		assertEquals(zoomed.y, panned.y, 1e-9);
	}

	@Test
	public void aProportionalBoxZoomZoomsEveryVerticalAxis() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10), y2 = new MathAxisMapper(0, 100);
		Chart2D chart = lineChart(x, y);
		// Both vertical mappers are given to the zoomer. Their value ranges differ (0..10 and
		// 0..100), but after the zoom they must share the same fractional view range.
		BoxZoomer zoomer = new BoxZoomer(x, new lt.selmera.chart.mapper.AbstractAxisMapper[] { y, y2 });
		zoomer.setBoxProportionable(true);
		chart.addPlugin(zoomer);
		AndroidChart view = show(chart, 400, 300);

		touchDrag(view, 100, 100, 200, 200);

		assertTrue("zoomed: " + y.getViewRange(), y.getViewRange().getMaximum() - y.getViewRange().getMinimum() < 0.9);
		assertEquals(y.getViewRange().getMinimum(), y2.getViewRange().getMinimum(), 1e-9);
		assertEquals(y.getViewRange().getMaximum(), y2.getViewRange().getMaximum(), 1e-9);
	}

	@Test
	public void resizingTheViewScalesTheAxisFonts() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Axis2DX axis = new Axis2DX(x);
		Chart2D chart = lineChart(x, y, axis, new Axis2DY(y));
		AndroidChart view = show(chart, 400, 300);
		// The baseline font size is read before the resizer is added. Widening the view to 800
		// pixels must double it, and going back to 400 must restore it exactly.
		int label = axis.getTextStyle().getFont(AxisTextPaintTags.LABEL).getSize();
		chart.addPlugin(new ChartResizer());

		layout(view, 800, 300);
		assertEquals(2 * label, axis.getTextStyle().getFont(AxisTextPaintTags.LABEL).getSize());
		layout(view, 400, 300);
		assertEquals(label, axis.getTextStyle().getFont(AxisTextPaintTags.LABEL).getSize());
	}

	@Test
	public void draggingTheMinimumHandleNarrowsTheAxisRange() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Axis2DX ax = new Axis2DX(x);
		Chart2D chart = lineChart(x, y, ax, new Axis2DY(y));
		AxisRangeAdjuster adjuster = new AxisRangeAdjuster(ax);
		chart.addPlugin(adjuster);
		AndroidChart view = show(chart, 400, 300);
		draw(view);
		// The handle's bounds are read straight from the plugin's field after drawing, and a
		// positive width shows it has been laid out.
		lt.selmera.math.geom.Rectangle2D handle = adjuster.minRangeBounds;
		assertTrue("handle laid out", handle.width > 0);

		// The drag starts at the handle's centre and moves it 100 pixels to the right.
		touchDrag(view, (int) (handle.x + handle.width / 2), (int) (handle.y + handle.height / 2),
				(int) (handle.x + handle.width / 2) + 100, (int) (handle.y + handle.height / 2));

		assertTrue("minimum moved up: " + x.getViewRange().getMinimum(), x.getViewRange().getMinimum() > 0.2);
		assertEquals(1, x.getViewRange().getMaximum(), 1e-9); // the view range counts in parts of the whole
	}

	@Test
	public void aRightDragShowsTheValueUnderThePointer() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Axis2DX ax = new Axis2DX(x);
		Axis2DY ay = new Axis2DY(y);
		Chart2D chart = lineChart(x, y, ax, ay);
		chart.addPlugin(new ValueMarkerPainter((LineSeries) chart.getObjects()[0], ax, ay));
		AndroidChart view = show(chart, 400, 300);
		int before = inked(draw(view));

		// The second draw happens while button 3 is still held, so the value marker and its label
		// are on screen when pixels are counted.
		mouse(view, MouseEvent.MOUSE_PRESSED, BUTTON3, 200, 150);
		mouse(view, MouseEvent.MOUSE_DRAGGED, BUTTON3, 210, 150);
		int during = inked(draw(view));
		mouse(view, MouseEvent.MOUSE_RELEASED, 0, 210, 150);

		assertTrue("marker and label drawn: " + before + " " + during, during > before + 30);
	}

	@Test
	public void aTapOnALegendEntrySelectsItAndASecondTapDeselects() {
		Chart2D chart = lineChart(new MathAxisMapper(0, 4), new MathAxisMapper(0, 10));
		((LineSeries) chart.getObjects()[0]).setName("visits");
		// The legend sits to the right of the plot inside the labeled chart, which is why the view
		// is 500 pixels wide.
		LabeledChart labeled = new LabeledChart(chart);
		Legend legend = new Legend(chart);
		labeled.setRightView(legend);
		LegendSelector selector = new LegendSelector(legend);
		chart.addPlugin(selector);
		AndroidChart view = show(labeled, 500, 300);
		// the entry's hit area, right of the plot
		int lx = -1, ly = -1;
		// This scans from the right edge leftwards, in 2-pixel steps down to x = 250, and stops at
		// the first hot spot that is a legend entry.
		for (int px = 499; px >= 250 && lx < 0; px -= 2)
			for (int py = 0; py < 300 && lx < 0; py += 2)
				if (view.getHotSpotMap().findEntityAt(new Point2D(px, py)) instanceof AbstractLegend.LegendEntryEntity) {
					lx = px;
					ly = py;
				}
		assertTrue("legend entry mapped", lx > 0);

		// Pressing the same point twice must first select the entry and then clear the selection.
		mouse(view, MouseEvent.MOUSE_PRESSED, BUTTON1, lx, ly);
		assertTrue(selector.getSelectedEntity() instanceof AbstractLegend.LegendEntryEntity);
		mouse(view, MouseEvent.MOUSE_PRESSED, BUTTON1, lx, ly);
		assertEquals(null, selector.getSelectedEntity());
	}

	@Test
	public void aPauseOverAPointShowsItsHintAsATip() throws Exception {
		ChartDataModel data = new ChartDataModel();
		for (int i = 0; i < 10; i++)
			data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { "s" + i, java.util.Arrays.asList((Object) (5.0 + i % 3), 6.0 + i % 2, 4.0) });
		ControlChart chart = new ControlChart(data, ControlChartType.X); // it adds its ToolTipManager
		AndroidChart view = show(chart, 400, 300);
		Point2D point = null;
		// This looks for the first hot spot, on a 2-pixel grid, whose entity has a description.
		// That is the text the tip shows.
		for (int x = 0; x < 400 && point == null; x += 2)
			for (int y = 0; y < 300 && point == null; y += 2) {
				ChartEntity e = view.getHotSpotMap().findEntityAt(new Point2D(x, y));
				if (e != null && e.getDescription() != null)
					point = new Point2D(x, y);
			}
		int before = inked(draw(view));

		// A move with no buttons held starts the tip's delay.
		mouse(view, MouseEvent.MOUSE_MOVED, 0, point.x, point.y);
		// the tip's thread shows it after the popup delay (300 ms)
		for (int i = 0; i < 100 && inked(draw(view)) <= before + 100; i++)
			Thread.sleep(100);

		assertTrue("tip drawn", inked(draw(view)) > before + 100);
	}

	@Test
	public void aPinchOutZoomsA2DChartIntoItsAxesAndA3DChartCloser() {
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Chart2D chart = lineChart(x, y);
		chart.addPlugin(new TouchZoomer(x, y, null, false));
		AndroidChart view = show(chart, 400, 300);

		pinchOut(view, 200, 150);

		// the fingers end four times as far apart: a quarter of each range, about the pinch centre
		double w = x.getViewRange().getMaximum().doubleValue() - x.getViewRange().getMinimum().doubleValue();
		double h = y.getViewRange().getMaximum().doubleValue() - y.getViewRange().getMinimum().doubleValue();
		assertEquals(0.25, w, 0.03);
		assertEquals(0.25, h, 0.03);
		assertEquals(0.5, x.getViewRange().getMinimum().doubleValue() + w / 2, 0.05);

		Chart3D chart3D = new Chart3D();
		chart3D.setObjects(new ChartObject[] { new Pie3DSeries(new ChartDataModel(new Object[][] { { "a", "b" }, { 1.0, 3.0 } })) });
		chart3D.addPlugin(new ChartZoomer());
		AndroidChart view3D = show(chart3D, 300, 300);
		// The scale is read before the pinch as the baseline for the 1.6 times check.
		double scale = chart3D.getProjector().getViewScaleX();

		pinchOut(view3D, 150, 150);

		// 0.005 a pixel of spread: 120 pixels give 1.6 times
		assertEquals(1.6 * scale, chart3D.getProjector().getViewScaleX(), 0.05 * scale);
	}

	@Test
	public void aListenerThatRemovesItselfLetsTheNextOneHearTheEvent() {
		final EventObserver observer = new EventObserver();
		final int[] heard = { 0 };
		observer.addListener(new ChartEventListener() {
			public void fireEvent(AbstractEvent event) {
				// The listener removes itself while the event is being dispatched, and the second
				// listener must still hear that same event, exactly once.
				observer.removeListener(this);
			}
		});
		// A one-element array is used so the lambda can change the count; a captured local must be
		// effectively final.
		observer.addListener(event -> heard[0]++);
		observer.fireEvent(new AbstractEvent() {
		});
		assertEquals(1, heard[0]);
	}
}
