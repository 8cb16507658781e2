package lt.selmera.chart;

import java.io.Serializable;

import lt.selmera.util.DefaultListenerList;

/**
 * This class is a base class for all chart data models.
 * It provides functionality for firing change events and maintains
 * list of change listeners.
 */
public abstract class AbstractChartDataModel implements ChartDataModel,
                                                        Serializable
{
    private final DefaultListenerList listeners =
          new DefaultListenerList(new ChartDataModelListener[0]);

    /**
     * Listen to model states changes.
     */
    public void addListener(ChartDataModelListener listener) {
        if(listener != null) {
            listeners.addListener(listener);
        }
    }

    public void removeListener(ChartDataModelListener listener) {
        if(listener != null) {
            listeners.removeListener(listener);
        }
    }

    /**
     * Call this when data model changes its state.
     */
    protected void fireModelChanged() {
        fireModelChanged(new ChartDataModelChangeEvent(this));
    }

    protected void fireModelChanged(ChartDataModelChangeEvent event) {
        ChartDataModelListener[] listenerList = (ChartDataModelListener[])
                                                        listeners.getListeners();

        for(int i = 0;  i < listenerList.length;  ++i) {
            ChartDataModelListener listener = listenerList[i];

            listener.modelChanged(event);
        }
    }
}
