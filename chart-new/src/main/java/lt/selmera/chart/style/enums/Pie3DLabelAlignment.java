package lt.selmera.chart.style.enums;

/**
 * How slice labels of a 3D pie are turned.
 */
public enum Pie3DLabelAlignment implements StyleObject {
	HORIZONTAL, ROTATED, CIRCULAR, LEFT_RIGHT;
}
