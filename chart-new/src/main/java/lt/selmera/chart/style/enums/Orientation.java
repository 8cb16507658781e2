package lt.selmera.chart.style.enums;

/**
 * Direction an axis, bar or legend runs in.
 */
public enum Orientation implements StyleObject {
	HORIZONTAL, VERTICAL;
}
