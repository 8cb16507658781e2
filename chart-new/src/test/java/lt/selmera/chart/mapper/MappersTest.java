/*
 * Tests for the axis mappers, each built over a value range and checked for where values land on
 * the 0..1 axis and how a position maps back. A narrowed view range, given as a fraction of the
 * whole, changes where values land. Date-list, colour and radar mappers are checked the same way.
 * The colour mapper takes its colours from a numeric mapper's whole value range.
 */
package lt.selmera.chart.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Date;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.PolarPoint;

import org.junit.Test;

public class MappersTest {

	@Test
	public void mathLogDateAndLabelMappersPlaceValuesOnTheAxis() {
		// 5 lies halfway along 0..10, so it maps to 0.5. mapBack returns an Object, so the result
		// is cast to Number before comparing.
		MathAxisMapper math = new MathAxisMapper(0, 10);
		assertEquals(0.5, math.map(5.0), 1e-9);
		assertEquals(5.0, ((Number) math.mapBack(0.5)).doubleValue(), 1e-9);

		LogAxisMapper log = new LogAxisMapper(1, 1000);
		// On a log scale, log10(10) = 1 out of log10(1000) - log10(1) = 3 gives one third.
		assertEquals(1.0 / 3, log.map(10.0), 1e-6);

		// 86400000 ms is one day, so day 5 of a ten-day range lands at 0.5.
		Date d0 = new Date(0), d1 = new Date(86400000L * 10);
		DateAxisMapper dates = new DateAxisMapper(d0, d1);
		assertEquals(0.5, dates.map(new Date(86400000L * 5)), 1e-6);

		LabelAxisMapper labels = new LabelAxisMapper(new Object[] { "A", "B", "C", "D" });
		double a = labels.map("A"), b = labels.map("B"), d = labels.map("D");
		assertTrue(a < b && b < d && a > 0 && d < 1);
		// The gap from A to B must be one third of the gap from A to D, so the labels are evenly
		// spaced.
		assertEquals(b - a, (d - a) / 3, 1e-9);
	}

	@Test
	public void zoomingTheViewRangeRemapsValues() {
		MathAxisMapper math = new MathAxisMapper(0, 10);
		// Showing the upper half, 0.5..1, puts 5 (fraction 0.5) at (0.5 - 0.5) / (1 - 0.5) = 0 and
		// 10 at 1.
		math.getViewRange().setRange(0.5, 1.0);
		assertEquals(0.0, math.map(5.0), 1e-9);
		assertEquals(1.0, math.map(10.0), 1e-9);
	}

	@Test
	public void dateListColourAndRadarMappersMapTheirValues() {
		// four dates a day, a month and a year apart lie evenly, each in the middle of its slot
		Date[] dates = { new Date(0), new Date(86400000L), new Date(86400000L * 31), new Date(86400000L * 365) };
		DateListAxisMapper list = new DateListAxisMapper(dates);
		// Four slots of width 0.25 put the first date's centre at 0.125 and the third's at 0.625,
		// whatever the time gaps between them.
		assertEquals(0.125, list.map(dates[0]), 1e-9);
		assertEquals(0.625, list.map(dates[2]), 1e-9);
		// a position maps back to the date of its slot
		assertEquals(dates[0], list.mapBack(0.2));
		assertEquals(dates[1], list.mapBack(0.3));
		assertEquals(dates[3], list.mapBack(1.0));
		// showing the second and third dates spreads them over the axis
		list.setVisibleRange(dates[1], dates[2]);
		assertEquals(0.125, list.map(dates[1]), 1e-9);
		assertEquals(0.875, list.map(dates[2]), 1e-9);
		// 0.7 lies on the third date's side of the axis, whose position is now 0.875 against the
		// second's 0.125.
		assertEquals(dates[2], list.mapBack(0.7));

		// colours run from the first to the last over the values' range, zoomed or not
		ColorMapper colours = new ColorMapper(DataColumnType.VALUE);
		MathAxisMapper values = new MathAxisMapper(0, 10);
		colours.setMapper(values);
		colours.setColors(Color.red, Color.blue);
		assertEquals(Color.red.getRGB(), colours.getColor(0.0).getRGB());
		assertEquals(Color.blue.getRGB(), colours.getColor(10.0).getRGB());
		// The view now puts 5 at axis position 0, but its colour is still taken from its place
		// halfway along 0..10.
		values.getViewRange().setRange(0.5, 1.0);
		assertEquals(Color.green.getRGB(), colours.getColor(5.0).getRGB());
		// 5 is halfway, so it picks the middle of the three palette entries.
		colours.setColorPalette(new Color[] { Color.black, Color.gray, Color.white });
		assertEquals(Color.gray, colours.getColor(5.0));

		// radar: the value gives the radius (0.4 at the maximum), the axis index the angle
		RadarMapper radar = new RadarMapper(new MathAxisMapper(0, 10));
		radar.setAxisCount(4);
		// With 4 axes, axis index 1 sits at 2π/4 = π/2. The value 5 is half the maximum, so the
		// radius is 0.4 / 2 = 0.2.
		PolarPoint p = radar.mapAxis(1, 5.0);
		assertEquals(Math.PI / 2, p.getAngle(), 1e-9);
		assertEquals(0.2, p.getRadius(), 1e-9);
		assertEquals(7.5, ((Number) radar.mapBack(radar.map(7.5))).doubleValue(), 1e-9);
	}

	@Test
	public void showingTheFirstTwoOfFiveDatesKeepsBothInView() {
		Date[] dates = new Date[5];
		for (int i = 0; i < dates.length; i++)
			dates[i] = new Date(86400000L * i);
		DateListAxisMapper list = new DateListAxisMapper(dates);
		list.setVisibleRange(dates[0], dates[1]);
		assertEquals(0.25, list.map(dates[0]), 1e-9);
		assertEquals(0.75, list.map(dates[1]), 1e-9);
	}

	@Test
	public void aDateListFormatsAKeyBeforeAnyFormatIsSet() {
		Date[] dates = { new Date(0), new Date(86400000L) };
		// With no format set, formatKey gives the same text as the platform's default DateFormat
		// instance.
		assertEquals(DateFormat.getInstance().format(dates[1]), new DateListAxisMapper(dates).formatKey(dates[1]));
	}

	@Test
	public void aLogValueBeyondTheRangeWidensTheViewToIt() {
		LogAxisMapper log = new LogAxisMapper(1, 100);
		// 1000 lies past the maximum of 100, so updateRange widens the range until 1000 maps to
		// the top of the axis.
		log.updateRange(1000);
		assertEquals(1.0, log.map(1000.0), 1e-6);
	}
}
