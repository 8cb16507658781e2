/*
 * Checks the SPC calculators' centre lines and control limits against hand-worked formulas.
 * subgroups builds a model whose points are keyed s0, s1 and so on, each VALUE being a list of one
 * subgroup's readings. first reads point 0 of whatever model a calculator returns. The tests cover
 * X-bar, c, np and p limits, histogram binning, the scatter trend, pooled sigma, parsing text with
 * a decimal comma, and an np count above its sample size.
 */
package lt.selmera.chart.spc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.math.BinCenter;
import lt.selmera.chart.spc.math.CValuesCalculator;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.HistogramValuesCalculator;
import lt.selmera.chart.spc.math.NPValuesCalculator;
import lt.selmera.chart.spc.math.PValuesCalculator;
import lt.selmera.chart.spc.math.ScatterValuesCalculator;
import lt.selmera.chart.spc.math.SigmaValuesCalculator;
import lt.selmera.chart.spc.math.XBarValuesCalculator;
import lt.selmera.math.Statistics;

public class ControlLimitsTest {

	/**
	 * Each row becomes one point whose VALUE is the row wrapped by Arrays.asList, so null readings
	 * stay in place.
	 */
	static ChartDataModel subgroups(Object[]... rows) {
		ChartDataModel m = new ChartDataModel();
		for (int i = 0; i < rows.length; i++)
			m.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { "s" + i, Arrays.asList(rows[i]) });
		return m;
	}

	/**
	 * Calculators return their lines as models, and the expected values are compared at point 0
	 * only.
	 */
	static double first(ChartDataModel m) {
		return ((Number) m.getValueAt(DataColumnType.VALUE, 0)).doubleValue();
	}

	@Test
	public void xBarLimitsAreThreeSigmaFromTheRanges() throws Exception {
		ChartDataModel data = subgroups(new Object[] { 1.0, 3.0 }, new Object[] { 2.0, 4.0 }, new Object[] { 3.0, 5.0 });
		XBarValuesCalculator calc = new XBarValuesCalculator();
		// The subgroup means 2, 3 and 4 average to 3.
		assertEquals(3.0, first(calc.getCenter(data)), 1e-9);
		// R-bar 2, d2(2) = 1.128: sigma 1.773, UCL = 3 + 3 * 1.773 / sqrt(2)
		assertEquals(3 + 3 * (2 / 1.128) / Math.sqrt(2), first(calc.getUCL(data)), 1e-6);
		assertEquals(3 - 3 * (2 / 1.128) / Math.sqrt(2), first(calc.getLCL(data)), 1e-6);
		// The chart line has one point per subgroup.
		assertEquals(3, calc.getChartLine(data).getPointCount());
	}

	@Test
	public void attributeChartsUsePoissonAndBinomialLimits() throws Exception {
		ChartDataModel counts = subgroups(new Object[] { 2.0 }, new Object[] { 4.0 }, new Object[] { 6.0 });
		CValuesCalculator c = new CValuesCalculator();
		// c-bar is (2 + 4 + 6) / 3 = 4, so UCL = 4 + 3 * 2 = 10, and LCL = 4 - 6 = -2 comes back
		// as 0.
		assertEquals(4.0, first(c.getCenter(counts)), 1e-9);
		assertEquals(10.0, first(c.getUCL(counts)), 1e-9);
		assertEquals(0.0, first(c.getLCL(counts)), 1e-9);

		// The sample size is 10 for every subgroup, so np-bar 4 gives p-bar 0.4.
		NPValuesCalculator np = new NPValuesCalculator(10);
		// p-bar 0.4: UCL = 4 + 3 sqrt(4 * 0.6)
		assertEquals(4 + 3 * Math.sqrt(2.4), first(np.getUCL(counts)), 1e-9);

		// Each subgroup is read here as (sample size, count): 30 counted in 400 gives p-bar 0.075,
		// the UCL uses n = 100, and the first plotted point is 5 / 100 = 0.05.
		ChartDataModel samples = subgroups(new Object[] { 100.0, 5.0 }, new Object[] { 100.0, 10.0 },
				new Object[] { 200.0, 15.0 });
		PValuesCalculator p = new PValuesCalculator();
		assertEquals(0.075, first(p.getCenter(samples)), 1e-9);
		assertEquals(0.075 + 3 * Math.sqrt(0.075 * 0.925 / 100), first(p.getUCL(samples)), 1e-9);
		assertEquals(0.05, first(p.getChartLine(samples)), 1e-9);
	}

	@Test
	public void histogramBinWidthIsOneBinAndTheCurveAreaCountTimesWidth() throws Exception {
		// 0 to 10 in 4 bins of 2.5; the normal curve is scaled by 3 values * 2.5
		ChartDataInfo info = new HistogramValuesCalculator().getDataModel(
				subgroups(new Object[] { 0.0, 10.0 }, new Object[] { 5.0 }), new ArrayList<BinCenter>(), 4,
				new ChartDataModel());
		assertEquals(2.5, info.getBinWidth(), 1e-9);
		assertEquals(7.5, info.getArea(), 1e-9);
	}

	@Test
	public void scatterPairsXAndYByIndexSkippingNulls() throws Exception {
		// pairs (1, 2) and (3, 6): the null x drops its pair instead of shifting the y values
		ChartDataModel data = subgroups(new Object[] { 1.0, null, 3.0 }, new Object[] { 2.0, 5.0, 6.0 });
		// The fitted line through (1, 2) and (3, 6) has slope 2, and the expected text writes a
		// zero intercept as "+ 0".
		assertEquals("y = 2x + 0", new ScatterValuesCalculator().getTrendEquation(data));
	}

	@Test
	public void sigmaChartPoolsTheDeviationsOfUnequalSubgroups() throws Exception {
		// s = sqrt(2) (n = 2) and 2 (n = 3), pooled with the g and h weights; S-bar = c4(3) * sigma
		ChartDataModel data = subgroups(new Object[] { 1.0, 3.0 }, new Object[] { 2.0, 4.0, 6.0 });
		double sigma = (2.196 * Math.sqrt(2) + 4.130 * 2) / (1.752 + 3.660);
		assertEquals(Statistics.c4(3) * sigma, first(new SigmaValuesCalculator().getCenter(data)), 1e-9);
	}

	@Test
	public void textValuesWithADecimalCommaReadAsDecimals() throws Exception {
		// "1,5" and "2,5" read as 1.5 and 2.5, while in "1,000.5" the comma before a point groups
		// thousands, giving 1000.5; the mean is 1004.5 / 3.
		ChartDataModel counts = subgroups(new Object[] { "1,5" }, new Object[] { "2,5" }, new Object[] { "1,000.5" });
		assertEquals((1.5 + 2.5 + 1000.5) / 3, first(new CValuesCalculator().getCenter(counts)), 1e-9);
	}

	@Test(expected = DataFormatException.class)
	public void npChartRejectsCountsAboveTheSampleSize() throws Exception {
		// A count of 5 in a sample of 3 is expected to throw DataFormatException as soon as the
		// centre is asked for.
		new NPValuesCalculator(3).getCenter(subgroups(new Object[] { 5.0 }));
	}
}
