package lt.selmera.chart.spc.math;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * Calculate trend line for scatter.
 */
public class ScatterValuesCalculator extends ValuesCalculator {

	/** {@link DecimalFormat} for trend equation. */
	private DecimalFormat nf = new DecimalFormat("#.###");

	/**
	 * Calculate scatter model for given source {@link ChartDataModel} and fill
	 * the destination {@link ChartDataModel} with calculated values.
	 * 
	 * @param sourceModel
	 *            - {@link ChartDataModel} with values for scatter calculation
	 * @param destModel
	 *            - destination {@link ChartDataModel} for scatter model values
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	public void getScatterPlot(final ChartDataModel sourceModel,
			final ChartDataModel destModel) throws DataFormatException {

		// Point 0 holds the X series and point 1 the Y series. Values are paired by index and a
		// pair is skipped when either value is null.
		// Example: x [1, null, 3] and y [4, 5, 6] give (1, 4) and (3, 6). Values past the shorter
		// length are dropped.
		this.validateDataModel(sourceModel);
		final List<Object> xSerie = (List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 0);
		final List<Object> ySerie = (List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 1);
		final int size = Math.min(xSerie.size(), ySerie.size());
		for (int i = 0; i < size; i++) {
			if (xSerie.get(i) != null && ySerie.get(i) != null) {
				destModel.add(new Object[] { xSerie.get(i), ySerie.get(i) });
			}
		}
	}

	/**
	 * Return the keys of the first two points in source {@link ChartDataModel}.
	 * 
	 * @param sourceModel
	 *            - {@link ChartDataModel} for which labels are returned
	 * @return - two labels for X and Y axis
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	public String[] getLabels(final ChartDataModel sourceModel)
			throws DataFormatException {
		// The axis labels are the keys of the first two points, X then Y.
		this.validateDataModel(sourceModel);
		final String[] columns = new String[2];
		columns[0] = sourceModel.getValueAt(DataColumnType.KEY, 0).toString();
		columns[1] = sourceModel.getValueAt(DataColumnType.KEY, 1).toString();
		return columns;

	}

	/**
	 * Calculate trend line model and fill it to the provided destination
	 * {@link ChartDataModel}.
	 * 
	 * @param sourceModel
	 *            - source data model.
	 * @param trendModel
	 *            - model for calculation
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	public void getTrendLine(final ChartDataModel sourceModel,
			final ChartDataModel trendModel) throws DataFormatException {

		this.validateDataModel(sourceModel);
		final double[][] values = getNonNullXY(sourceModel);
		final double[] xSerie = values[0];
		final double[] ySerie = values[1];
		final int size = xSerie.length;
		// Validation only guarantees one pair, and a slope needs two. With fewer, trendModel is
		// left unchanged.
		if (size < 2) {
			return;// can not provide trend calculation for less than two values
		}
		// Least-squares fit. Example: x [1, 2, 3] and y [2, 4, 6] give m = (84 - 72) / (42 - 36) =
		// 2 and b = (12 - 2 * 6) / 3 = 0.
		final double m = calculateM(xSerie, ySerie, size);
		final double b = calculateB(xSerie, ySerie, m, size);

		// Calculated formula of line uses begin and end values form serie 0.
		// Next code generate values for these positions.
		final List<Object> xAxisItems = getNonNullValues((List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 0));
		// The endpoints are the min and max of all non-null X values, including any X values past
		// the shorter series that had no Y partner.
		final double startValue = Statistics.min(xAxisItems);
		final double endValue = Statistics.max(xAxisItems);

		final double startY = m * startValue + b;
		final double endY = m * endValue + b;
		trendModel.add(new Object[] { startValue, startY });
		trendModel.add(new Object[] { endValue, endY });

	}

	/**
	 * Calculate trend equation (String representation) for provided source scatter
	 * {@link ChartDataModel}.
	 * 
	 * @param sourceModel
	 *            - {@link ChartDataModel} with source values for scatter
	 *            calculation
	 * @return String which represent trend equation.
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	public String getTrendEquation(final ChartDataModel sourceModel)
			throws DataFormatException {

		this.validateDataModel(sourceModel);
		final double[][] values = getNonNullXY(sourceModel);
		final double[] xSerie = values[0];
		final double[] ySerie = values[1];
		final int size = xSerie.length;
		// There is no size guard here. With one pair the slope is 0 / 0, which is NaN, and the
		// empty string is returned.
		final double m = calculateM(xSerie, ySerie, size);
		final double b = calculateB(xSerie, ySerie, m, size);

		if (Double.isNaN(m) || Double.isNaN(b)) {
			return "";
		}

		// Numbers are rounded to at most three decimals, for example 2.34567 becomes "2.346". A
		// negative b is still written after " + ".
		final StringBuilder builder = new StringBuilder();
		builder.append("y = ");
		builder.append(nf.format(m));
		builder.append("x + ");
		builder.append(nf.format(b));

		return builder.toString();

	}

	/**
	 * Calculate r which is correlation between xAxisserie and yAxisSerie.
	 * 
	 * @param sourceModel
	 *            - {@link ChartDataModel} with source model for scatter
	 *            calculation
	 * @return correlation r
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	public double getR(final ChartDataModel sourceModel)
			throws DataFormatException {

		this.validateDataModel(sourceModel);
		final double[][] values = getNonNullXY(sourceModel);
		final double[] xSerie = values[0];
		final double[] ySerie = values[1];
		final int size = xSerie.length;
		// Pearson r is the sum of the deviation products divided by sqrt(Sxx * Syy), giving a
		// value from -1 to 1.
		final double xAverage = average(xSerie);
		final double yAverage = average(ySerie);
		final double commonMembersSize = sumSqSubV(xSerie, xAverage)
				* sumSqSubV(ySerie, yAverage);
		final double denominator = Math.sqrt(commonMembersSize);
		double result = 0;

		for (int i = 0; i < size; i++) {
			final double memberRes = ((xSerie[i] - xAverage) * (ySerie[i] - yAverage))
					/ denominator;
			result += memberRes;
		}

		return result;

	}

	/**
	 * Calculate m for trend line.
	 * 
	 * @param x
	 *            - first data set for m calculation.
	 * @param y
	 *            - second data set for m calculation.
	 * @param n
	 *            - terms count
	 */
	private static double calculateM(final double[] x, final double[] y,
			final int n) {
		return ((n * sumMul(x, y)) - (sum(x) * sum(y)))
				/ ((n * sumSq(x)) - sq(sum(x)));
	}

	/**
	 * Calculate b for trend line
	 * 
	 * @param x
	 *            - first data set for b calculation.
	 * @param y
	 *            - second data set for b calculation.
	 * @param m
	 *            - {@link double} which should be calculated before b calculation
	 *            {@link #calculateM(double[], double[], int)}
	 * @param n
	 *            - terms count
	 */
	private static double calculateB(final double[] x, final double[] y,
			final double m, final int n) {

		return ((sum(y) - (m * sum(x))) / n);

	}

	/**
	 * Calculate sum of all {@link double} elements in source dataset.
	 * 
	 * @param values
	 *            - source dataset.
	 * @return sum of all {@link double} in source dataset
	 */
	private static double sum(final double[] values) {
		double result = 0;
		for (final double d : values) {
			result += d;
		}
		return result;
	}

	/**
	 * Calculate {@link double} to power of two.
	 * 
	 * @param value
	 *            - {@link double} value for power of two calculation
	 * @return {@link double} to power of two.
	 */
	private static double sq(final double value) {
		return value * value;
	}

	/**
	 * Calculate sum of to power of source {@link double} elements.
	 * 
	 * @param dataSet
	 *            - source dataset.
	 * @return to power of source{@link double} elements sum.
	 */
	private static double sumSq(final double[] dataSet) {
		double result = 0;
		for (final double d : dataSet) {
			result += (d * d);
		}
		return result;
	}

	/**
	 * Calculate source {@link double} average.
	 * 
	 * @param dataSet
	 *            - for average calculations.
	 * @return {@link double} source dataset average.
	 */
	private static double average(final double[] dataSet) {
		double result = 0;
		for (int i = 0; i < dataSet.length; i++) {
			// Dividing each term first keeps the running sum near the magnitude of the data
			// instead of the full total.
			final double div = dataSet[i] / dataSet.length;
			result += div;
		}
		return result;
	}

	/**
	 * Calculate sum of squares of source elements minus v (value).
	 * 
	 * @param dataSet
	 *            - source dataset.
	 * @param v
	 *            - {@link double} value ( for example average ).
	 * @return {@link double}
	 */
	private static double sumSqSubV(final double[] dataSet, final double v) {
		double result = 0;
		for (int i = 0; i < dataSet.length; i++) {
			result += sq(dataSet[i] - v);
		}

		return result;
	}

	/**
	 * Calculate sum of xi * yi where xi and yi two elements from first and second
	 * serie.
	 * 
	 * @param xSerie
	 *            - first serie
	 * @param ySerie
	 *            - second serie
	 * @return sum of xi * yi elements
	 */
	private static double sumMul(final double[] xSerie, final double[] ySerie) {
		double result = 0;
		for (int i = 0; i < xSerie.length; i++) {
			result += xSerie[i] * ySerie[i];
		}
		return result;
	}

	/**
	 * Return list where are all items are not <code>null</code>
	 * 
	 * @param items
	 *            - items which may or may not contains <code>null</code> items.
	 * @return List which all elements are not <code>null</code>
	 */
	private static List<Object> getNonNullValues(final List<Object> items) {
		final List<Object> result = new ArrayList<Object>(items.size());
		for (final Object object : items) {
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}

	/**
	 * Get filtered double arrays from original {@link ChartDataModel} without
	 * "null" pairs, cut to the length of the shorter serie.
	 * 
	 * @param sourceModel
	 * @return two double arrays without "null" items.
	 */
	private static double[][] getNonNullXY(final ChartDataModel sourceModel) {
		// Values are paired by index up to the shorter length, and pairs with a null are skipped.
		// Every kept item must be a Number, or the cast throws.
		final List<Object> xAxisItems = (List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 0);
		final List<Object> yAxisItems = (List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 1);

		final int size = Math.min(xAxisItems.size(), yAxisItems.size());
		final double[][] result = new double[2][];

		int count = 0;
		for (int i = 0; i < size; i++) {
			if (xAxisItems.get(i) != null && yAxisItems.get(i) != null) {
				count++;
			}
		}

		final double[] xItems = new double[count];
		final double[] yItems = new double[count];

		int j = 0;
		for (int i = 0; i < size; i++) {
			if (xAxisItems.get(i) != null && yAxisItems.get(i) != null) {
				xItems[j] = ((Number) xAxisItems.get(i)).doubleValue();
				yItems[j] = ((Number) yAxisItems.get(i)).doubleValue();
				j++;
			}
		}

		result[0] = xItems;
		result[1] = yItems;
		return result;

	}

	/**
	 * Validate data model - both series should contain at least one non null
	 * value.
	 * 
	 * @throws DataFormatException
	 *             Thrown if data set does not meet minimum number of terms.
	 */
	@Override
	protected void validateDataModel(final ChartDataModel sourceModel)
			throws DataFormatException {
		// Needs at least one non-null X and one non-null Y. Item types are not examined here.
		final List<Object> xAxisItems = getNonNullValues((List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 0));
		final List<Object> yAxisItems = getNonNullValues((List<Object>) sourceModel
				.getValueAt(DataColumnType.VALUE, 1));
		final int size = Math.min(xAxisItems.size(), yAxisItems.size());

		if (size < 1) {
			throw new DataFormatException(
					"Scatter chart data should contain non null values");
		}

	}
}
