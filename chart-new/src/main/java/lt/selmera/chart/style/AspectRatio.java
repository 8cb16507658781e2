package lt.selmera.chart.style;

import lt.selmera.chart.style.enums.StyleObject;

/**
 * Whether a series keeps its x/y scale ratio when zoomed.
 */
public enum AspectRatio implements StyleObject {
	NONE, KEEP;
}
