package lt.selmera.chart.style.enums;

/**
 * Direction of an axis marker's label text.
 */
public enum AxisLabelPaint implements StyleObject {
	HORIZONTAL_TEXT, VERTICAL_TEXT;
}
