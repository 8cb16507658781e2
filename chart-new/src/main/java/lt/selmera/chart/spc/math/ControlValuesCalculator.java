package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Computes the lines of a control chart from its data model: the plotted line, the centre line
 * and the lower and upper control limits. Each comes as a new model or written into a given one.
 * The data model holds one row per subgroup: a key and, as value, the list of measurements.
 */
public abstract class ControlValuesCalculator extends ValuesCalculator {

	public abstract ChartDataModel getChartLine(ChartDataModel model) throws DataFormatException;

	public abstract void getChartLine(ChartDataModel model, ChartDataModel result) throws DataFormatException;

	public abstract ChartDataModel getCenter(ChartDataModel model) throws DataFormatException;

	public abstract void getCenter(ChartDataModel model, ChartDataModel result) throws DataFormatException;

	public abstract ChartDataModel getLCL(ChartDataModel model) throws DataFormatException;

	public abstract void getLCL(ChartDataModel model, ChartDataModel result) throws DataFormatException;

	public abstract ChartDataModel getUCL(ChartDataModel model) throws DataFormatException;

	public abstract void getUCL(ChartDataModel model, ChartDataModel result) throws DataFormatException;

	/**
	 * The keys of the rows as label texts.
	 */
	public String[] getLabels(ChartDataModel model) {
		int count = model.getPointCount();
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			labels[i] = key == null ? nullName : key.toString();
		}
		return labels;
	}

	/**
	 * Subgroup size: the size of the first subgroup, or the rounded mean size when they differ.
	 */
	protected int getN(ChartDataModel model) {
		int count = model.getPointCount();
		if (count == 0)
			return 0;
		if (isNconstant(model))
			return size(model.getValueAt(DataColumnType.VALUE, 0));
		double sum = 0;
		for (int i = 0; i < count; i++)
			sum += size(model.getValueAt(DataColumnType.VALUE, i));
		return (int) Math.round(sum / count);
	}

	private static int size(Object value) {
		return value instanceof List ? ((List<?>) value).size() : 1;
	}

	/**
	 * The mean of the subgroup ranges (largest minus smallest measurement).
	 */
	public double averageRange(ChartDataModel model) throws DataFormatException {
		int count = model.getPointCount();
		if (count == 0)
			throw new DataFormatException("data model can not be empty");
		double sum = 0;
		for (int i = 0; i < count; i++) {
			@SuppressWarnings("unchecked")
			List<Object> values = (List<Object>) model.getValueAt(DataColumnType.VALUE, i);
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (Object o : values) {
				if (isEmpty(o))
					continue;
				double v = getDouble(o);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			sum += max >= min ? max - min : 0;
		}
		return sum / count;
	}

	/**
	 * Largest minus smallest non-empty measurement of a subgroup.
	 */
	protected double getRange(List<?> values) throws DataFormatException {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Object o : values) {
			if (isEmpty(o))
				continue;
			double v = getDouble(o);
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max >= min ? max - min : 0;
	}

	/**
	 * The process standard deviation estimated from the mean range: R-bar / d2(n).
	 */
	public double sigmaX(ChartDataModel model) throws DataFormatException {
		return averageRange(model) / getd2(getN(model));
	}

	/**
	 * A model with the value on every key of the source model.
	 */
	public ChartDataModel fillConstant(double value, ChartDataModel model) {
		return fillConstant(Double.valueOf(value), model);
	}

	public void fillConstant(double value, ChartDataModel model, ChartDataModel result) {
		fillConstant(Double.valueOf(value), model, result);
	}

	public void fillConstant(Double value, ChartDataModel model, ChartDataModel result) {
		fillConstant((Object) value, model, result);
	}
}
