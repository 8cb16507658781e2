package lt.selmera.chart.legend;

import java.io.Serializable;

import lt.selmera.chart.engine.LegendSymbol;

/**
 * Makes the legend symbol for one element (by index) of a series.
 */
public abstract class IndexedEntityLegendSymbolFactory implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract LegendSymbol createLegendSymbol(int index);
}
