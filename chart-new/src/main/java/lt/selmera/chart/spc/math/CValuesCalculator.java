/*
 * Computes c-chart lines from a data model. counts extracts one number per row, center averages
 * those numbers, and halfWidth takes three standard deviations from that mean, since a Poisson
 * count's variance equals its mean. Each public getter validates the model first. The overloads
 * that take a result model clear it before filling, so it ends up holding only the new line. The
 * centre and both limits are one value repeated on every key.
 */
package lt.selmera.chart.spc.math;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * c-chart: the number of defects per sample (each row's value, or the first of its list).
 * Centre c-bar, limits c-bar +/- 3 sqrt(c-bar), the lower one no less than 0.
 */
public class CValuesCalculator extends ControlValuesCalculator {

	protected double[] counts(ChartDataModel model) throws DataFormatException {
		double[] c = new double[model.getPointCount()];
		for (int i = 0; i < c.length; i++)
			c[i] = getColumn(0, model.getValueAt(DataColumnType.VALUE, i));
		return c;
	}

	/**
	 * Plain mean of the per-row counts; for example, counts 2, 5 and 5 give 4.
	 */
	protected double center(ChartDataModel model) throws DataFormatException {
		double sum = 0;
		double[] c = counts(model);
		for (double v : c)
			sum += v;
		return sum / c.length;
	}

	/**
	 * Example: a c-bar of 4 gives 3 * 2 = 6, so the UCL is 10 and the LCL is max(0, -2) = 0.
	 */
	protected double halfWidth(ChartDataModel model) throws DataFormatException {
		return 3 * Math.sqrt(center(model));
	}

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		validateDataModel("c-chart ", model, 1, 1, 1, null);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fill(counts(model), model);
	}

	@Override
	public void getChartLine(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double[] c = counts(model);
		// The counts are computed before clearing, so if counts throws, result keeps its old
		// content.
		result.removeAll();
		fill(c, model, result);
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(center(model), model);
	}

	@Override
	public void getCenter(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double v = center(model);
		result.removeAll();
		fillConstant(v, model, result);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(Math.max(0, center(model) - halfWidth(model)), model);
	}

	@Override
	public void getLCL(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		// The clamp keeps the lower limit at zero or above, because a defect count cannot be
		// negative.
		double v = Math.max(0, center(model) - halfWidth(model));
		result.removeAll();
		fillConstant(v, model, result);
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(center(model) + halfWidth(model), model);
	}

	@Override
	public void getUCL(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double v = center(model) + halfWidth(model);
		result.removeAll();
		fillConstant(v, model, result);
	}
}
