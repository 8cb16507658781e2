package lt.selmera.chart.style.enums;

/**
 * Which of an object's styles is asked for.
 */
public enum StyleType implements StyleObject {
	PAINT, TEXT, GRADIENT, HATCH, BACKGROUNDIMG, TICK, ARROW, LABEL, TITLE;
}
