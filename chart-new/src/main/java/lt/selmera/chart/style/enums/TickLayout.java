package lt.selmera.chart.style.enums;

/**
 * Where an axis draws its ticks.
 */
public enum TickLayout implements StyleObject {
	INSIDE, OUTSIDE, CROSS, INVISIBLE;
}
