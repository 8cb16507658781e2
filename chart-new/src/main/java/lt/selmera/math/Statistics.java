/*
 * Static numeric routines: descriptive statistics over one column of an ArrayDataModel, list-based
 * min, max, average and median, normal density and cumulative approximations with Gamma and c4, a
 * Shapiro–Wilk normality test and a random sampler. The column methods scan every row, skip null
 * values and accumulate counts or sums in one pass. The list methods convert entries with
 * ValuesCalculator and order them with NumberComparator. The test runs through the nested SWilk
 * class, which works on 1-based arrays and returns results through one-element arrays. The only
 * shared state is static final constant tables, so calls need no particular order.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.util.DoubleComparator;

public class Statistics {

	/**
	 * Calculates median for selected values in given data set
	 *
	 * @param dataModel  data set
	 * @param columnType column holding the values
	 * @return median of the non-null values
	 */
	public static double median(ArrayDataModel dataModel, DataColumnType columnType) {
		// validate rejects fewer than two rows or a non-Number in row 0; null values in later rows
		// are allowed and skipped below.
		validate(dataModel, columnType);
		int valuesSize = dataModel.getPointCount();
		// Counts each distinct value so the walk below can step over a whole group of equal values
		// at once; nonNullCount ends as n, the number of values used.
		Hashtable<Double, Integer> counts = new Hashtable<Double, Integer>();
		int nonNullCount = 0;
		Object valObj;
		for (int i = 0; i < valuesSize; i++) {
			valObj = dataModel.getValueAt(columnType, i);
			if (valObj != null) {
				double val = ((Number) valObj).doubleValue();
				nonNullCount++;
				Integer countInt = counts.get(val);
				if (countInt == null) {
					counts.put(val, 1);
				} else {
					counts.put(val, countInt + 1);
				}
			}
		}
		// 1-based position of the median in sorted order: 2 for n=3, 2.5 for n=4; a .5 fraction
		// means the result lies between positions 2 and 3.
		double median = (nonNullCount + 1) / 2.;

		ArrayList<Double> keys = new ArrayList<Double>(counts.size());
		Enumeration<Double> keysEnum = counts.keys();
		while (keysEnum.hasMoreElements()) {
			Double val = keysEnum.nextElement();
			keys.add(val);
		}
		// Sorts the distinct values ascending; they come from the table's keys, so none is null
		// here.
		Collections.sort(keys, new Comparator<Double>() {

			public int compare(Double o1, Double o2) {
				if (o1 == null && o2 == null) {
					return -1;
				}
				if (o1 == null) {
					return -1;
				} else if (o2 == null) {
					return 1;
				} else {
					double v1 = o1;
					double v2 = o2;
					if (v1 > v2) {
						return 1;
					} else if (v1 == v2) {
						return 0;
					} else {
						return -1;
					}
				}
			}
		});
		// Adds group sizes from the smallest value until the running count reaches the median
		// position, so i ends on the group holding position ceil(median); since the total n is at
		// least (n+1)/2, the break is always reached.
		int sum = 0;
		int i = 0;
		for (int k = 0; k < keys.size(); k++) {
			sum += counts.get(keys.get(k));
			i = k;
			if (sum >= median) {
				break;
			}
		}

		// The group value is the answer when the position is whole, or when position floor(median)
		// lies in the same group. Example 1,1,1,4: median 2.5, the first group gives sum 3, 3-3=0
		// is below 2, so 1 is returned.
		if (median == Math.floor(median) || sum - counts.get(keys.get(i)) < Math.floor(median)) {
			return keys.get(i);
		}
		// Here the two middle positions lie in adjacent groups and the .5 fraction averages them;
		// i is at least 1, because for i=0 the count before the group is 0, below floor(median).
		// Example 1,2,3,4: stop at i=2 with sum 3, 3-1=2 is not below 2, so 2+(3-2)*0.5=2.5.
		Double leftVal = keys.get(i - 1);
		Double rightVal = keys.get(i);
		return leftVal + (rightVal - leftVal) * (median - (Math.floor(median)));
	}

	/**
	 * Only row 0 is type-checked; a non-Number in another row fails later at the Number cast.
	 */
	private static void validate(ArrayDataModel dataModel, DataColumnType columnType) {
		if (dataModel.getPointCount() < 2) {
			throw new IllegalArgumentException("Insuficient data to calculate statistics. More than 1 number required.");
		}
		if (!(dataModel.getValueAt(columnType, 0) instanceof Number)) {
			throw new IllegalArgumentException("Data column must be a Number!");
		}
	}

	/**
	 * Calculates mean for selected values in given data set
	 *
	 * @param dataModel  data set
	 * @param columnType column holding the values
	 * @return mean value
	 */
	public static double mean(ArrayDataModel dataModel, DataColumnType columnType) {
		// Sums the non-null values and divides by their count; row 0 passed validate, so the count
		// is at least 1.
		validate(dataModel, columnType);
		int valuesSize = dataModel.getPointCount();
		double mean = 0;
		int count = 0;
		Object valObj;

		for (int i = 0; i < valuesSize; i++) {
			valObj = dataModel.getValueAt(columnType, i);
			if (valObj != null) {
				mean += ((Number) valObj).doubleValue();
				count++;
			}
		}
		mean = mean / count;
		return mean;
	}

	/**
	 * Returns mean, sample variance and standard deviation from one pass of sum and sum of
	 * squares. Example 2,4,6: sum 12, squares 56, (56-144/3)/2=4, stdev 2, mean 4.
	 */
	public static StatResults stat(ArrayDataModel dataModel, DataColumnType columnType) {
		validate(dataModel, columnType);
		int valuesSize = 0;
		double value = 0;
		double sum = 0;
		double sumOfSquares = 0;
		double mean;
		double variance;
		double stdev;

		for (int i = 0; i < dataModel.getPointCount(); i++) {
			Object valObj = dataModel.getValueAt(columnType, i);
			if (valObj != null) {
				valuesSize++;
				value = ((Number) valObj).doubleValue();
				sum += value;
				sumOfSquares += value * value;
			}
		}

		mean = sum / valuesSize;
		// Dividing by n-1 gives the sample variance; with a single non-null value this is 0/0 and
		// yields NaN.
		variance = (sumOfSquares - ((sum * sum)) / valuesSize) / (valuesSize - 1);
		stdev = Math.sqrt(variance);

		StatResults sr = new StatResults();
		sr.setMean(mean);
		sr.setVariance(variance);
		sr.setStdev(stdev);

		return sr;
	}

	/**
	 * Calculates Standard deviation for selected values in given data set
	 *
	 * @param dataModel  data set
	 * @param columnType column holding the values
	 * @return sample standard deviation
	 */
	public static double stdev(ArrayDataModel dataModel, DataColumnType columnType) {
		// Same sums and formula as stat, returning the square root; this method runs no validate
		// call, so the row-count and Number checks are not applied.
		int valuesSize = 0;
		double value = 0;
		double sum = 0;
		double sumOfSquares = 0;
		double stdev = 0;

		for (int i = 0; i < dataModel.getPointCount(); i++) {
			Object valObj = dataModel.getValueAt(columnType, i);
			if (valObj != null) {
				valuesSize++;
				value = ((Number) valObj).doubleValue();
				sum += value;
				sumOfSquares += value * value;
			}
		}

		stdev = Math.sqrt((sumOfSquares - ((sum * sum)) / valuesSize) / (valuesSize - 1));

		return stdev;
	}

	/**
	 * Calculates Variance for selected values in given data set
	 *
	 * @param dataModel  data set
	 * @param columnType column holding the values
	 * @return sample variance
	 */
	public static double variance(ArrayDataModel dataModel, DataColumnType columnType) {
		// Same computation as stat, returning only the sample variance.
		validate(dataModel, columnType);
		int valuesSize = 0;
		double value = 0;
		double sum = 0;
		double sumOfSquares = 0;
		double variance = 0;

		for (int i = 0; i < dataModel.getPointCount(); i++) {
			Object valObj = dataModel.getValueAt(columnType, i);
			if (valObj != null) {
				valuesSize++;
				value = ((Number) valObj).doubleValue();
				sum += value;
				sumOfSquares += value * value;
			}
		}

		variance = (sumOfSquares - ((sum * sum)) / valuesSize) / (valuesSize - 1);

		return variance;
	}

	/*
	 * Gamma Function - used in many statistics methods to find the Gamma of a
	 * number x. Computed with the Lanczos approximation.
	 */
	private static final double lanczos[] = {
			0.9999999999999971, 57.15623566586292, -59.59796035547549,
			14.136097974741746, -0.4919138160976202, 3.399464998481189e-05,
			4.652362892704858e-05, -9.837447530487956e-05, 0.0001580887032249125,
			-0.00021026444172410488, 0.00021743961811521265, -0.0001643181065367639,
			8.441822398385275e-05, -2.6190838401581408e-05, 3.6899182659531625e-06};

	/**
	 * Constant term of the log-space sum in Gamma, computed once.
	 */
	private static final double HALF_LOG_2_PI = 0.5 * StrictMath.log(2.0 * Math.PI);

	/**
	 * NaN or non-positive x gives NaN. The series s is summed from the highest index down, then
	 * the result is built as a logarithm and exponentiated once; dividing s by x inside the log
	 * yields Gamma(x) rather than Gamma(x+1). Example: Gamma(1) is about 1, Gamma(0.5) about
	 * 1.7725.
	 */
	public static double Gamma(double x) {
		double tmp = 0.0;

		if (Double.isNaN(x) || (x <= 0.0)) {
			return Double.NaN;
		}

		double g = 4.7421875;
		double s = 0.0;
		for (int i = lanczos.length - 1; i > 0; --i) {
			s += lanczos[i] / (x + i);
		}
		s += lanczos[0];

		double t = x + g + 0.5;
		return StrictMath.exp((x + 0.5) * StrictMath.log(t) - t + HALF_LOG_2_PI + StrictMath.log(s / x));
	}

	/**
	 * Evaluates Gamma(n/2)*sqrt(2/(n-1))/Gamma((n-1)/2). Example n=2: 1*1.4142/1.7725 is about
	 * 0.7979. At n=1 Gamma(0) returns NaN, so the result is NaN.
	 */
	public static double c4(double n) {
		double tmp = 0.0;

		if (Double.isNaN(n) || (n <= 0.0)) {
			return Double.NaN;
		}

		return Gamma(n / 2.0) * Math.sqrt(2.0 / (n - 1.0)) / Gamma((n - 1.0) / 2.0);
	}

	/*
	 * Standard Normal cumulative probability distribution
	 *
	 * @param x standard normal value.
	 * @return probability of observing values less than x.
	 */
	public static double normp(double x) {
		final double pinv = 2.506628274631001;
		final double x_upper_limit = 37.;
		final double x_lower_limit = -37.;
		final double result_upper_limit = 1.;
		final double result_lower_limit = 0.;

		// Works on |x| to get the upper-tail area, then mirrors by sign at the end; beyond plus or
		// minus 37 the result is returned as exactly 1 or 0.
		double xabs = Math.abs(x);
		// manage limits
		if (x > x_upper_limit) {
			return result_upper_limit;
		} else if (x < x_lower_limit) {
			return result_lower_limit;
		}
		double exponential = StrictMath.exp(-0.5 * xabs * xabs);

		double pdf = exponential / pinv;

		double upper;

		// |x| < 7.071 ... use rational approximation for cumulative.
		if (xabs < 7.071) {
			// The rational factor times exp(-x²/2) is the tail area beyond |x|. Example x=0:
			// 220.2068.../440.4137... is exactly 0.5, so normp(0) returns 0.5.
			upper = exponential * ((((((0.03526249659989109 * xabs + 0.7003830644436881) * xabs
					+ 6.37396220353165) * xabs + 33.912866078383) * xabs + 112.0792914978709) * xabs
					+ 221.2135961699311) * xabs + 220.2068679123761)
					/ (((((((0.08838834764831845 * xabs + 1.755667163182642) * xabs + 16.06417757920695) * xabs
					+ 86.78073220294608) * xabs + 296.5642487796737) * xabs + 637.3336333788311) * xabs
					+ 793.8265125199484) * xabs + 440.4137358247522);

			// |x| >= 7.071 ... use continued fraction approximation for cumulative.
		} else {
			// Farther out the continued fraction divides pdf by a five-level expansion in |x|.
			upper = pdf / (xabs + 1. / (xabs + 2. / (xabs + 3. / (xabs + 4. / (xabs + 0.65)))));
		}
		// upper is P(X > |x|); for negative x this equals P(X < x) by symmetry, otherwise its
		// complement is returned.
		return x < 0. ? upper : result_upper_limit - upper;

	}// CDF

	/**
	 * Standard Normal probability distribution function.
	 *
	 * @param x value.
	 * @return probability density.
	 */
	public static double normal(double x) {
		// exp(-x²/2)/sqrt(2π); normal(0) is about 0.3989.
		return 1. / Math.sqrt(2. * Math.PI) * StrictMath.exp(-0.5 * x * x);
	}

	/**
	 * Equals normal((x-mu)/sd)/sd; sd is not checked.
	 */
	public static double normal(double x, double mu, double sd) {
		return 1. / (Math.sqrt(2. * Math.PI) * sd) * StrictMath.exp(-0.5 * (x - mu) * (x - mu) / (sd * sd));
	}

	/**
	 * Standard Normal cumulative probability distribution function.
	 *
	 * @param x  the upper limit for the integral
	 * @param mu mean
	 * @param sd standard deviation
	 * @return the Normal cumulative distribution function integrated from
	 *         -infinity to x.
	 * @throws ArithmeticException if parameters belong to an invalid range.
	 */
	public static double cumulative(double x, double mu, double sd)
			throws ArithmeticException {

		// Coefficient tables for three rational approximations: a and b for the middle range, c
		// and d for the far range, e and f near zero; the last entry of a, c and e starts each
		// loop as the leading term.
		double[] a = {
				0.3989415120881347, 8.883149794388377, 93.50665613217785,
				597.2702763948002, 2494.5375852903726, 6848.190450536283,
				11602.65143764735, 9842.714838383978, 1.076557677372019e-08
		};

		double[] b = {
				22.266688044328117, 235.387901782625, 1519.3775994075547,
				6485.558298266761, 18615.571640885097, 34900.95272114598,
				38912.00328609327, 19685.429676859992
		};

		double[] c = {
				0.215898534057957, 0.1274011611602474, 0.02223527787064981,
				0.001421619193227893, 2.911287495116879e-05, 0.02307344176494017
		};

		double[] d = {
				1.284260096144911, 0.4682382124808651, 0.06598813786892856,
				0.003782396332027582, 7.297515550839662e-05
		};

		double[] e = {2.235252035460684, 161.02823106855587, 1067.6894854603709,
				18154.98125334356, 0.06568233791820745};
		double[] f = {47.202581904688245, 976.0985517377767, 10260.932208618979,
				45507.78933502673};

		// Define the needed constants

		double eps = 1.110223024625157e-16;
		// floor(|y|*1.6)/1.6 rounds down to a multiple of 0.625, used to split the exponent below.
		double sixten = 1.6;
		// Smallest positive double; results below it are set to zero at the end.
		double min = Double.MIN_VALUE;


		double cum, ccum;

		// Any NaN argument makes the sum NaN, so NaN is returned.
		if (Double.isNaN(x) ||
				Double.isNaN(mu) ||
				Double.isNaN(sd)) {
			return x + mu + sd;
		}


		// A zero sd is accepted: for x different from mu, y becomes infinite and the last branch
		// returns 0 or 1.
		if (sd < 0.0)
			throw new ArithmeticException("Math Error: DOMAIN");

		// Standardizes x; lower[0] will hold P(Z <= y) and lower[1] its complement.
		double y = (x - mu) / sd;

		if (!Double.isInfinite(y)) {

			double xden, xnum, temp, del, absx, result;
			double[] lower = new double[2];

			absx = Math.abs(y);


			// Near zero a rational function of y² times y is added to and subtracted from 0.5,
			// with no exponential.
			if (absx <= 0.66291) { //   |x| <= 0.66291

				double xsq = 0.;
				// Below eps y² is taken as 0, leaving temp = y*e[3]/f[3].
				if (absx > eps) {
					xsq = y * y;
				}
				xnum = e[4] * xsq;
				xden = xsq;

				for (int i = 1; i <= 3; ++i) {
					xnum = (xnum + e[i - 1]) * xsq;
					xden = (xden + f[i - 1]) * xsq;
				}

				temp = y * (xnum + e[3]) / (xden + f[3]);

				lower[0] = 0.5 + temp;
				lower[1] = 0.5 - temp;

			} else if (absx <= 5.656854249492381) {    //   0.66291 < |x| <= sqrt(32)

				// The rational in |y| gives the tail area divided by exp(-y²/2); the product is
				// P(Z <= -|y|).
				xnum = a[8] * absx;
				xden = absx;

				for (int i = 1; i <= 7; ++i) {
					xnum = (xnum + a[i - 1]) * absx;
					xden = (xden + b[i - 1]) * absx;
				}

				result = (xnum + a[7]) / (xden + b[7]);

				// The exponent -|y|²/2 is split into -temp²/2 and -(|y|-temp)(|y|+temp)/2, whose
				// sum is exact; temp is a multiple of 0.625, so temp² is exact. Example |y|=1:
				// temp 0.625, 0.390625+0.609375=1.
				temp = Math.floor(absx * sixten) / sixten;

				lower[0] = StrictMath.exp(-temp * temp * 0.5) * StrictMath.exp(-(absx - temp) * (absx + temp) * 0.5) * result;

				lower[1] = 1.0 - lower[0];


				// For positive y the computed tail is the upper one, so the two entries are
				// exchanged.
				if (y > 0.) {
					temp = lower[0];
					lower[0] = lower[1];
					lower[1] = temp;

				}

			} else if (absx < 50.) {  //   sqrt(32) < |x| < 50

				// Far range: an asymptotic series in 1/y², divided by |y|, scaled by the same
				// split exponential.
				double xsq = 1. / (y * y);
				xnum = c[5] * xsq;
				xden = xsq;

				for (int i = 1; i <= 4; ++i) {
					xnum = (xnum + c[i - 1]) * xsq;
					xden = (xden + d[i - 1]) * xsq;
				}

				// 0.398942280401433 is approximately 1 / sqrt(2 * PI)
				result = (0.398942280401433 - xsq * (xnum + c[4]) / (xden + d[4])) / absx;

				// Uses y instead of |y|; only squares enter the exponent, so the sign does not
				// matter.
				temp = Math.floor(y * sixten) / sixten;
				del = (y - temp) * (y + temp);
				cum = StrictMath.exp(-(temp * temp) * 0.5);
				cum = cum * StrictMath.exp(-del * 0.5);
				cum = cum * result;
				lower[0] = cum;

				lower[1] = 1. - lower[0];

				if (y > 0) {
					temp = lower[0];
					lower[0] = lower[1];
					lower[1] = temp;
				}

			} else {

				// From |y| of 50 up the tail lies below the smallest double, so the result
				// saturates to 0 or 1.
				if (y > 0.0) {

					lower[0] = 1.0;
					lower[1] = 0.0;

				} else {

					lower[0] = 0.0;
					lower[1] = 1.0;
				}

			}

			cum = lower[0];
			ccum = lower[1];

			// Clamps anything below the smallest positive double, negatives included, to zero.
			if (cum < min) {
				cum = 0.;
			}

			if (ccum < min) {
				ccum = 0.;
			}

			// Only the lower tail P(Z <= y) is returned.
			return cum;


		} else {
			// Infinite y comes from infinite x or mu or from zero sd, and maps to 0 or 1 by sign.
			if (y < 0.0) {
				return 0.0;  // case x = -Inf
			} else {
				return 1.0;  // case x = +Inf
			}
		}


	} // CDF

	/**
	 * Skips entries ValuesCalculator.isEmpty reports as empty and converts the rest with
	 * getDouble, which may throw DataFormatException; with nothing left a DataFormatException is
	 * thrown instead of dividing by zero.
	 */
	public static double average(List<Object> values) throws DataFormatException {
		double sum = 0;
		int size = 0;
		for (Object value : values) {
			if (!ValuesCalculator.isEmpty(value)) {
				sum += ValuesCalculator.getDouble(value);
				size++;
			}
		}
		if (size == 0) {
			throw new DataFormatException("mean value can not be calculated for an empy data list");
		}
		return sum / (double) size;
	}

	public static double min(List<Object> values) throws DataFormatException {
		// Collections.min throws NoSuchElementException on an empty collection, as does
		// Collections.max. Nulls sort first, so they are left out here as max passes over them; an
		// entry that is not a number ends in DataFormatException.
		List<Object> numbers = new ArrayList<Object>(values);
		numbers.removeAll(Collections.singleton(null));
		try {
			return ValuesCalculator.getDouble(Collections.min(numbers, new NumberComparator()));
		} catch (IllegalArgumentException e) {
			// NumberComparator wraps the checked DataFormatException in an
			// IllegalArgumentException so it can leave compare; the cast restores it.
			throw (DataFormatException) e.getCause();
		}
	}

	/**
	 * Nulls stay in the collection here; NumberComparator ranks them below every non-null entry,
	 * so a non-null maximum is chosen whenever one exists.
	 */
	public static double max(Collection<Object> values) throws DataFormatException {
		try {
			return ValuesCalculator.getDouble(Collections.max(values, new NumberComparator()));
		} catch (IllegalArgumentException e) {
			throw (DataFormatException) e.getCause();
		}
	}


	/**
	 * Sorts the caller's list in place, then takes the middle element for odd size or averages the
	 * two middle ones for even size. Example [4,1,3,2] sorts to [1,2,3,4]; indices 2 and 1 give
	 * (3+2)/2=2.5. Elements are read with a Number cast.
	 */
	public static double median(List<Object> values) {
		if (values.size() == 0) {
			throw new IllegalArgumentException("Values size is 0");
		}
		// A single element is returned without sorting.
		if (values.size() == 1) {
			return ((Number) values.get(0)).doubleValue();
		}
		Collections.sort(values, new NumberComparator());
		if (values.size() % 2 != 0) {
			return ((Number) values.get(values.size() / 2)).doubleValue();
		} else {
			return (((Number) values.get(values.size() / 2)).doubleValue() + ((Number) values.get(values.size() / 2 - 1)).doubleValue()) / 2d;
		}
	}

	/**
	 * null sorts before any non-null entry and two nulls are equal; other entries compare by
	 * getDouble value with Double.compare, which ranks NaN above every other value.
	 */
	private static final class NumberComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) {
				return o1 == null ? (o2 == null ? 0 : -1) : 1;
			} else {
				try {
					return Double.compare(ValuesCalculator.getDouble(o1), ValuesCalculator.getDouble(o2));
				} catch (DataFormatException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}

	/**
	 * Accepts normality when W exceeds 0.95; too few values or a fault status give false. The list
	 * passed in gets sorted.
	 */
	@Deprecated
	public static boolean isNormalDistribution(List<Double> values) {
		double[] res = swilk(values);
		if (res == null) {
			return false;
		} else {
			if (res[0] > 0.95) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
	 * Shapiro-Wilk normality test.
	 *
	 * @param values values to test; the list gets sorted
	 * @return if returned array is not null,  array[0] is W and array[1] is PW
	 */
	public static double[] swilk(List<Double> values) {
		// Fewer than three values gives null.
		if (values.size() < 3) {
			return null;
		}
		// W pairs coefficients with order statistics, so the data must be ascending.
		Collections.sort(values);

		// x and a are 1-based to match SWilk, leaving index 0 unused.
		double[] x = new double[values.size() + 1];

		for (int i = 1; i < x.length; i++) {
			x[i] = values.get(i - 1);
		}


		// One-element arrays carry values in and out: init false makes SWilk compute coefficients,
		// w[0] of 0 asks it to compute W, and ifault receives the status.
		boolean[] init = new boolean[1];
		double[] a = new double[values.size() + 1];
		double[] w = new double[1];
		double[] pw = new double[1];
		int[] ifault = new int[]{-1};

		// n1 equal to n means no censored values; n2 = n/2 is the number of lower-half
		// coefficients.
		SWilk.swilk(init, x, values.size(), values.size(), values.size() / 2, a, w, pw, ifault);

		// Status 2 is set for more than 5000 values, but W and pw are still filled.
		if (ifault[0] == 0 || ifault[0] == 2) {
			return new double[]{w[0], pw[0]};
		} else {
			return null;
		}
	}

	/**
	 * Core of the Shapiro–Wilk test: builds coefficients from normal quantiles, computes W, then
	 * converts W to an upper-tail p-value. Helpers poly, ppnd and alnorm supply polynomial
	 * evaluation, normal quantiles and normal tail areas.
	 */
	private static class SWilk {

		/**
		 * Tables read by poly with the constant term at index 1: C1 and C2 correct the first two
		 * coefficients, C3 to C6 give the mean and log scale of the transformed W, C7 to C9 serve
		 * the censoring adjustment and G the small-sample bound.
		 */
		private static final double[] C1 = new double[]{
				Double.NaN, 0.000000, 0.221157, -0.147981,
				-2.071190, 4.434685, -2.706056
		};

		private static final double[] C2 = new double[]{
				Double.NaN, 0.000000, 0.042981, -0.293762,
				-1.752461, 5.682633, -3.582633
		};

		private static final double[] C3 = new double[]{
				Double.NaN, .5440, -.39978, .025054, -.0006714
		};

		private static final double[] C4 = new double[]{
				Double.NaN, 1.3822, -.77857, .062767, -.0020322
		};

		private static final double[] C5 = new double[]{
				Double.NaN, -1.5861, -.31082, -.083751, .0038915
		};

		private static final double[] C6 = new double[]{
				Double.NaN, -.4803, -.082676, .0030302
		};

		private static final double[] C7 = new double[]{
				Double.NaN, .164, .533
		};

		private static final double[] C8 = new double[]{
				Double.NaN, .1736, .315
		};

		private static final double[] C9 = new double[]{
				Double.NaN, .256, -.00635
		};

		private static final double[] G = new double[]{
				Double.NaN, -2.273, .459
		};

		private static final double Z90 = 1.2816;
		private static final double Z95 = 1.6449;
		private static final double Z99 = 2.3263;
		private static final double ZM = 1.7509;
		private static final double ZSS = .56268;
		private static final double BF1 = .8378;
		private static final double XX90 = .556;
		private static final double XX95 = .622;
		private static final double SQRTH = .70711;
		private static final double TH = .375;
		private static final double SMALL = 1e-19;
		private static final double PI6 = 1.909859;
		private static final double STQR = 1.047198;

		/**
		 * Passed to alnorm so pw is the upper-tail area.
		 */
		private static final boolean UPPER = true;
		/* Coefficients for rational approximation to ppnd */
		/* Approximation for |p - .5| <= .425 */

		private static final double A0_p = 3.3871327179;
		private static final double A1_p = 50.434271938;
		private static final double A2_p = 159.29113202;
		private static final double A3_p = 59.10937472;
		private static final double B1_p = 17.895169469;
		private static final double B2_p = 78.757757664;
		private static final double B3_p = 67.187563600;

		/* Approximation for the tails, r <= 5 */
		private static final double C0_p = 1.4234372777;
		private static final double C1_p = 2.75681539;
		private static final double C2_p = 1.3067284816;
		private static final double C3_p = 0.17023821103;
		private static final double D1_p = 0.7370016425;
		private static final double D2_p = 0.12021132975;

		/* Approximation for the far tails, r > 5 */
		private static final double E0_p = 6.657905115;
		private static final double E1_p = 3.0812263860;
		private static final double E2_p = 0.42868294337;
		private static final double E3_p = 0.017337203997;
		private static final double F1_p = 0.24197894225;
		private static final double F2_p = 0.012258202635;

		/**
		 * Region bounds for ppnd: |p-0.5| up to 0.425 uses A/B, otherwise r = sqrt(-ln(min(p,
		 * 1-p))) up to 5 uses C/D and larger r uses E/F; CONST1 is 0.425² and CONST2 shifts r in
		 * the middle tail.
		 */
		private static final double SPLIT1 = 0.425;
		private static final double SPLIT2 = 5.0;
		private static final double CONST1 = 0.180625;
		private static final double CONST2 = 1.6;

		/**
		 * The class containing these methods has no need for instantiation.
		 */
		private SWilk() {
			super();
		}

		/**
		 * x must be ascending and 1-based. ifault is set before each check, so an early return
		 * leaves the code of the failed check: 3 if n2 < n/2, 1 if n < 3, 4 for invalid censoring,
		 * 5 for more than 80% censored, 6 for a near-zero range.
		 */
		private static void swilk(boolean[] init, double[] x, int n, int n1, int n2, double a[], double w[], double pw[], int[] ifault) {
			// A negative w[0] on entry is a given W to be checked instead of computed; any other
			// value is reset.
			pw[0] = 1.;
			if (w[0] >= 0.)
				w[0] = 1.;

			/* Check input parameters */
			double nd = n;
			ifault[0] = 3;
			int nh = n / 2;
			if (n2 < nh) {
				return;
			}
			ifault[0] = 1;
			if (n < 3) {
				return;
			}

			// If INIT is false, calculates coefficients for the test

			if (!init[0]) {
				if (n == 3) {
					a[1] = SQRTH;
				} else {
					// Start coefficients are normal quantiles at (i-0.375)/(n+0.25) for the lower
					// half; sumBAN doubles their squared sum to cover both halves by symmetry.
					double an25 = nd + 0.25;
					double sumBAN = 0;
					for (int i = 1; i <= n2; ++i) {
						a[i] = ppnd((i - TH) / an25);
						sumBAN += a[i] * a[i];
					}
					sumBAN = sumBAN * 2.;
					double ssumBAN = Math.sqrt(sumBAN);
					double zz = 1. / Math.sqrt(nd);
					// a[1], and for n > 5 also a[2], are replaced by polynomial corrections in
					// 1/sqrt(n); dividing the rest by fac makes the squared coefficients of both
					// halves sum to 1.
					double a1 = poly(C1, 6, zz) - a[1] / ssumBAN;

					// Normalize a's
					int first;
					double fac;
					if (n > 5) {
						first = 3;
						double a2 = -a[2] / ssumBAN + poly(C2, 6, zz);
						fac = Math.sqrt((sumBAN - 2. * a[1] * a[1] - 2. * a[2] * a[2])
								/ (1. - 2. * a1 * a1 - 2. * a2 * a2));
						a[1] = a1;
						a[2] = a2;
					} else {
						first = 2;
						fac = Math.sqrt((sumBAN - 2. * a[1] * a[1]) / (1. - 2. * a1 * a1));
						a[1] = a1;
					}
					for (int j = first; j <= nh; ++j) {
						a[j] = -a[j] / fac;
					}
				}
				// Marks a as computed so later calls with the same arrays reuse it.
				init[0] = true;
			}

			if (n1 < 3) {
				return;
			}

			// ncens counts censored values (n1 < n); censoring needs at least 20 values in all.
			int ncens = n - n1;
			ifault[0] = 4;
			if (ncens < 0 || (ncens > 0 && n < 20)) {
				return;
			}
			ifault[0] = 5;
			double delta = ncens / nd;
			if (delta > .8) {
				return;
			}
			double w1;
			// 1+w[0] is taken as 1-W directly.
			if (w[0] < 0) /* verifying user specified w */ {
				w1 = 1 + w[0];
				ifault[0] = 0;

			} else {

				/* calculate w statistic */

				ifault[0] = 6;
				// Scaling by the range leaves W unchanged, since W is a ratio of products of
				// centered values.
				double range = x[n1] - x[1];
				if (range < SMALL) {
					return;
				}
				ifault[0] = 7;

				double sx = x[1] / range;
				double sa = -a[1];
				// j runs as n+1-i, so the weight is -a[i] in the lower half, +a[n+1-i] in the
				// upper half and 0 at the middle of odd n. Example n=5: -a1, -a2, 0, a2, a1.
				int j = n - 1;
				for (int i = 2; i <= n1; ++i) {
					double xi = x[i] / range;
					sx += xi;
					if (i != j) {
						sa += sign(1, (i - j)) * a[Math.min(i, j)];
					}
					--j;
				}
				ifault[0] = 0;
				// More than 5000 values still gives a result, with status 2.
				if (n > 5000) {
					ifault[0] = 2;
				}

				// Centers weights and scaled data on their means and forms their sums of squares
				// and cross-product.
				sa = sa / n1;
				sx = sx / n1;
				double ssa = 0;
				double ssx = 0;
				double sax = 0;
				j = n;
				for (int i = 1; i <= n1; ++i) {
					double asa;
					if (i != j) {
						asa = sign(1, (i - j)) * a[Math.min(i, j)] - sa;
					} else {
						asa = -sa;
					}
					double xsx = x[i] / range - sx;
					ssa += asa * asa;
					ssx += xsx * xsx;
					sax += asa * xsx;
					--j;
				}
				double temp = Math.sqrt(ssa * ssx);
				// (temp-sax)(temp+sax)/(ssa*ssx) equals 1 - sax²/(ssa*ssx), so W = 1 - w1 is the
				// squared correlation of weights and ordered data, 1 for a perfect fit.
				w1 = (temp - sax) * (temp + sax) / (ssa * ssx);
			}
			w[0] = 1 - w1;

			/* calculate significance level for w (exact for n = 3) */
			if (n == 3) {
				// For n = 3 the p-value follows in closed form from arcsin(sqrt(W)).
				pw[0] = PI6 * (StrictMath.asin(Math.sqrt(w[0])) - STQR);
				return;
			}

			// ln(1-W) is mapped to a roughly standard normal value with mean m and scale s, fitted
			// in n for n up to 11 and in ln n above.
			double y = StrictMath.log(w1);
			double xx = StrictMath.log(nd);
			double m = 0.;
			double s = 1.;
			// For small n, ln(1-W) at or above gamma gives the minimal p-value SMALL; otherwise y
			// becomes -ln(gamma-y). Example n=10: gamma = -2.273+0.459*10 = 2.317.
			if (n <= 11) {
				double gamma = poly(G, 2, nd);
				if (y >= gamma) {
					pw[0] = SMALL;
					return;
				}
				y = -StrictMath.log(gamma - y);
				m = poly(C3, 4, nd);
				s = StrictMath.exp(poly(C4, 4, nd));
			} else {
				m = poly(C5, 4, xx);
				s = StrictMath.exp(poly(C6, 3, xx));
			}
			if (ncens > 0) {
				/* censoring */
				double ld = -StrictMath.log(delta);
				// Censoring shifts m and scales s by an adjustment built from Z90, Z95 and Z99,
				// each raised by a power of -ln of the censored fraction.
				double bf = 1. + xx * BF1;
				double z90 = Z90 + bf * StrictMath.pow(poly(C7, 2, StrictMath.pow(XX90, xx)), ld);
				double z95 = Z95 + bf * StrictMath.pow(poly(C8, 2, StrictMath.pow(XX95, xx)), ld);
				double z99 = Z99 + bf * StrictMath.pow(poly(C9, 2, xx), ld);

				double zfm = (z90 + z95 + z99) / 3.;
				double zsd = (Z90 * (z90 - zfm) + Z95 * (z95 - zfm)
						+ Z99 * (z99 - zfm)) / ZSS;
				double zbar = zfm - zsd * ZM;
				m += zbar * s;
				s *= zsd;
			}
			// Large y, meaning small W, gives a small p-value.
			pw[0] = alnorm((y - m) / s, UPPER);
		}///Swilk

		/* Fortran SIGN: magnitude of i with the sign of j */
		private static int sign(int i, int j) {
			// Example sign(1, -3) gives -1; j of 0 keeps the positive magnitude.
			int indicator = Math.abs(i);
			if (j < 0) {
				indicator = indicator * -1;
			}
			return indicator;
		}

		/* Inverse of the standard normal distribution function */
		private static double ppnd(double p) {
			// Example p = 0.5: q = 0, so the central branch returns 0. p of exactly 0 or 1 makes r
			// zero and returns 0.
			double q = p - 0.5;

			if (Math.abs(q) <= SPLIT1) {
				double r = CONST1 - q * q;
				return q * (((A3_p * r + A2_p) * r + A1_p) * r + A0_p)
						/ (((B3_p * r + B2_p) * r + B1_p) * r + 1.);
			} else {
				double r = (q < 0.) ? p : 1. - p;

				if (r <= 0.) {
					return 0.;
				}
				r = Math.sqrt(-StrictMath.log(r));

				double val;
				if (r <= SPLIT2) {	/* p is not too close to 0 or 1 */
					r = r + (-CONST2);

					val = (((((((C3_p * r + C2_p) * r + C1_p) *
							r + C0_p))) / (((((((D2_p * r + D1_p) *
							r) + 1.)))))));
				} else { /* very close to  0 or 1 */
					r += (-SPLIT2);
					val = (((((((E3_p * r + E2_p) * r + E1_p) *
							r + E0_p))) / (((((((F2_p * r + F1_p) * r) + 1.)))))));
				}

				return (q < 0.0) ? -val : val;
			}
		}

		/*
		 * Evaluates the polynomial cc[1] + x * (cc[2] + ... + x * cc[nord]);
		 * nord is the number of coefficients.
		 */
		private static double poly(double[] cc, int nord, double x) {
			// nord of 1 returns the constant; otherwise Horner's scheme runs from cc[nord] down.
			// Example poly(C7, 2, x) = 0.164 + 0.533x.
			if (nord == 1) {
				return cc[1];
			}

			double p = x * cc[nord];
			if (nord != 2) {
				int n2 = nord - 2;
				int j = n2 + 1;
				for (int i = 1; i <= n2; ++i) {
					p = (p + cc[j]) * x;
					--j;
				}

			}
			return (cc[1] + p);
		}
		//poly


		/*
		 * Standard normal tail area: upper tail if upper is true,
		 * otherwise P{X <= x}.
		 */
		private static double alnorm(double x, boolean upper) {
			// Beyond ltone a requested lower-side value is returned as 1; beyond utzero the upper
			// tail is returned as 0.
			final double con = 1.28;
			final double ltone = 7;
			final double utzero = 18.66;

			final double p = .398942280444;
			final double q = .39990348504;
			final double r = .398942280385;
			final double a1 = 5.75885480458;
			final double a2 = 2.62433121679;
			final double a3 = 5.92885724438;
			final double b1 = -29.8213557807;
			final double b2 = 48.6959930692;
			final double c1 = -3.8052e-08;
			final double c2 = .000398064794;
			final double c3 = -.151679116635;
			final double c4 = 4.8385912808;
			final double c5 = .742380924027;
			final double c6 = 3.99019417011;
			final double d1 = 1.00000615302;
			final double d2 = 1.98615381364;
			final double d3 = 5.29330324926;
			final double d4 = -15.1508972451;
			final double d5 = 30.789933034;

			double y, alnorm;

			boolean up = upper;
			double x1 = x;

			// Reflection: the tail above -x equals the opposite tail at x.
			if (x1 < 0.) {
				x1 = -x1;
				up = !up;
			}
			if (!((x1 > ltone) && ((!up) || (x1 > utzero)))) {
				y = .5 * x1 * x1;
				// Up to con a series in y = x1²/2 around 0.5 is used, above it a continued
				// fraction times exp(-y). Example x=0 gives 0.5.
				if (x1 <= con) {
					alnorm = .5 - x1 *
							(p - q * y / (y + a1 + b1 / (y + a2 + b2 / (y + a3))));
				} else {
					alnorm = r * StrictMath.exp(-y) /
							(x1 + c1 + d1 /
									(x1 + c2 + d2 /
											(x1 + c3 + d3 / (x1 + c4 + d4 / (x1 + c5 + d5 / (x1 + c6))))));
				}
			} else {
				alnorm = 0.0;
			}

			// alnorm holds the upper tail of x1 here; the other side is its complement.
			if (!up) {
				alnorm = 1. - alnorm;
			}

			return alnorm;
		}


	}

	/**
	 * Draws one sample from an angle c uniform on [-π/2, π/2) and r, an exponential draw from -ln
	 * of a uniform, then scales by abscissa. A skewness outside (0, 2] returns 0.
	 */
	public static float randomLevy(float abscissa, float skewness) {
		if (skewness <= 0.0 || skewness > 2.0) {
			return 0.0f;
		}

		// c for "chi", angle
		double c = Math.PI * (Math.random() - 0.5);
		// At 1 the general formula's last factor has exponent 0 and sin/cos is tan, so this branch
		// equals it.
		if (skewness == 1) {
			return (float) (abscissa * Math.tan(c));
		}

		// r for "radius", magnitude
		double r = (-1.0) * Math.log(Math.random());
		// At 2 the general formula simplifies to 2*sin(c)*sqrt(r), since sin(2c) =
		// 2*sin(c)*cos(c).
		if (skewness == 2.0) {
			return (float) (abscissa * (2.0 * Math.sin(c) * Math.sqrt(r)));
		}

		return (float) (abscissa * (Math.sin(skewness * c) / Math.pow(Math.cos(c), 1.0f / skewness)) * Math.pow(Math.cos((1.0f - skewness) * c) / r, (1.0f - skewness) / skewness));
	}

}
