package lt.selmera.chart.legend;

/**
 * Makes the legend symbol of one element (bar, slice) of a series.
 */
public interface IndexedEntityLegendSymbolFactory {

    LegendSymbol createLegendSymbol(int index);
}
