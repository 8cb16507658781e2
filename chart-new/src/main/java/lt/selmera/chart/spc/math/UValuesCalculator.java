/*
 * Computes u-chart series from rows whose VALUE list holds a sample size and a defect count. The
 * centre line is the pooled rate (total defects divided by total sample size), each row's limits
 * widen or narrow with that row's sample size, and the plotted line is each row's defects per
 * unit. Every series is keyed by the input row's KEY. Each public method validates first and comes
 * in two forms: one returns a new model, the other empties and refills a caller-supplied model.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class UValuesCalculator extends ControlValuesCalculator {

	@Override
	public ChartDataModel getLCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		ChartDataModel dataModel = new ChartDataModel();
		double avg = getAvgU(model);
		for (int i = 0; i < model.getPointCount(); i++) {
			// Limit is ū − 3·√(ū/nᵢ), with nᵢ the row's sample size, clamped at 0. Example: rows
			// (n=10, d=2) and (n=20, d=3) give ū=5/30≈0.1667. For the first row
			// √(0.1667/10)≈0.129, so ū−0.387 is negative and the limit becomes 0.
			double value = Math.max(0, (avg - 3 * Math.sqrt(avg / getDouble(((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(0)))));
			dataModel.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
		return dataModel;
	}

	@Override
	public void getLCL(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		// Cleared first because the loop only appends, so a reused destination would otherwise
		// keep its earlier points.
		chartModel1.removeAll();
		double avg = getAvgU(model);
		for (int i = 0; i < model.getPointCount(); i++) {
			double value = Math.max(0, (avg - 3 * Math.sqrt(avg / getDouble(((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(0)))));
			chartModel1.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		ChartDataModel dataModel = new ChartDataModel();
		double avg = getAvgU(model);
		for (int i = 0; i < model.getPointCount(); i++) {
			// Same example: the first row gives 0.1667+0.387≈0.554 and the second
			// √(0.1667/20)≈0.0913 gives ≈0.441; there is no upper clamp.
			double value = avg + 3 * Math.sqrt(avg / getDouble(((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(0)));
			dataModel.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
		return dataModel;
	}

	@Override
	public void getUCL(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		chartModel1.removeAll();
		double avg = getAvgU(model);
		for (int i = 0; i < model.getPointCount(); i++) {
			double value = avg + 3 * Math.sqrt(avg / getDouble(((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(0)));
			chartModel1.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	/**
	 * Pools the data instead of averaging row rates: the first pass sums sample sizes, and the
	 * second adds each defect count divided by that sum. Rows (10, 2) and (20, 3) give
	 * 5/30≈0.1667, not the mean of 0.2 and 0.15.
	 */
	private double getAvgU(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		double avg = 0;
		int pointCount = model.getPointCount();
		double sum = 0;
		// sum of n
		for (int i = 0; i < pointCount; i++) {
			sum += getDouble((((List<Object>) model.getValueAt(DataColumnType.VALUE, i))).get(0));
		}
		for (int i = 0; i < pointCount; i++) {
			avg += getDouble((((List<Object>) model.getValueAt(DataColumnType.VALUE, i))).get(1)) / sum;
		}
		return avg;
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		return fillConstant(getAvgU(model), model);
	}

	@Override
	public void getCenter(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		chartModel1.removeAll();
		fillConstant(getAvgU(model), model, chartModel1);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		ChartDataModel dataModel = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			List<Object> value1 = (List<Object>) model.getValueAt(DataColumnType.VALUE, i);
			// Row rate is defects divided by sample size, e.g. 2/10 = 0.2; validation keeps the
			// divisor above 1e-4.
			double value = (getDouble(value1.get(1)) / getDouble(value1.get(0)));
			dataModel.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
		return dataModel;
	}

	@Override
	public void getChartLine(ChartDataModel model, ChartDataModel chartModel1) throws DataFormatException {
		validateDataModel(model);
		chartModel1.removeAll();
		for (int i = 0; i < model.getPointCount(); i++) {
			List<Object> value1 = (List<Object>) model.getValueAt(DataColumnType.VALUE, i);
			double value = (getDouble(value1.get(1)) / getDouble(value1.get(0)));
			chartModel1.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { model.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		// Requires a model, at least one row and exactly two non-empty entries per row. A row
		// padded with extra empty entries passes this count and is caught below.
		validateDataModel("u-chart ", model, 2, 2, 1, null);

		for(int i = 0, pointCount = model.getPointCount(); i < pointCount; ++i) {
			List<Object> value = (List<Object>) model.getValueAt(DataColumnType.VALUE, i);

			// The base check guarantees at least two entries, so get(1) is in range; an empty
			// entry gets its own message before the column-count one.
			if(value.size() != 2 || isEmpty(value.get(0)) || isEmpty(value.get(1))) {
				if(isEmpty(value.get(0)) || isEmpty(value.get(1)))
					throw new DataFormatException("u-chart data should not contain empty values");

				throw new DataFormatException("u-chart data row should contain 2 columns (sample size & defects)");
			}

			// Sample size is a divisor in the limits and the chart line, so zero or near-zero
			// sizes are rejected here.
			if(getDouble(value.get(0)) <= 1e-4)
				throw new DataFormatException("Samples count has to be positive greater than zero number");
		}
	}
}
