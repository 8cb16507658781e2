/*
 * Computes X-bar chart series from rows whose VALUE list holds the measurements of one subgroup.
 * The plotted line is each subgroup's mean and the centre line is the mean of those means. The
 * control limits are constants at that centre plus or minus three times sigmaX divided by the
 * square root of getN, both inherited. Each public method validates first and comes in a form
 * returning a new model and a form refilling a given destination.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class XBarValuesCalculator extends ControlValuesCalculator {

	@Override
	public ChartDataModel getCenter(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(getGAverage(model), model);
	}

	@Override
	public void getCenter(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		chartModel1.removeAll();
		fillConstant(getGAverage(model), model, chartModel1);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		double[] xbar = new double[model.getPointCount()];
		for (int i = 0; i < xbar.length; ++i) {
			xbar[i] = subgroupAverage((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
		}

		return fill(xbar, model);
	}

	@Override
	public void getChartLine(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		double[] xbar = new double[model.getPointCount()];
		for (int i = 0; i < xbar.length; ++i) {
			xbar[i] = subgroupAverage((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
		}

		// Clearing comes after the means are computed, so a failing average leaves the
		// destination's old points in place.
		chartModel1.removeAll();
		fill(xbar, model, chartModel1);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(getGAverage(model) - 3 * sigmaX(model) / Math.sqrt(getN(model)), model);
	}

	@Override
	public void getLCL(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		// The limit is computed before removeAll, so an exception from sigmaX or getN leaves the
		// destination untouched.
		double limit = getGAverage(model) - 3 * sigmaX(model) / Math.sqrt(getN(model));
		chartModel1.removeAll();
		fillConstant(limit, model, chartModel1);
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(getGAverage(model) + 3 * sigmaX(model) / Math.sqrt(getN(model)), model);
	}

	@Override
	public void getUCL(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		double limit = getGAverage(model) + 3 * sigmaX(model) / Math.sqrt(getN(model));
		chartModel1.removeAll();
		fillConstant(limit, model, chartModel1);
	}

	private double subgroupAverage(List<Object> value) throws DataFormatException {
		return Statistics.average(value);
	}

	/**
	 * X-bar double bar value
	 *
	 * @param model
	 * @return
	 */
	private double getGAverage(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);

		// Each subgroup mean counts equally regardless of subgroup size: subgroups {1,3} and
		// {4,6,8} give (2+6)/2 = 4, not 22/5 = 4.4. Validation guarantees at least one row, so the
		// division is by a positive count.
		double pointCount = model.getPointCount();
		double xGauss = 0;
		for (int i = 0; i < pointCount; ++i) {
			List<Object> value = ((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
			xGauss += Statistics.average(value);
		}

		return xGauss / pointCount;
	}

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		// Requires at least one row and at least two non-empty values per row, with no upper bound
		// on subgroup size. The loop then rejects any empty entry that the base count only
		// skipped.
		validateDataModel("X Bar chart ", model, 2, null, 1, null);

		for(int i = 0, pointCount = model.getPointCount(); i < pointCount; ++i) {
			List<Object> value = (List<Object>) model.getValueAt(DataColumnType.VALUE, i);
			for(Object o : value)
				if(isEmpty(o))
					throw new DataFormatException("X Bar chart data should not contain empty values");
		}
	}
}
