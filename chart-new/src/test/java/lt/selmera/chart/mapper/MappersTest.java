package lt.selmera.chart.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class MappersTest {

	@Test
	public void mathLogDateAndLabelMappersPlaceValuesOnTheAxis() {
		MathAxisMapper math = new MathAxisMapper(0, 10);
		assertEquals(0.5, math.map(5.0), 1e-9);
		assertEquals(5.0, ((Number) math.mapBack(0.5)).doubleValue(), 1e-9);

		LogAxisMapper log = new LogAxisMapper(1, 1000);
		assertEquals(1.0 / 3, log.map(10.0), 1e-6);

		Date d0 = new Date(0), d1 = new Date(86400000L * 10);
		DateAxisMapper dates = new DateAxisMapper(d0, d1);
		assertEquals(0.5, dates.map(new Date(86400000L * 5)), 1e-6);

		LabelAxisMapper labels = new LabelAxisMapper(new Object[] { "A", "B", "C", "D" });
		double a = labels.map("A"), b = labels.map("B"), d = labels.map("D");
		assertTrue(a < b && b < d && a > 0 && d < 1);
		assertEquals(b - a, (d - a) / 3, 1e-9);
	}

	@Test
	public void zoomingTheViewRangeRemapsValues() {
		MathAxisMapper math = new MathAxisMapper(0, 10);
		math.getViewRange().setRange(0.5, 1.0);
		assertEquals(0.0, math.map(5.0), 1e-9);
		assertEquals(1.0, math.map(10.0), 1e-9);
	}
}
