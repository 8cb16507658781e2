/*
 * Layers one data model on top of others so that each layer reports running totals, as stacked
 * charts need. Each instance wraps a model and links to the layer below and the layer above
 * through SubValue holders. Reads add the sum of the lower layers to this layer's own stored
 * number. Writes subtract that sum, so the wrapped model only ever holds the increment. Events
 * from the wrapped model are re-sent with this layer as their source. The key column and the
 * stacked-by-value mode are kept the same along the whole chain.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.Date;

public class StackedDataModel extends AbstractDataModel implements ChartDataModelListener {
	
	private static final long serialVersionUID = 3821440375502641581L;
	
	/**
	 * The wrapped model; it holds this layer's own increments, not the stacked totals.
	 */
	protected DataModel model = null;
	
	/**
	 * Array and matrix views of the wrapped model; which one is read depends on whether the array
	 * or the matrix accessors are called.
	 */
	protected ArrayDataModel array = null;
	protected MatrixDataModel matrix = null;
	
	/**
	 * Links to the neighbouring layers; a SubValue holding a null model means there is no
	 * neighbour on that side.
	 */
	protected SubValue bottomModel = new SubValue(null);
	protected SubValue topModel = new SubValue(null);

	/**
	 * When true, an array point is matched to the layer below by its key value instead of by its
	 * index.
	 */
	protected boolean stackedByValue = false;
	protected DataColumnType keyType = DataColumnType.KEY;

	public StackedDataModel (DataModel m) {
		super();
		
		this.model = m;

		this.array = m.castToArray();
		this.matrix = m.castToMatrix();
		
		this.dimensions = m.getAddressDimensions();

		// Registering as a listener lets modelChanged re-send every change of the wrapped model
		// under this layer's name.
		this.model.addListener(this);
	}

	public StackedDataModel (DataModel m, DataColumnType type) {
		this (m);
		this.keyType = type;
	}

	/**
	 * Puts another model on top of this one and returns the new top layer, so calls can be chained
	 * as a.setStackedModel(b).setStackedModel(c). The new model may have more points than this
	 * one, but not fewer. A plain model is first wrapped in a new StackedDataModel. The top layer
	 * inherits this layer's key type.
	 */
	public StackedDataModel setStackedModel (DataModel stacked) {
		if (this.getAddressDimensions() != stacked.getAddressDimensions())
			throw new IllegalArgumentException ("Stacking two models with different dimensions is not allowed.");

		ArrayDataModel arrayData = stacked.castToArray();
		MatrixDataModel matrixData = stacked.castToMatrix();

		if (this.getAddressDimensions() == DataModelDimensions.ARRAY) {
			if (this.getPointCount() > arrayData.getPointCount())
				throw new IllegalArgumentException ("Point count in the data models do not match.");
		} else if (this.getAddressDimensions() == DataModelDimensions.MATRIX) {
			if (this.getPointCount(MatrixDimensions.ROWS) > matrixData.getPointCount(MatrixDimensions.ROWS))
				throw new IllegalArgumentException ("Row count in the data models do not match.");
			if (this.getPointCount(MatrixDimensions.COLUMNS) > matrixData.getPointCount(MatrixDimensions.COLUMNS))
				throw new IllegalArgumentException ("Column count in the data models do not match.");
		}
		
		if (stacked instanceof StackedDataModel) {
			((StackedDataModel) stacked).bottomModel = new SubValue(this);
			this.topModel = new SubValue (stacked);
			
			((StackedDataModel) stacked).keyType = this.keyType;
			
			return (StackedDataModel) stacked;
		} else {
			StackedDataModel stacker = new StackedDataModel (stacked);
			stacker.bottomModel = new SubValue(this);
			this.topModel = new SubValue (stacker);
			
			stacker.keyType = this.keyType;

			return stacker;
		}
	}
	
	/**
	 * Cuts the link to the layer below on both ends and resets the key column to KEY; topModel of
	 * this layer is left as it is.
	 */
	public void unstackModel() {
		if (this.bottomModel != null && this.bottomModel.model != null) ((StackedDataModel) this.bottomModel.model).topModel.model = null;
		if (this.bottomModel != null) this.bottomModel.model = null;

		this.keyType = DataColumnType.KEY;
	}

	public DataModelDimensions getAddressDimensions() {
		return this.model.getAddressDimensions();
	}
	
	public int getValuesInPoint() {
		return this.model.getValuesInPoint();
	}

	/**
	 * A column registered for the type takes precedence over stacking. Only non-key columns up to
	 * VALUE are stacked, and only when a layer exists below. Example: three layers store 2, 3 and
	 * 5 at index 4, so the top layer returns 5 + (3 + 2) = 10. A null own value stays null instead
	 * of showing the lower total.
	 */
	public Object getValueAt(DataColumnType type, int point) {
		DataModelColumn column = this.columns.get (type);
		if (column != null)
			return column.getValue (point, this);

		if (this.keyType != type && this.bottomModel.model != null && type.ordinal() <= DataColumnType.VALUE.ordinal()) {
			if (this.array.getValueAt(type, point) != null) {
				return this.convertToDouble (this.array.getValueAt(type, point)) + this.getBottomValueAt(type, point);
			} else
				return null;
		} else {
			return this.array.getValueAt(type, point);
		}
	}

	/**
	 * Does the reverse of getValueAt. With lower layers summing to 5, setting 12 stores 12 - 5 =
	 * 7, so reading back gives 12 again. The old value in the event is the stacked total, not the
	 * stored increment.
	 */
	public void setValueAt(DataColumnType type, int point, Object value) {
		Object oldValue = this.getValueAt (type, point);

		if (this.keyType != type && this.bottomModel.model != null && type.ordinal() <= DataColumnType.VALUE.ordinal()) {
			this.array.setValueAt(type, point, this.convertToDouble(value) - this.getBottomValueAt(type, point));
		} else {
			this.array.setValueAt(type, point, value);
		}

		this.fireDataChanged (new ArrayDataModelChangeEvent (this, DataModelChangeEvent.DataModelEvent.CHANGED, point, point, new Object[] { oldValue }));
	}

	/**
	 * Reading bottomModel.array requires a linked lower layer; both callers check this first. If
	 * the lower model has no value slot at this column's ordinal, the result is 0.0. By value, it
	 * returns the stored value of the first point below with an equal key, in the direct lower
	 * layer only, or 0.0 if none matches. By index, it adds the stored values at the same index
	 * all the way down the chain.
	 */
	public Double getBottomValueAt(DataColumnType columnID, int point) {
		if (this.bottomModel.array.getValuesInPoint() > columnID.ordinal()) {
			if (this.stackedByValue) {
				
				Object key = this.array.getValueAt(this.keyType, point);
				for (int i = 0; i < bottomModel.array.getPointCount(); i++) {

					Object bottomKey = this.bottomModel.array.getValueAt (this.keyType, i);

					if (key != null && bottomKey != null && equals (key, bottomKey))
						return this.convertToDouble(bottomModel.array.getValueAt(columnID, i));
				}
				return 0.0;
				
			} else {
				
				Double bottomValue = 0.0;
				StackedDataModel bottom = this.getBottomModel();
				while (bottom != null) {
					bottomValue += this.convertToDouble(bottom.array.getValueAt(columnID, point));
					bottom = bottom.getBottomModel();
				}
				return bottomValue;
				
			}
			
		} else return 0.0;
	}
	
	/**
	 * Compares keys loosely: numbers by their double value, so 3 matches 3.0; dates by
	 * milliseconds; strings ignoring case.
	 */
	private boolean equals (Object one, Object two) {
		if (one instanceof Number)
			return two instanceof Number && ((Number) one).doubleValue() == ((Number) two).doubleValue();
		else if (one instanceof Date) {
			Date a = ((Date) one);
			Date b = ((Date) two);
			
			return a.getTime() == b.getTime();
		} else if (one instanceof String) {
			return ((String) one).equalsIgnoreCase((String) two);
		} else return one.equals(two);
	}

	public int getPointCount() {
		if (this.dimensions == DataModelDimensions.ARRAY)
			return this.array.getPointCount();
		else
			throw new IllegalArgumentException ("Your data model is not an array. This is used only for array data models.");
	}

	/**
	 * Matrix form of getValueAt: cells are always stacked by their row and column position, never
	 * by key.
	 */
	public Object getValueAt(DataColumnType columnID, int row, int col) {
		if (this.keyType != columnID && this.bottomModel.model != null && columnID.ordinal() <= DataColumnType.VALUE.ordinal()) {
			
			if (this.matrix.getValueAt(columnID, row, col) != null) {
				return this.convertToDouble(this.matrix.getValueAt (columnID, row, col)) + this.getBottomValueAt(columnID, row, col);
			} else
				return null;
		} else {
			return this.matrix.getValueAt(columnID, row, col);
		}
	}

	/**
	 * Matrix form of setValueAt: stores the given total minus the sum of the lower layers at the
	 * same cell.
	 */
	public void setValueAt(DataColumnType type, int row, int col, Object value) {
		Object oldValue = this.getValueAt (type, row, col);

		if (this.keyType != type && this.bottomModel.model != null && type.ordinal() <= DataColumnType.VALUE.ordinal()) {
			this.matrix.setValueAt(type, row, col, this.convertToDouble(value) - this.getBottomValueAt(type, row, col));
		} else {
			this.matrix.setValueAt(type, row, col, value);
		}

		this.fireDataChanged (new MatrixDataModelChangeEvent (this, DataModelChangeEvent.DataModelEvent.CHANGED, row, row, col, new Object[] { oldValue }));
	}

	public Double getBottomValueAt(DataColumnType columnID, int row, int col) {
		if (this.bottomModel.matrix.getValuesInPoint() > columnID.ordinal()) {
			
			Double bottomValue = 0.0;
			StackedDataModel bottom = this.getBottomModel();
			while (bottom != null) {
				bottomValue += this.convertToDouble(bottom.matrix.getValueAt(columnID, row, col));
				bottom = bottom.getBottomModel();
			}
			return bottomValue;
			
		} else return 0.0;
	}

	public int getPointCount(MatrixDimensions dim) {
		if (this.dimensions == DataModelDimensions.MATRIX)
			return this.matrix.getPointCount(dim);
		else
			throw new IllegalArgumentException ("Your data model is not a matrix. This is used only for matrix data models.");
	}

	/**
	 * Null or non-numeric values count as 0.0, so gaps in lower layers add nothing to the total.
	 */
	private double convertToDouble (Object value) {
		if (value != null && value instanceof Number)
			return ((Number) value).doubleValue();
		else
			return 0.0;
	}

	public StackedDataModel getBottomModel() {
		return (StackedDataModel) this.bottomModel.model;
	}
	
	public StackedDataModel getTopModel() {
		return (StackedDataModel) this.topModel.model;
	}

	public boolean isStackedByValue() {
		return stackedByValue;
	}

	/**
	 * Walks up to the top layer and then down to the bottom one, so every layer in the chain ends
	 * up with the same mode. Only this layer fires the change event.
	 */
	public void setStackedByValue(boolean stackedByValue) {
		
		if (this.dimensions == DataModelDimensions.MATRIX) 
			throw new IllegalArgumentException ("Stacked by value property for stacked matrixes can't be set, since all values are stacked according to matrix position.");
		
		this.stackedByValue = stackedByValue;
		StackedDataModel model = this;
		while (model.topModel.model != null) {
			model = (StackedDataModel) model.topModel.model;
			model.stackedByValue = stackedByValue;
		}
		while (model.bottomModel.model != null) {
			model = (StackedDataModel) model.bottomModel.model;
			model.stackedByValue = stackedByValue;
		}

		this.fireDataChanged(new DataModelChangeEvent (this, DataModelChangeEvent.DataModelEvent.CHANGED));
	}

	/**
	 * Spreads the key column over the whole chain in the same way as setStackedByValue, so key
	 * columns are skipped when stacking and key lookups match.
	 */
	public void setKeyType(DataColumnType type) {
		
		if (this.dimensions == DataModelDimensions.MATRIX) 
			throw new IllegalArgumentException ("Key value for stacked matrixes can't be set, since all values are stacked.");
		
		this.keyType = type;
		StackedDataModel model = this;
		while (model.topModel.model != null) {
			model = (StackedDataModel) model.topModel.model;
			model.keyType = type;
		}
		while (model.bottomModel.model != null) {
			model = (StackedDataModel) model.bottomModel.model;
			model.keyType = type;
		}

		this.fireDataChanged(new DataModelChangeEvent (this, DataModelChangeEvent.DataModelEvent.CHANGED));
	}

	public DataModel getModel() {
		return this.model;
	}

	public DataColumnType getKeyType() {
		return this.keyType;
	}

	/**
	 * Rewrites the event source before re-firing, so listeners see the stacked layer and not the
	 * wrapped model.
	 */
	public void modelChanged(DataModelChangeEvent event) {
		event.source = this;
		this.fireDataChanged (event);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		dataListeners.removeAllListeners();
	}
	
	public boolean hasColumn(DataColumnType type) {
		return model.hasColumn(type);
	}
	
	/**
	 * Holds a neighbour model together with its array and matrix views; a null model leaves both
	 * views null.
	 */
	private static class SubValue implements Serializable {
		
		private static final long serialVersionUID = -2782538548510844920L;

		protected DataModel model;

		private ArrayDataModel array;
		private MatrixDataModel matrix;

		protected DataColumnType valType;

		public SubValue (DataModel m) {
			super();
			this.model = m;

			if (m != null) {
				this.array = m.castToArray();
				this.matrix = m.castToMatrix();
			}
		}

	}

}
