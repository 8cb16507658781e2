package lt.selmera.chart.style.enums;

/**
 * What the legend entries of a pie show.
 */
public enum PieLegendFormat implements StyleObject {
	VALUE_LABELS, PERCENT_LABELS, SLICE_NAME_LABELS, CUSTOM_LABELS;
}
