package lt.selmera.chart.style.enums;

/**
 * How 3D axis text is turned against its axis.
 */
public enum TextOrientation implements StyleObject {
	PARALLEL, PERPENDICULAR, HORIZONTAL;
}
