package lt.selmera.chart.util;

/**
 * The class contains utility methods for numbers manipulation.
 * 
 */

public final class NumberUtil {

	/** smallest double step */
	private static double smallestDoubleStep = 0.0;
	
	/**
	 * Constructs a new object.
	 */
	
	private NumberUtil() {
		super();
	}

	/**
	 * Gets the smallest zoom step.
	 * @return the smallest zoom step.
	 */
	
	public static double getSmallestZoomStep() {
		// Ten times the double step, about 1.5e-4 with the default epsilon.
		return getSmallestDoubleStep() * 10;
	}
	
	/**
	 * Gets the smallest double step.
	 * @return the smallest double step.
	 */
	
	public static double getSmallestDoubleStep() {
		// Computed once and cached in the static field.
		if (smallestDoubleStep == 0) {
			double res = 1;
			do {
				res *= 0.5;
			} while (!DoubleComparator.equals(1 + res, 1));
			smallestDoubleStep = res * 2;
		}
		
		return smallestDoubleStep;
	}
	
}
