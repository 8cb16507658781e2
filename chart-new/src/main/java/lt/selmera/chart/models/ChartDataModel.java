package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A data model implementation that is used by the charts and other graphical
 * objects to operate with the data.
 *
 * The data model was designer to be as simple as possible, To put it to work
 * just add the data columns to it using different constructors.
 *
 * If your data model used only one array (not matrix) for add new values you
 * have to use {@link #add(DataColumnType[], Object[]) add(..)} method, rather than
 * setValue, because the constructor will create empty array for the array
 * values
 *
 */

public class ChartDataModel extends AbstractDataModel {

    private static final long serialVersionUID = 5734688049398536401L;

    /**
     * One empty list per DataColumnType, so list index equals column ordinal and add can append to
     * any column without a null check.
     */
    public ChartDataModel() {
        int size = DataColumnType.values().length;
        this.data = new ArrayList[size];
        for (int i = 0; i < size; i++) {
            data[i] = new ArrayList<Object>();
        }
    }

    /**
     * Creates the empty data model.
     *
     * @param valuesInPoint
     *            - ignored
     */
    @Deprecated
    public ChartDataModel(int valuesInPoint) {
        // The argument is not used.
        this();
    }

    /**
     * Use this constructor for array data models.
     *
     * @param columnKeys
     *            - user in order to determine how many dimensions does this data have. Using the
     *            order of the values you need to specify what data should be put in the each column.
     * @param data
     *            - the data that is used for the data model. MUST be matrix Y *
     *            X, where Y is the number of values in point
     */
    public ChartDataModel(DataColumnType[] columnKeys, Object[][] data) {
        this();
        // Each row of data becomes one point through add. For example, keys {KEY, VALUE} with rows
        // {1,10} and {2,20} give KEY [1,2] and VALUE [10,20]. A row longer than columnKeys throws.
        validate(columnKeys, columnKeys == null ? 0 : columnKeys.length);
        for (Object[] values : data) {
            add(columnKeys, values);
        }

        determineDimensions();
    }

    /**
     * Requires at least one key and no more keys than entries in the data.
     */
    private void validate(DataColumnType[] columnKeys, int length) {
        if (columnKeys == null || columnKeys.length == 0) {
            throw new IllegalArgumentException("The data value types was not defined in valType array.");
        }

        if (columnKeys.length > length) {
            throw new IllegalArgumentException("The data value type array is not valid: data model column count is less than data type number.");
        }
    }

    /**
     * Only zero is rejected here. Null input already fails when its length or size is read.
     */
    private void validate(int valuesInPoint) {
        if (valuesInPoint == 0) {
            throw new IllegalArgumentException("The data model is empty. Use another constructor.");
        }
    }

    /**
     * use this constructor for matrix data models
     *
     * @param data
     *            - the data, it should be rectangle and is not validated: Y * X
     */
    public ChartDataModel(Object[][] data) {
        this();
        validate(data.length);

            // Replaces the per-type lists, so column i is read as the DataColumnType whose ordinal
            // is i. Two rows give KEY and VALUE only.
            this.data = new ArrayList[data.length];

        for (int i = 0; i < data.length; i++) {
            this.data[i] = new ArrayList<Object>();

            for (int j = 0; j < data[i].length; j++) {
                this.data[i].add(data[i][j]);
            }
        }

        determineDimensions();
    }

    /**
     * Creates new data model with one column per collection
     *
     * @param data
     *            collection of arrays
     */
    public ChartDataModel(Collection<?>[] data) {
        this();

            // As above, columns are placed by position, not by type.
            this.data = new ArrayList[data.length];

        for (int i = 0; i < data.length; i++) {
            this.data[i] = new ArrayList<Object>();

            for (Object obj : data[i]) {
                this.data[i].add(obj);
            }
        }

        determineDimensions();
    }

    /**
     * Create data model using data type delcarations
     *
     * @param columnKeys
     *            - the column each collection is put into
     * @param data
     *            - the values of each column
     */
    public ChartDataModel(DataColumnType[] columnKeys, Collection<?>[] data) {
        this();

        validate(columnKeys, data.length);

        // Only the first columnKeys.length collections are read. All other types keep the empty
        // lists from this().
        for (int i = 0; i < columnKeys.length; i++) {
            this.data[columnKeys[i].ordinal()] = new ArrayList<Object>();

            for (Object obj : data[i]) {
                this.data[columnKeys[i].ordinal()].add(obj);
            }
        }

        determineDimensions();
    }

    public ChartDataModel(DataColumnType[] columnKeys, Collection<?> columnValues) {
        this();

        validate(columnKeys, columnValues.size());

        // Each element is a whole column, either an array or a collection, matched to columnKeys
        // by position.
        Object[] dataObj = columnValues.toArray();

        for (int i = 0; i < columnKeys.length; i++) {
            addValues(columnKeys[i].ordinal(), dataObj[i]);
        }

        determineDimensions();
    }

    /**
     * Replaces the column with a copy of the items. Null or any value other than an array or
     * Collection is rejected.
     */
    private void addValues(int ordinal, Object value) {
        this.data[ordinal] = new ArrayList<Object>();
        Object[] obj = null;

        if (value instanceof Object[]) {
            obj = (Object[]) value;
        } else if (value instanceof Collection) {
            obj = ((Collection<?>) value).toArray();
        } else {
            throw new IllegalArgumentException("The data type iside the data column colllection wasn't recognized. Use either collection or array.");
        }

        for (Object item : obj) {
            this.data[ordinal].add(item);
        }
    }

    public ChartDataModel(Collection<?> data) {
        this();
        // Element i becomes the column with ordinal i. More elements than DataColumnType values
        // runs past the array and throws.
        validate(data.size());
        Object[] dataObj = data.toArray();

        for (int i = 0; i < dataObj.length; i++) {
            addValues(i, dataObj[i]);
        }

        determineDimensions();
    }

    private void determineDimensions() {
        // Only the first value of column 0 is inspected. If it is an array or collection, the
        // whole model is treated as a matrix. An empty column 0 yields ARRAY.
        if (data != null && data.length > 0 && !data[0].isEmpty() && (data[0].get(0) instanceof Object[] || data[0].get(0) instanceof Collection<?>)) {
            dimensions = DataModelDimensions.MATRIX;
        } else {
            dimensions = DataModelDimensions.ARRAY;
        }
    }

    /**
     * ROWS is the point count of column 0. COLUMNS is the width of its first point, assuming every
     * point has the same width. COLUMNS on an empty column 0 throws from get(0).
     */
    public int getPointCount(MatrixDimensions dim) {
        if (dim == MatrixDimensions.COLUMNS && dimensions != DataModelDimensions.MATRIX) {
            throw new IllegalArgumentException("Your data model is not a matrix. This is used only for matrix data models.");
        }

        if (data == null || data.length == 0 || data[0] == null) {
            return 0;
        }

        if (dim == MatrixDimensions.ROWS) {
            return data[0].size();
        } else if (dim == MatrixDimensions.COLUMNS) {
            Object point = data[0].get(0);

            if (point instanceof Collection<?>) {
                return ((Collection<?>) point).size();
            } else if (point instanceof Object[]) {
                return ((Object[]) point).length;
            } else {
                throw new IllegalArgumentException("Can't access matrix columns. Wrong type, it should be array or collection.");
            }
        }

        return 0;
    }

    public Object getValueAt(DataColumnType valKey, int pointIndex, int valueIndex) {
        if (dimensions == DataModelDimensions.ARRAY) {
            throw new IllegalArgumentException("Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
        }

        // A registered column overrides the raw data.
        DataModelColumn col = columns.get(valKey);

        if (col != null){
            return col.getValue(pointIndex, valueIndex, this);
        }

        int columnIndex = valKey.ordinal();

        if (data.length <= columnIndex) {
            return null;
        }

        ArrayList<Object> column = data[columnIndex];

        // An empty column yields null. Otherwise pointIndex and valueIndex are not range-checked.
        if (column.size() > 0) {
            Object point = column.get(pointIndex);

            if (point instanceof Object[]) {
                return ((Object[]) point)[valueIndex];
            } else if (point instanceof List<?>) {
                return ((List<?>) point).get(valueIndex);
            }
            else if (point instanceof Collection<?>) {
                // Other collections are copied on every call, so lookup cost is linear and follows
                // the collection's iteration order.
                Object[] obj = ((Collection<?>) point).toArray();

                return obj[valueIndex];
            } else {
                throw new IllegalArgumentException("The data type iside the data column colllection wasn't recognized. Use either collection or array.");
            }
        } else {
            return null;
        }
    }

    public Object getValueAt(DataColumnType valKey, int pointIndex) {
        if (dimensions == DataModelDimensions.MATRIX) {
            throw new IllegalArgumentException("Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
        }

        // if there is defined column then it's value should be returned
        DataModelColumn col = columns.get(valKey);
        if (col != null){
            return col.getValue(pointIndex, this);
        }

        int columnIndex = valKey.ordinal();

        if (data.length > columnIndex) {
            List<Object> column = data[columnIndex];

            // An out-of-range index yields null rather than an exception.
            if (pointIndex >= 0 && pointIndex < column.size()) {
                return column.get(pointIndex);
            }
        }

        return null;
    }

    public int getPointCount() {
        if (dimensions != DataModelDimensions.ARRAY) {
            throw new IllegalArgumentException("Wrong data model dimensions, this is not array data model, it is used only for array data models.");
        }

        if (data == null || data.length <= 0 || data[0] == null) {
            return 0;
        }

        return data[0].size();
    }

    public void setValueAt(DataColumnType valKey, int pointIndex, Object value) {
        if (dimensions == DataModelDimensions.MATRIX) {
            throw new IllegalArgumentException("Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
        }

        DataModelColumn col = columns.get(valKey);

        // Values stored in a registered column fire no change event.
        if (col != null){
            col.setValue(pointIndex, value);
            return;
        }

        // Snapshot of the point before the change, one entry per column. Columns shorter than
        // pointIndex leave null.
        Object[] oldValues = new Object[getValuesInPoint()];

        for (int i = 0; i < data.length; i++) {
            if (data[i].size() > pointIndex) {
                oldValues[i] = data[i].get(pointIndex);
            }
        }

        int columnIndex = valKey.ordinal();

        if (data[columnIndex] == null) {
            data[columnIndex] = new ArrayList<Object>();
        }

        ArrayList<Object> column = data[columnIndex];

        // Pads with nulls up to pointIndex. For example, size 2 and pointIndex 4 add three nulls,
        // then index 4 is set.
        if (pointIndex >= column.size()) {
            int old = column.size();

            for (int i = old; i <= pointIndex; i++) {
                column.add(null);
            }
        }

        column.set(pointIndex, value);

        ArrayDataModelChangeEvent event = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.CHANGED, pointIndex, pointIndex, oldValues);
        fireDataChanged(event);
    }

    @SuppressWarnings("unchecked")
    public void setValueAt(DataColumnType valKey, int pointIndex, int valueIndex, Object value) {
        if (dimensions == DataModelDimensions.ARRAY) {
            throw new IllegalArgumentException("Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
        }

        int columnIndex = valKey.ordinal();

        ArrayList<Object> column = data[columnIndex];

        Object point = column.get(pointIndex);
        // Arrays and lists are changed in place, so anyone holding that same object sees the
        // change. Other collections are replaced by a new list.
        if (point instanceof Object[]) {
            ((Object[]) point)[valueIndex] = value;
        } else if (point instanceof List<?>) {
            ((List<Object>) point).set(valueIndex, value);
        } else if (point instanceof Collection<?>) {
            ArrayList<Object> newArray = new ArrayList<Object>();
            newArray.addAll(((Collection<?>) point));
            newArray.set(valueIndex, value);
            data[columnIndex].set(pointIndex, newArray);
        } else {
            throw new IllegalArgumentException("The data type iside the data column colllection wasn't recognized. Use either collection or array.");
        }

        // The event carries valueIndex but no old value.
        MatrixDataModelChangeEvent event = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.CHANGED, pointIndex, pointIndex, valueIndex);
        fireDataChanged(event);
    }

    /**
     * Use to add the array to the array data model. DO NOT USE THIS FOR MATRIX
     * DATA MODELS!
     *
     * @param array
     *            - the values of the array to add
     */
    public void add(Object[] array) {
        // array[i] goes to the column with ordinal i, so {k, v} fills KEY and VALUE.
        for (int row = 0, length = array.length; row < length; row++) {
            data[row].add(array[row]);
        }

        // The new point's index is taken from column 0, so column 0 is assumed to have received a
        // value.
        int index = data[0].size() - 1;

        // Dimensions are recomputed because the first value added may turn the model into a
        // matrix.
        determineDimensions();
        switch (dimensions) {
            case MATRIX:
                MatrixDataModelChangeEvent matrixEv = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED,
                        index, index);
                fireDataChanged(matrixEv);
                break;

            case ARRAY:
                ArrayDataModelChangeEvent arrayEv = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED,
                        index, index);
                fireDataChanged(arrayEv);
                break;
        }
    }

    public void addKeyValues(Object key, Object[] values) {
        // Values are copied into a new list so the point reads as a matrix row and later edits do
        // not touch the caller's array.
        add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { key,
                new ArrayList<Object>(Arrays.asList(values)) });
    }

    /**
     * Check if the certain key is already added to the data model. It assumes
     * that the key is added as the first column of the data in the data model.
     *
     * @param hasKey
     *            - the key to look for
     * @return true if the first column contains the key
     */
    public boolean containsKey(Object hasKey) {
        // Looks only in the KEY column, list 0.
        if (data.length == 0) {
            return false;
        }

        return data[0].contains(hasKey);
    }

    /**
     * Use to add the array (or value if you want) to the array data model. DO
     * NOT USE THIS FOR MATRIX DATA MODELS!
     *
     * @param valTypes
     *            - the type of the object added
     * @param values
     *            - the values of the array to add. If it is not possible to add
     *            all the values to the one column of the data model, it is
     *            assumed that you want to ass all the values to one column
     *            (key). The case is valid when you are adding the values for
     *            category plot model - single line, and want to add the whole
     *            array to one point - e.g KEY column.
     */
    public void add(DataColumnType[] valTypes, Object[] values) {
        int length = values.length;
        int index = 0;

        // For a single KEY type with an array first value, each element of values becomes its own
        // KEY point. For example, {a1, a2} adds two points.
        if (valTypes.length == 1 && valTypes[0] == DataColumnType.KEY && length > 0 && values[0] instanceof Object[]) {
            // special case for category line plots. It is necessary to add all
            // the values to the one key
            index = valTypes[0].ordinal();
            for (Object obj : values) {
                data[index].add(obj);
            }
        } else {
            // values.length must not exceed valTypes.length.
            for (int row = 0; row < length; row++) {
                index = valTypes[row].ordinal();

                data[index].add(values[row]);
            }
        }

        // The event index comes from column 0, so adding without KEY reports the last KEY index.
        index = data[0].size() - 1;

        determineDimensions();
        switch (dimensions) {
            case MATRIX:
                MatrixDataModelChangeEvent matrixEv = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED,
                        index, index);
                fireDataChanged(matrixEv);
                break;

            case ARRAY:
                ArrayDataModelChangeEvent arrayEv = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.ADDED,
                        index, index);
                fireDataChanged(arrayEv);
                break;
        }
    }

    public void remove(int index) {
        // Columns shorter than index are left untouched and report null. No range check is done,
        // so the event still fires.
        Object[] oldValues = new Object[getValuesInPoint()];
        int i = 0;

        for (ArrayList<Object> arr : data) {
            if (null != arr && arr.size() > index) {
                oldValues[i] = arr.remove(index);
            }

            i++;
        }

        switch (dimensions) {
            case MATRIX:
                MatrixDataModelChangeEvent matrixEv = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED,
                        index, index, oldValues);
                fireDataChanged(matrixEv);
                break;

            case ARRAY:
                ArrayDataModelChangeEvent arrayEv = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED,
                        index, index, oldValues);
                fireDataChanged(arrayEv);
                break;
        }
    }

    /**
     * Remove all values from the data model.
     */
    public void removeAll() {
        // Reset points count to 0 in data
        int points = getPointCount(MatrixDimensions.ROWS);
        // The count is read before clearing so the event covers 0..points-1. An empty model gives
        // the range 0..-1.
        for (ArrayList<Object> arrData : this.data) {
            arrData.clear();
        }

        switch (dimensions) {
            case MATRIX:
                MatrixDataModelChangeEvent matrixEv = new MatrixDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED,
                        0, points - 1);
                fireDataChanged(matrixEv);
                break;

            case ARRAY:
                ArrayDataModelChangeEvent arrayEv = new ArrayDataModelChangeEvent(this, DataModelChangeEvent.DataModelEvent.DELETED, 0,
                        points - 1);
                fireDataChanged(arrayEv);
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Listeners and column lists are released when the object is finalized.
        dispose();
        super.finalize();
    }

    public boolean hasColumn(DataColumnType type) {
        int columnPosition = type.ordinal();

        // A raw column counts only when non-empty. Otherwise a registered DataModelColumn also
        // counts.
        if (data.length > columnPosition && data[columnPosition] != null && !data[columnPosition].isEmpty()) {
            return true;
        }

        return columns.containsKey(type);
    }

}
