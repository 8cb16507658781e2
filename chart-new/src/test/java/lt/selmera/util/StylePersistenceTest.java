/*
 * Round-trips chart styles three ways: StyleWriter to StyleLoader between two AndroidChart
 * instances, Java serialization of a Stylesheet, and a Style and its sub-style reading colours
 * from a parent stylesheet. chart(Activity) rebuilds the same one-series bar chart on each call
 * and stores that series in the static bars field, so after a second call bars points at the
 * newest chart's series.
 */
package lt.selmera.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.AndroidChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StylePersistenceTest {

	/**
	 * Every chart call overwrites this field; tests read it right after building the chart they
	 * check.
	 */
	static BarSeries bars;

	static AndroidChart chart(Activity a) {
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B" });
		MathAxisMapper y = new MathAxisMapper(0, 10);
		bars = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B" }, { 2.0, 8.0 } }), x, y);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { bars });
		return new AndroidChart(chart, a, false);
	}

	@Test
	public void savedStyleLoadsIntoAFreshChart() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidChart first = chart(a);
		bars.getPaintStyle().setBackground(new Color(12, 34, 56));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StyleWriter().saveStyles(out, first);

		AndroidChart second = chart(a);
		// At this point bars holds the second chart's series, so the assertion proves the saved
		// colour reached the fresh chart and was not merely left on the first.
		new StyleLoader().loadStyles(new ByteArrayInputStream(out.toByteArray()), second, new Stack<EditStyleAction>());
		assertEquals(new Color(12, 34, 56), bars.getPaintStyle().getBackground());
	}

	@Test
	public void aSerializedStylesheetKeepsItsColors() throws Exception {
		Stylesheet sheet = new Stylesheet();
		sheet.setPaint(Color.red, "bars");
		sheet.setForeground(".", Color.blue);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This is a real ObjectOutputStream round trip, so it passes only if the Stylesheet and
		// the colours it holds can be serialized.
		new ObjectOutputStream(out).writeObject(sheet);
		Stylesheet read = (Stylesheet) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertEquals(Color.red, read.getPaint("bars"));
		assertEquals(Color.blue, read.getForeground("."));
	}

	@Test
	public void subStyleFollowsItsParentAndIsDisposedAlone() {
		Stylesheet sheet = new Stylesheet();
		sheet.setForeground(".", Color.red);
		Style chart = new Style();
		Style sub = chart.getSubStyle("bars");
		// The sub-style was taken before the stylesheet was attached, yet it reads red, so it
		// resolves its colour through its parent when read.
		chart.setParentStylesheet(sheet);
		assertEquals(Color.red, sub.getForeground());

		// Changing the sheet afterwards shows that both styles read the current value rather than
		// a cached red.
		sheet.setForeground(".", Color.blue);
		assertEquals(Color.blue, chart.getForeground());
		assertEquals(Color.blue, sub.getForeground());

		// Disposing the sub-style must leave the parent style's own lookup working.
		sub.dispose();
		assertEquals(Color.blue, chart.getForeground());
	}
}
