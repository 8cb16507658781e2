package lt.selmera.chart.models;

import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.util.IntArray;

/**
 * A view of another (x, y) model that keeps only the values at listOfIndexes
 * (all of them while no filter was applied). Subclasses fill listOfIndexes.
 */
public abstract class FilteredChartDataModel2D implements ChartDataModel2D {

    protected ChartDataModel2D dataModel;
    protected IntArray listOfIndexes;

    /** True when the value at index of model is to be left out. */
    public abstract boolean filter(ChartDataModel2D model, int index);

    public int getValueCount() {
        return listOfIndexes == null ? dataModel.getValueCount() : listOfIndexes.size();
    }

    public Object getXValueAt(int index) {
        return dataModel.getXValueAt(toModelIndex(index));
    }

    public Object getYValueAt(int index) {
        return dataModel.getYValueAt(toModelIndex(index));
    }

    protected int toModelIndex(int index) {
        return listOfIndexes == null ? index : listOfIndexes.elementAt(index);
    }

    public void addListener(ChartDataModelListener listener) {
        dataModel.addListener(listener);
    }

    public void removeListener(ChartDataModelListener listener) {
        dataModel.removeListener(listener);
    }
}
