package lt.selmera.chart.style.enums;

/**
 * How slice labels of a pie are turned.
 */
public enum PieLabelAlignment implements StyleObject {
	HORIZONTAL, ROTATED, CIRCULAR, LEFT_RIGHT;
}
