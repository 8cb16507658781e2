/*
 * Computes p-chart lines from a model whose VALUE cell per row is a list holding the sample size
 * and then the defective count. Each public getter first validates the model, then builds one
 * value per row (fraction, pooled centre or limit), and either returns a new filled model or
 * clears and refills the given result.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * p-chart: the fraction defective of samples of varying size; each row's list holds the sample
 * size and the defective count. Centre p-bar (all defectives over all items); the limits
 * p-bar +/- 3 sqrt(p-bar(1 - p-bar)/n) change with each row's size, the lower one no less than 0.
 */
public class PValuesCalculator extends ControlValuesCalculator {

	/**
	 * Element 0 of the row list is the sample size; defective reads element 1.
	 */
	private double size(ChartDataModel model, int i) throws DataFormatException {
		return getDouble(row(model, i).get(0));
	}

	private double defective(ChartDataModel model, int i) throws DataFormatException {
		return getDouble(row(model, i).get(1));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> row(ChartDataModel model, int i) {
		return (List<Object>) model.getValueAt(DataColumnType.VALUE, i);
	}

	/**
	 * Pools every row's items and defectives rather than averaging per-row fractions: rows (100,
	 * 5) and (50, 10) give 15/150 = 0.1, not the mean fraction 0.125.
	 */
	private double pBar(ChartDataModel model) throws DataFormatException {
		double n = 0, d = 0;
		for (int i = 0; i < model.getPointCount(); i++) {
			n += size(model, i);
			d += defective(model, i);
		}
		return d / n;
	}

	/**
	 * sign picks the limit: +1 gives the UCL, -1 the LCL clamped at 0. With p-bar 0.1 and n 100
	 * the half width is 3*sqrt(0.09/100) = 0.09, so UCL 0.19 and LCL 0.01. With n 25 it is 0.18,
	 * and the LCL clamps to 0.
	 */
	private double[] limits(ChartDataModel model, int sign) throws DataFormatException {
		double p = pBar(model);
		double[] v = new double[model.getPointCount()];
		for (int i = 0; i < v.length; i++) {
			v[i] = p + sign * 3 * Math.sqrt(p * (1 - p) / size(model, i));
			if (sign < 0)
				v[i] = Math.max(0, v[i]);
		}
		return v;
	}

	private double[] fractions(ChartDataModel model) throws DataFormatException {
		double[] v = new double[model.getPointCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = defective(model, i) / size(model, i);
		return v;
	}

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		validateDataModel("p-chart ", model, 2, 2, 1, null);
		for (int i = 0; i < model.getPointCount(); i++) {
			// Checking for a positive size here guards the divisions by size in fractions and
			// limits.
			if (size(model, i) <= 0)
				throw new DataFormatException("p-chart sample size must be positive");
			if (defective(model, i) < 0 || defective(model, i) > size(model, i))
				throw new DataFormatException("p-chart defective count must be between 0 and the sample size");
		}
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fill(fractions(model), model);
	}

	@Override
	public void getChartLine(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		// Values are computed before result is cleared, so if the computation throws, result keeps
		// its earlier contents.
		double[] v = fractions(model);
		result.removeAll();
		fill(v, model, result);
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(pBar(model), model);
	}

	@Override
	public void getCenter(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double p = pBar(model);
		result.removeAll();
		fillConstant(p, model, result);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fill(limits(model, -1), model);
	}

	@Override
	public void getLCL(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double[] v = limits(model, -1);
		result.removeAll();
		fill(v, model, result);
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fill(limits(model, 1), model);
	}

	@Override
	public void getUCL(ChartDataModel model, ChartDataModel result) throws DataFormatException {
		validateDataModel(model);
		double[] v = limits(model, 1);
		result.removeAll();
		fill(v, model, result);
	}
}
