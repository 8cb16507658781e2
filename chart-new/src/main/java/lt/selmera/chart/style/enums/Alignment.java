package lt.selmera.chart.style.enums;

/**
 * Horizontal or vertical placement of an object in its box.
 */
public enum Alignment implements StyleObject {
	LEFT, CENTER, RIGHT, TOP, BOTTOM;
}
