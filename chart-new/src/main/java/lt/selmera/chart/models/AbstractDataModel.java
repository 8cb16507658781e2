package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.util.listener.DefaultListenerList;

/**
 * Base for models that can act as an array or a matrix. The dimensions field decides which view
 * castToArray and castToMatrix hand out.
 */
public abstract class AbstractDataModel  implements ArrayDataModel, MatrixDataModel, Serializable {
    private static final long serialVersionUID = -7572171651621104564L;

    /* Dimensions of the data model, array or matrix */
    protected DataModelDimensions dimensions;

    public DataModelDimensions getAddressDimensions() {
        return dimensions;
    }

    /**
     * The list of the listeners that is listening for the changes in the data model.
     */
    protected final DefaultListenerList<ChartDataModelListener> dataListeners;

    /**
     * A column registered here takes precedence over the raw list for the same type when values
     * are read. The extra semicolon is an empty declaration and is harmless.
     */
    protected Map<DataColumnType, DataModelColumn> columns = new EnumMap<DataColumnType, DataModelColumn>(DataColumnType.class);;

    /**
     * One list per column. ChartDataModel addresses these by DataColumnType ordinal, except in
     * constructors that fill them by position.
     */
    protected ArrayList<Object>[] data;
    // determine if the model is suspended. This is done in order to prevent updates when user is modifying the data
    protected boolean suspended = false;

    public AbstractDataModel() {
        dataListeners = new DefaultListenerList<ChartDataModelListener>(new ChartDataModelListener[] {});
        this.dimensions = DataModelDimensions.ARRAY;
    }

    /**
     * Add listener to listen for the changes in the data model
     *
     * @param ls
     *            the listener.
     */
    public void addListener(ChartDataModelListener ls) {
        if (ls != null)
            dataListeners.addListener(ls);
    }

    /**
     * Removes the listener for the changes in data model.
     *
     * @param ls
     *            - the listener.
     */
    public void removeListener(ChartDataModelListener ls) {
        if (ls != null)
            dataListeners.removeListener(ls);
    }

    public int getValuesInPoint(){
        if (data != null){
            return data.length;
        }

        return 0;
    }

    /**
     * Counts only columns holding at least one value, unlike getValuesInPoint, which counts every
     * slot. For example, with 16 slots and only KEY and VALUE filled, this returns 2.
     */
    int getValuesInPointEx() {
        if (data != null){
            int number = 0;
            for (ArrayList<Object> arrData : data){
                if (null != arrData && arrData.size() > 0) {
                    number++;
                }
            }

            return number;
        }

        return 0;
    };

    public ArrayDataModel castToArray(){
        // Returns null instead of throwing for a matrix model, so callers must check the result.
        return dimensions == DataModelDimensions.ARRAY ? this : null;
    }

    public MatrixDataModel castToMatrix(){
        return dimensions == DataModelDimensions.MATRIX ? this : null;
    }

    /**
     * Notifies all registered listeners about data changes.
     *
     * @param evt
     *            the event containing information about event sequence.
     */
    public void fireDataChanged(DataModelChangeEvent evt) {
        // While suspended, events are dropped, not queued.
        if (suspended) return;
        // notify the listeners
        ChartDataModelListener[] listeners = dataListeners.getListeners();
        for (ChartDataModelListener listener : listeners)
            listener.modelChanged(evt);
    }

    /**
     * Adds the column to the data model by specifying column id of the data. If
     * such column id is already used in columns it will be overwritten
     *
     * @param columnId
     *            - column id, e.g. DataColumnType.VALUE
     * @param column
     *            - data model column, it could be done by direct column
     *            overriding or using more advanced factory method
     */
    public void addColumn(DataColumnType columnId, DataModelColumn column) {
        columns.put(columnId, column);
    }

    public void dispose() {
        dataListeners.removeAllListeners();
        // Expects data and every slot to be non-null. Afterwards the slots are null, so the model
        // must not be used again.
        for (int i = 0; i < data.length; i++) {
            data[i].clear();
            data[i] = null;
        }
    }

    public void suspendListeners() {
        suspended = true;
    }

    public void resumeListeners() {
        // Resuming does not replay dropped events, so callers fire a change event themselves if
        // needed.
        suspended = false;
    }

    public Map<DataColumnType, DataModelColumn> getColumns() {
        return columns;
    }

    public void setColumns(Map<DataColumnType, DataModelColumn> columns) {
        this.columns = columns;
    }
}
