package lt.selmera.chart.style.enums;

/**
 * What the slice labels of a pie show.
 */
public enum PieLabelFormat implements StyleObject {
	VALUE_LABELS, PERCENT_LABELS, SLICE_NAME_LABELS, CUSTOM_LABELS;
}
