/*
 * Draws markers on a chart into a bitmap through the shared draw helper, then samples pixels
 * around the screen point that at() computes. at() maps values through the given mappers and then
 * through the chart's projector. Most checks count pixels of a colour inside a window or compare
 * single pixels, so the window sizes and thresholds are tied to the 400 by 300 bitmap. Two tests
 * draw nothing: one checks the default date pattern of a label formatter, and one checks that a
 * radar series gives its marker one constraint for each point.
 */
package lt.selmera.chart.marker;

import static lt.selmera.chart.android.AndroidChartTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.RadarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Point2D;

/**
 * Markers on series points, a marker line and range, a text marker and the no-data strip of a bar
 * series, drawn on one chart and looked for at the places their values give; labels laid out by a
 * marker painter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkersTest {

	/**
	 * The red channel must be above 200 while green and blue stay below 100. This range, rather
	 * than an exact value, lets blended edge pixels of a red shape still count.
	 */
	static boolean red(int c) {
		return ((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) < 100 && (c & 0xff) < 100;
	}

	@Test
	public void markersLinesRangesAndTheNoDataStripDrawWhereTheirValuesPutThem() {
		MathAxisMapper x = new MathAxisMapper(0, 12), y = new MathAxisMapper(0, 10);
		// The order matters: the checks below treat indexes 0 to 4 as symmetric shapes and 5 and 6
		// as boxed labels.
		AbstractMarker[] markers = { new DotMarker(), new SquareMarker(), new DiamondMarker(), new CrossMarker(), new StarMarker(),
				new LabeledMarker(new DotMarker(), new MetaDataModel()), new BaloonLabelMarker() };
		List<ChartObject> objects = new ArrayList<>();
		VerticalMarkerRange range = new VerticalMarkerRange(new Axis2DX(x));
		range.setRange(2.0, 3.0);
		range.style.setBackground(Color.green);
		objects.add(range);
		// marker i on a series of its own with the one point (i + 1, i + 1), labelled and hinted
		for (int i = 0; i < markers.length; i++) {
			ChartDataModel data = new ChartDataModel();
			data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.LABEL, DataColumnType.HINT },
					new Object[] { i + 1.0, i + 1.0, "L" + i, "H" + i });
			LineSeries series = new LineSeries(data, x, y);
			// Background and foreground are both red, so whichever part a marker fills or outlines
			// shows up as red.
			markers[i].style.setBackground(Color.red);
			markers[i].style.setForeground(Color.red);
			series.addMarker(markers[i]);
			objects.add(series);
		}
		HorizontalMarkerLine line = new HorizontalMarkerLine(new Axis2DY(y));
		line.setLevel(8.0);
		objects.add(line);
		TextMarker text = new TextMarker("Hi", new Axis2DX(x), new Axis2DY(y));
		text.setPosition(6.0, 2.0);
		objects.add(text);
		// the point at key 10 has no value: a no-data strip across the plot
		BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] { { 10.0, 11.0 }, { null, 3.0 } }), x, y);
		// With this flag set, the missing value at key 10 is drawn as a strip rather than skipped.
		bars.setShowNullValues(true);
		objects.add(bars);
		Chart2D chart = new Chart2D();
		chart.setObjects(objects.toArray(new ChartObject[0]));
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		Bitmap b = draw(chart, 400, 300);

		// the symmetric markers: red centred on their point
		for (int i = 0; i < 5; i++) {
			// This takes the centroid of the red pixels in a 17 by 17 window. More than 8 hits,
			// and a centroid within 1.5 pixels of the point, show the marker is drawn and centred.
			Point2D p = at(chart, x, y, i + 1, i + 1);
			double sx = 0, sy = 0;
			int n = 0;
			for (int py = (int) p.y - 8; py <= p.y + 8; py++)
				for (int px = (int) p.x - 8; px <= p.x + 8; px++)
					if (red(b.getPixel(px, py))) {
						sx += px;
						sy += py;
						n++;
					}
			assertTrue(markers[i].getClass().getSimpleName() + " drawn", n > 8);
			assertEquals(markers[i].getClass().getSimpleName(), p.x, sx / n, 1.5);
			assertEquals(markers[i].getClass().getSimpleName(), p.y, sy / n, 1.5);
		}
		// the label and the balloon: a red box just above their point
		for (int i = 5; i < 7; i++) {
			Point2D p = at(chart, x, y, i + 1, i + 1);
			int n = 0;
			// The window is 41 pixels wide and runs from 40 to 5 pixels above the point, so it
			// leaves out the dot that LabeledMarker draws at the point itself.
			for (int py = (int) p.y - 40; py < p.y - 4; py++)
				for (int px = (int) p.x - 20; px <= p.x + 20; px++)
					if (red(b.getPixel(px, py)))
						n++;
			assertTrue(markers[i].getClass().getSimpleName() + " box drawn: " + n, n > 60);
		}
		// the marker line at 8 (red by default), the range from 2 to 3 green
		Point2D onLine = at(chart, x, y, 4.5, 8);
		assertTrue(red(b.getPixel((int) onLine.x, (int) onLine.y)) || red(b.getPixel((int) onLine.x, (int) onLine.y + 1)));
		// An exact 0xff00ff00 is opaque pure green. Key 2.5 lies inside the 2..3 range, while 1.5
		// and 3.5 lie outside it.
		assertEquals(0xff00ff00, pixel(b, at(chart, x, y, 2.5, 6)));
		assertTrue(pixel(b, at(chart, x, y, 1.5, 6)) != 0xff00ff00 && pixel(b, at(chart, x, y, 3.5, 6)) != 0xff00ff00);
		// the text marker's letters around (6, 2)
		Point2D t = at(chart, x, y, 6, 2);
		int dark = 0;
		for (int py = (int) t.y - 8; py <= t.y + 8; py++)
			for (int px = (int) t.x - 10; px <= t.x + 10; px++)
				if ((b.getPixel(px, py) & 0xff) < 100)
					dark++;
		assertTrue("text drawn: " + dark, dark > 10);
		// the no-data strip (light grey) over the whole height at key 10, none left of it
		assertEquals(0xffc0c0c0, pixel(b, at(chart, x, y, 10, 9.5)));
		assertEquals(0xffc0c0c0, pixel(b, at(chart, x, y, 10, 6)));
		// Key 8 at height 6 lies outside the range, the markers and the strip, so only the white
		// background shows there.
		assertEquals(0xffffffff, pixel(b, at(chart, x, y, 8, 6)));
	}

	@Test
	public void aMarkerPainterLaysOutEachPointsLabelAndBalloonBesideIt() {
		MathAxisMapper x = new MathAxisMapper(0, 8), y = new MathAxisMapper(0, 8);
		double[][] points = { { 1, 2 }, { 4, 6 }, { 6, 3 } };
		ChartDataModel data = new ChartDataModel();
		for (int i = 0; i < points.length; i++)
			data.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.LABEL, DataColumnType.HINT },
					new Object[] { points[i][0], points[i][1], "Label" + i, "Hint" + i });
		LineSeries series = new LineSeries(data, x, y);
		series.getPaintStyle().setForeground(Color.black);
		LabeledMarker label = new LabeledMarker(new DotMarker(), new MetaDataModel());
		label.style.setBackground(Color.yellow);
		series.addMarker(label);
		BaloonLabelMarker balloon = new BaloonLabelMarker();
		balloon.style.setBackground(Color.red);
		// The balloon is added with BOTTOM alignment and the label with the default, so the
		// layouter has to place two boxes for each point.
		series.addMarker(balloon, Alignment.BOTTOM);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { series });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		// The painter draws the labels of the series registered with it, and the automatic
		// layouter picks where each label goes.
		MarkerPainter painter = new MarkerPainter();
		painter.addMarkerDecorableSeries(series);
		SimpleLabelLayouter layouter = new SimpleLabelLayouter();
		layouter.setLayoutType(LabelLayouts.AUTOMATIC);
		painter.setLabelLayouter(layouter);
		chart.addPlugin(painter);
		Bitmap b = draw(chart, 400, 300);

		// each point's yellow label and red balloon within 60 pixels across and 45 up or down
		for (double[] point : points) {
			Point2D p = at(chart, x, y, point[0], point[1]);
			int yellow = 0, red = 0;
			for (int py = (int) p.y - 45; py <= p.y + 45; py++)
				for (int px = (int) p.x - 60; px <= p.x + 60; px++) {
					int c = b.getPixel(px, py);
					// Yellow must match opaque 0xffffff00 exactly, while red uses the looser red()
					// test.
					yellow += c == 0xffffff00 ? 1 : 0;
					red += red(c) ? 1 : 0;
				}
			assertTrue("label beside " + point[0] + ": " + yellow, yellow > 60);
			assertTrue("balloon beside " + point[0] + ": " + red, red > 60);
		}
	}

	@Test
	public void aLabelFormattersDefaultDatePatternTellsAfternoonFromMorning() {
		LabelFormatter formatter = new LabelFormatter(new ChartDataModel(new Object[][] { { 1.0 }, { 2.0 } }));
		// GregorianCalendar months count from 0, so 2 is March. The expected text shows hour 15 in
		// 24-hour form.
		assertEquals("2024.03.05 15.30", formatter.format(new GregorianCalendar(2024, 2, 5, 15, 30).getTime(), 0));
	}

	@Test
	public void aRadarSeriesPlacesAMarkerOnEachOfItsPoints() {
		RadarMapper mapper = new RadarMapper(new MathAxisMapper(0, 10));
		mapper.setAxisCount(5);
		// One row of five values matches the five axes, so the first marker's constraint list must
		// hold five entries.
		RadarSeries radar = new RadarSeries(mapper, new ChartDataModel(new Object[][] { { 8.0, 5.0, 9.0, 3.0, 6.0 } }));
		radar.addMarker(new DotMarker());
		assertEquals(5, radar.getMarkerConstraints().get(0).size());
	}

	@Test
	public void aBoxMarkerWithoutADomainAxisSpansTheWholeWidth() {
		MathAxisMapper x = new MathAxisMapper(0, 10), y = new MathAxisMapper(0, 10);
		// With no domain axis, the box runs across the whole plot between y values 2 and 4. The
		// chart has no axes set, so at() relies on fresh 0..10 mappers for its screen points.
		BoxMarker box = new BoxMarker(null, new Axis2DY(y));
		box.setBounds("any", 2.0, "any", 4.0);
		box.style.setBackground(Color.red);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { box });
		Bitmap b = draw(chart, 400, 300);
		// Both ends of the plot at height 3 are red, while a point at height 6 above the box stays
		// white.
		assertTrue(red(pixel(b, at(chart, x, y, 0.5, 3))) && red(pixel(b, at(chart, x, y, 9.5, 3))));
		assertEquals(0xffffffff, pixel(b, at(chart, x, y, 5, 6)));
	}

	static Point2D at(Chart2D chart, MathAxisMapper x, MathAxisMapper y, double vx, double vy) {
		// The values become axis fractions through the mappers, then the projector turns them into
		// screen pixels in place, using p as both source and target.
		Point2D p = new Point2D(x.map(vx), y.map(vy));
		chart.getProjector().project(p, p);
		return p;
	}

	static int pixel(Bitmap b, Point2D p) {
		// This rounds to the nearest pixel, while the scanning loops above truncate.
		return b.getPixel((int) Math.round(p.x), (int) Math.round(p.y));
	}
}
