package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Box-and-whisker values of each row (a key and a list of measurements): the box spans the first
 * to the third quartile, the median splits it, the whiskers reach the minimum and the maximum.
 */
public class BoxWhiskerValuesCalculator extends ValuesCalculator {

	private static final DataColumnType[] KVE = { DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTENT };
	private static final DataColumnType[] KV = { DataColumnType.KEY, DataColumnType.VALUE };

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		validateDataModel("Box and whisker chart ", model, 1, null, 1, null);
	}

	/**
	 * Fills the labels and the box (key, Q3, Q1), median (key, median), bottom whisker
	 * (key, min, Q1) and top whisker (key, Q3, max) models from the data model.
	 */
	public void getModels(List<String> labels, ChartDataModel box, ChartDataModel median, ChartDataModel bottomWhisker,
			ChartDataModel topWhisker, ChartDataModel model) throws DataFormatException {
		validateDataModel(model);
		for (int i = 0; i < model.getPointCount(); i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			String label = key == null ? nullName : key.toString();
			List<Double> values = new ArrayList<Double>();
			Object row = model.getValueAt(DataColumnType.VALUE, i);
			if (row instanceof List) {
				for (Object o : (List<?>) row)
					if (!isEmpty(o))
						values.add(getDouble(o));
			} else {
				values.add(getDouble(row));
			}
			Collections.sort(values);
			double q1 = quantile(values, 0.25), q2 = quantile(values, 0.5), q3 = quantile(values, 0.75);
			labels.add(label);
			box.add(KVE, new Object[] { label, q3, q1 });
			median.add(KV, new Object[] { label, q2 });
			bottomWhisker.add(KVE, new Object[] { label, values.get(0), q1 });
			topWhisker.add(KVE, new Object[] { label, q3, values.get(values.size() - 1) });
		}
	}

	/**
	 * Quantile of sorted values by linear interpolation between the closest ranks.
	 */
	static double quantile(List<Double> sorted, double q) {
		double pos = q * (sorted.size() - 1);
		int lo = (int) Math.floor(pos);
		int hi = Math.min(lo + 1, sorted.size() - 1);
		return sorted.get(lo) + (sorted.get(hi) - sorted.get(lo)) * (pos - lo);
	}
}
