/*
 * Callback for changes in a chart data model; series register one while active.
 */
package lt.selmera.chart;

import java.util.EventListener;

public interface ChartDataModelListener extends EventListener {

    /**
     * The event may be an IndexedDataModelChangeEvent giving the changed index range.
     */
    void modelChanged(ChartDataModelChangeEvent event);
}
