package lt.selmera.chart;

import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;

/**
 * A chart object that shows the values of a data model and has a legend entry.
 */
public interface ChartSeries extends ChartObject, ChartEntity {

    void setName(String name);

    String getName();

    LegendSymbol createLegendSymbol();

    Legend.Entry createLegendEntry();
}
