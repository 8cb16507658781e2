package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.style.Style;

/**
 * Legend symbol of a 2D vector series: the same arrow (shaft and head) as the 3D one.
 */
public class LegendVectorSymbol extends Legend3DVectorSymbol {
	private static final long serialVersionUID = 1L;

	public LegendVectorSymbol(Style style) {
		super(style);
	}
}
