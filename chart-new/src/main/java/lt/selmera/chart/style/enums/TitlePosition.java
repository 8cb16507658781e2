package lt.selmera.chart.style.enums;

/**
 * Where an axis title stands: beside the labels or below them.
 */
public enum TitlePosition implements StyleObject {
	INLINE, BELOW;
}
