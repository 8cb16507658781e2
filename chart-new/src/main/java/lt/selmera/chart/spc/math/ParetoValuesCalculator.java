package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Pareto model calculator.
 * <p>
 * Calculates graph line and bar models from the given source models.
 */
public class ParetoValuesCalculator extends ValuesCalculator {

	/**
	 * Counts the occurrences of every value in the source model and fills the
	 * bars model with the counts and the lines model with the cumulative
	 * share, sorted by descending count.
	 */
	public int getModels(final List<String> labels,
	        final ChartDataModel linesModel, final ChartDataModel barsModel,
	        final ChartDataModel model) throws DataFormatException {

		// Every argument is checked before anything is written, so a null argument leaves labels
		// and both models untouched.
		if (labels == null) {
			throw new DataFormatException("labels can not be null");
		}
		if (linesModel == null) {
			throw new DataFormatException("lines model can not be null");
		}
		if (barsModel == null) {
			throw new DataFormatException("bars model can not be null");
		}
		if (model == null) {
			throw new DataFormatException("source model can not be null");
		}
		// Make a list of all Strings.
		final List<String> valuesBuff = new ArrayList<String>();
		// Null points are skipped. A point whose value is a List adds each of its items, so one
		// point can add several values. Null items and empty strings are dropped in both cases.
		final int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			final Object value = model.getValueAt(DataColumnType.VALUE, i);
			if (value == null) {
				continue;
			}
			if (value instanceof List<?>) {
				final List<?> dataList = ((List<?>) value);
				for (final Object valItem : dataList) {
					if (valItem == null || "".equals(valItem)) {
						continue;
					} else {
						valuesBuff.add(valItem.toString());
					}
				}
			} else {
				if ("".equals(value)) {
					continue;
				} else {
					valuesBuff.add(value.toString());
				}
			}
		}
		// Values are counted by their toString form, so values that print the same are merged.
		// Example: "A", "B", "A" gives A=2, B=1.
		final Map<String, Integer> valuesCounts = new HashMap<String, Integer>();
		for (final String string : valuesBuff) {
			if (!valuesCounts.containsKey(string)) {
				valuesCounts.put(string, 1);
			} else {
				final Integer count = valuesCounts.get(string);
				valuesCounts.put(string, count + 1);
			}
		}

		final List<String> valuesList = new ArrayList<String>();
		valuesList.addAll(valuesCounts.keySet());
		// Sorts by descending count. Ties keep the HashMap key order, which is not fixed.
		Collections.sort(valuesList, new Comparator<String>() {
			public int compare(final String arg0, final String arg1) {
				final int value0 = valuesCounts.get(arg0);
				final int value1 = valuesCounts.get(arg1);
				return value1 - value0;
			}
		});
		// This is a running count, not a percentage. The share is formed when a point is added, by
		// dividing by all counted values. Example: counts 5, 3, 2 of 10 give 0.5, 0.8, 1.0.
		int cumulativePercent = 0;
		final int keySize = 0;
		for (int i = 0; i < valuesList.size(); i++) {
			final int count = valuesCounts.get(valuesList.get(i));
			cumulativePercent += count;
			// Collect count of the rest.
			int restCount = 0;
			for (int j = i + 1; j < (valuesList.size() - keySize); j++) {
				restCount += valuesCounts.get(valuesList.get(j));
			}
			// add to the real model
			barsModel.add(new Object[] { "" + valuesList.get(i), count });
			linesModel.add(new Object[] { "" + valuesList.get(i),
					(float) cumulativePercent / valuesBuff.size() });
			// Group the remaining values into "Other" once they are fewer
			// than the current value and there are more than one of them.
			if (restCount < count && ((valuesList.size() - i - 1) > 1)) {
				cumulativePercent += restCount;
				barsModel.add(new Object[] { "Other", restCount });
				linesModel.add(new Object[] { "Other",
						(float) cumulativePercent / valuesBuff.size() });
				break;
			}
		}

		// Labels are appended, not replaced. They are read back from every bar key, including
		// points that were already in barsModel.
		for (int i = 0; i < barsModel.getPointCount(); i++) {
			labels.add((String)barsModel.getValueAt(DataColumnType.KEY, i));
		}
		// Returns the number of non-empty values counted. This is zero when nothing was counted,
		// and then no points are added.
		return valuesBuff.size();
	}

	/**
	 * @see lt.selmera.chart.spc.math.ValuesCalculator#validateDataModel(lt.selmera.chart.models.ChartDataModel)
	 */
	@Override
	protected void validateDataModel(final ChartDataModel model)
	        throws DataFormatException {
		// we accept any data as pareto chart data.

	}

}
