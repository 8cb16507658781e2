package lt.selmera.chart.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The class <code>MinMaxValues</code> describes minimal and maximal
 * values of some point or data bounds.
 * 
 */

public class MinMaxValues  implements Serializable{

	/** tells a compiler that this class is serializable */
	private static final long serialVersionUID = -8487238401925491620L;

	/** the minimal value */
	private Object min = null;
	
	/** the maximal value */
	private Object max = null;

	/**
	 * Constructs a new object.
	 */
	
	public MinMaxValues() {
		super();
	}

	/**
	 * Gets the minimal value.
	 * @return minimal value.
	 */
	
	public Object getMin() {
		return min;
	}
	
	/**
	 * Sets the minimal value of the series. If <code>aMin</code> is
	 * less than the current minimal value, then <code>aMin</code>
	 * will become the minimal value.
	 * @param aMin - possible minimal value of series.
	 */
	
	public void setMin(Object aMin) {
		initValues(aMin);
		// Comparison is delegated to ParseUtil.isSmaller. The first value is compared against the
		// sentinel set by initValues.
		if (ParseUtil.isSmaller(aMin, min)) {
			min = aMin;
		}
	}

	/**
	 * Sets the minimal value of the series. If <code>aMin</code> is
	 * less than the current minimal value, then <code>aMin</code>
	 * will become the minimal value.
	 * @param aMin - possible minimal double value.
	 */
	
	public void setMin(double aMin) {
		initValues();
		// Nothing changes if min already holds a non-Number, for example a Date millis value
		// stored as Long.
		if (min instanceof Number) {
			double m = ((Number)min).doubleValue();
			// A value within DoubleComparator.EPSILON of the current minimum keeps the old
			// minimum.
			if (aMin < m && !DoubleComparator.equals(aMin, m)) {
				min = aMin;
			}
		} 
	}

	/**
	 * Gets the maximal value.
	 * @return maximal value.
	 */
	
	public Object getMax() {
		return max;
	}
	
	/**
	 * Sets the maximal value of the series. If <code>aMax</code> is
	 * greater than the current maximal value, then <code>aMax</code>
	 * will become the maximal value.
	 * @param aMax - possible maximal value of series.
	 */
	
	public void setMax(Object aMax) {
		initValues(aMax);
		if (ParseUtil.isSmaller(max, aMax)) {
			max = aMax;
		}
	}

	/**
	 * Sets the maximal value of the series. If <code>aMax</code> is
	 * greater than the current maximal value, then <code>aMax</code>
	 * will become the maximal value.
	 * @param aMax - possible maximal double value.
	 */
	
	public void setMax(double aMax) {
		initValues();
		if (max instanceof Number) {
			double m = ((Number)max).doubleValue();
			if (aMax > m && !DoubleComparator.equals(aMax, m)) {
				max = aMax;
			}
		} 
	}
	
	/**
	 * Sets minimal and maximal values.
	 * @param aValue - the value to which minimal and maximal values
	 * should be set.
	 */
	
	public void setMinMax(Object aValue) {
		// Order does not matter; after the first value on empty bounds, min and max both equal it.
		setMax(aValue);
		setMin(aValue);
	}

	/**
	 * Sets minimal and maximal values.
	 * @param aValue - the value to which minimal and maximal values
	 * should be set.
	 */
	
	public void setMinMax(double aValue) {
		setMax(aValue);
		setMin(aValue);
	}
	
	/**
	 * Resets minimal and maximal values.
	 */
	
	public void resetMinMax() {
		// Nulls make the next setter call reinstall the sentinels.
		min = null;
		max = null;
	}

	/**
	 * Initializes the values if necessary.
	 * @param aValue - the value to be initialized according.
	 */
	
	private void initValues(Object aValue) {
		// A null value, or one that is neither a Number nor a Date, leaves the bounds unset.
		if (aValue != null) { 
			if (min == null || max == null) {
				if (aValue instanceof Number) {
					// Sentinels are chosen so that any real value replaces both: the largest
					// double for min, its negation for max.
					min = Double.MAX_VALUE;
					max = -Double.MAX_VALUE;
				} else if (aValue instanceof Date) {
					// Date bounds are kept as millisecond Long values, not as Date objects.
					min = new Date(Long.MAX_VALUE).getTime();
					max = new Date(-Long.MAX_VALUE).getTime();
				}
			}
		}
	}

	/**
	 * Initializes the values if necessary.
	 */
	
	private void initValues() {
		if (min == null || max == null) {
			min = Double.MAX_VALUE;
			max = -Double.MAX_VALUE;
		}
	}
	
}
