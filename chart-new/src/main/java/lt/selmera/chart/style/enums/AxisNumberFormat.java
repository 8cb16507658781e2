package lt.selmera.chart.style.enums;

/**
 * How axis numbers are written.
 */
public enum AxisNumberFormat implements StyleObject {
	DECIMAL, EXPONENTIAL;
}
