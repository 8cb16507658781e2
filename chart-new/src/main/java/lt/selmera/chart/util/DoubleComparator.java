package lt.selmera.chart.util;

public final class DoubleComparator {
    private DoubleComparator() {}

    /** default delta used by the comparisons */
    public static final double EPSILON = 0.00001;

    /**
     * Tests if 2 double point precision numbers are equal within the default delta
     * @param d1 first double
     * @param d2 second double
     * @return true if |d1 - d2| < EPSILON
     *         false otherwise
     */
    public static boolean equals(double d1, double d2) {
        return equals(d1, d2, EPSILON);
    }
    
    public static boolean equals(final double d1, final double d2, final double delta) {
        // Handles equal infinities, whose difference would be NaN and fail the delta test.
        if (d1 == d2) {
        	return true;
        }
        return Math.abs(d1 - d2) < delta;
    }

	public static boolean greaterThan(double d1, double d2)
	{
		return greaterThan(d1, d2, EPSILON);
	}

	public static boolean greaterThan(double d1, double d2, double delta)
	{
		// Strict and beyond the delta. For example, 1.000005 is not greater than 1.0 with the
		// default EPSILON.
		return (d1 - d2) > delta;
	}
	
	public static boolean lessThan(double d1, double d2)
	{
		return lessThan(d1, d2, EPSILON);
	}

	public static boolean lessThan(double d1, double d2, double delta)
	{
		return (d2 - d1) > delta;
	}

	public static boolean lessOrEqual(double d1, double d2)
	{
		return lessOrEqual(d1, d2, EPSILON);
	}

	public static boolean lessOrEqual(double d1, double d2, double delta)
	{
		// True when d1 is below d2, or when the two lie within delta of each other.
		return lessThan(d1, d2, delta) || equals(d1, d2, delta);
	}

	public static boolean greaterOrEqual(double d1, double d2)
	{
		return greaterOrEqual(d1, d2, EPSILON);
	}

	public static boolean greaterOrEqual(double d1, double d2, double delta)
	{
		return greaterThan(d1, d2, delta) || equals(d1, d2, delta);
	}

}
