package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.LogicalParser;

/**
 * Defines a meta data model, which stores meta data for a main chart data model. A value for the selected meta data type
 * might be bound to a whole data model, to a certain column-row position or to a data object, which meets the user defined
 * criteria.
 */
public class MetaDataModel implements Serializable {
	private static final long serialVersionUID = 1177962664102488608L;

	/**
	 * Keys are dataType.name() alone, or the name followed by a column, or "row.column". Hashtable
	 * rejects null values, so setData with a null value throws.
	 */
	Hashtable<String, Object> dataMap = new Hashtable<String, Object>();

	ArrayList<ExpressionStorage> expressionList = new ArrayList<ExpressionStorage>();

	protected Map<MetaDataType, DataModelColumn> virtualColumns = new EnumMap<MetaDataType, DataModelColumn>(
			MetaDataType.class);

	/**
	 * Creates a MetaDataModel instance
	 */
	public MetaDataModel() {
	}

	/**
	 * value must contain "$index$", or indexOf returns -1 and append throws. Only the first
	 * occurrence is replaced; 7 is its length. For example, "a$index$b" with column 3 gives "a3b".
	 */
	protected String exchangeExpression(int column, String value) {
		int index = value.indexOf("$index$");
		StringBuilder sb = getTempStringBuilder();
		sb.append(value, 0, index);
		sb.append(StyleUtils.getIntegerString(column));
		sb.append(value, index + 7, value.length());
		String s = sb.toString();
		sb.setLength(0);
		return s;
	}

	/**
	 * Sets the data object for a specified current meta data type.
	 * 
	 * @param dataType
	 * @param value
	 */
	public void setData(MetaDataType dataType, Object value) {
		validate(dataType, value);
		dataMap.put(dataType.name(), value);
	}

	/**
	 * Sets the data object bound to a certain data model column for the current meta data type.
	 * 
	 * @param dataType
	 * @param column
	 *            - the array data column
	 * @param value
	 */
	public void setData(MetaDataType dataType, int column, Object value) {
		validate(dataType, value);
		StringBuilder sb = getTempStringBuilder();
		sb.append(dataType.name());
		sb.append(StyleUtils.getIntegerString(column));
		String key = sb.toString();
		sb.setLength(0);
		dataMap.put(key, value);
	}

	/**
	 * Sets the data object for the specified row and column of the data matrix and for the current meta data type.
	 * 
	 * @param dataType
	 * @param row
	 * @param column
	 * @param value
	 */
	public void setData(MetaDataType dataType, int row, int column, Object value) {
		validate(dataType, value);
		StringBuilder sb = getTempStringBuilder();
		sb.append(dataType.name());
		sb.append(StyleUtils.getIntegerString(row));
		// The dot keeps row 1, column 23 ("1.23") apart from row 12, column 3 ("12.3").
		sb.append(".");
		sb.append(StyleUtils.getIntegerString(column));
		String key = sb.toString();
		sb.setLength(0);
		dataMap.put(key, value);
	}

	/**
	 * Sets the data object bound to the specified data expression. The assigned data object will be returned by the data
	 * models getData() method only when logical resolution of the data expression will return truth for the evaluated data
	 * object.
	 * 
	 * @param dataType
	 * @param value
	 *            - the expression
	 * @param object
	 *            - the data object to be bound to
	 * @throws Exception
	 */
	public void setData(MetaDataType dataType, String value, Object object) throws Exception {
		validate(dataType, object);
		expressionList.add(new ExpressionStorage(dataType, new LogicalParser(value), object));
	}

	public void setData(MetaDataType dataType, DataModelColumn dataColumn) {
		// Replaces any earlier column for this type. In getData a virtual column wins over
		// expressions and map values, but only for a model of the matching kind.
		virtualColumns.put(dataType, dataColumn);
	}

	/**
	 * Gets the data object for the specified data model coordinates and for the current meta data type.
	 * 
	 * @param dataType
	 * @param point
	 *            - the array column
	 * @param dataModel
	 *            - the array data model
	 * @return
	 */
	public Object getData(MetaDataType dataType, int point, DataModel dataModel) {
		DataModelColumn position = virtualColumns.get(dataType);
		if (position != null) {
			if (dataModel instanceof ArrayDataModel) {
				return position.getValue(point, (ArrayDataModel) dataModel);
			}
		}
		// Finds matching expression data object, if one exists
		int l = expressionList.size();
		ExpressionStorage storage;
		for (int i = 0; i < l; i++) {
			storage = expressionList.get(i);
			if (storage.dataType == dataType) {
				if (evaluateArrayData(point, dataModel, storage.logParser)) {
					return storage.object;
				}
			}
		}

		// Return non expression object, if column data not exists
		Object object;
		// Falls back to the key for this point, then to the value bound to the whole type.
		StringBuilder sb = getTempStringBuilder();
		sb.append(dataType.name());
		sb.append(StyleUtils.getIntegerString(point));
		String key = sb.toString();
		sb.setLength(0);
		object = dataMap.get(key);
		if (object == null) {
			return dataMap.get(dataType.name());
		}
		return object;
	}

	/**
	 * Gets the meta data object for the specified value of the data model column and for the current meta data type. The
	 * specified value is evaluated for each defined expression. If a matching fulfilled expression is found, the bound data
	 * object is returned. If there are no matching expressions a meta object bound to a column is returned. If there are no
	 * data objects bound to a column the matching non-expression object is returned.
	 * 
	 * @param dataType
	 * @param value
	 *            - the evaluated array column value
	 * @param column
	 *            - array data column
	 * @return
	 */
	public Object getData(MetaDataType dataType, String value, int column) {
		ExpressionStorage storage;
		int l = expressionList.size();
		for (int i = 0; i < l; i++) {
			storage = expressionList.get(i);
			try {
				if (storage.dataType != dataType) {
					continue;
				}

				LogicalParser parser = storage.logParser;
				parser.setVariable("index", column);
				// Any exception from parsing value, including a null value, or from eval with it,
				// falls back to eval() without a value. Any other exception is printed and the
				// next expression is tried.
				try {
					if (parser.eval(Double.parseDouble(value))) {
						return storage.object;
					}
				} catch (Exception e) {
					// Value is not numeric, evaluate the expression without it
					if (parser.eval()) {
						return storage.object;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Object object;
		StringBuilder sb = getTempStringBuilder();
		sb.append(dataType.name());
		sb.append(StyleUtils.getIntegerString(column));
		String key = sb.toString();
		sb.setLength(0);
		object = dataMap.get(key);
		if (object == null) {
			return dataMap.get(dataType.name());
		}
		return object;
	}

	/**
	 * Gets a data object for the specified data model matrix coordinates and for the current meta data type. First, object
	 * is searched by row-column and then by the meta data type only.
	 * 
	 * @param dataType
	 * @param row
	 * @param column
	 * @return
	 */
	public Object getData(MetaDataType dataType, int row, int column, DataModel dataModel) {
		DataModelColumn position = virtualColumns.get(dataType);
		if (position != null) {
			if (dataModel instanceof MatrixDataModel) {
				return position.getValue(row, column, (MatrixDataModel) dataModel);
			}
		}

		// Finds matching expression data object, if one exists
		ExpressionStorage storage;
		int l = expressionList.size();
		for (int i = 0; i < l; i++) {
			storage = expressionList.get(i);
			if (storage.dataType == dataType) {
				if (evaluateMatrixData(row, column, dataModel, storage.logParser)) {
					return storage.object;
				}
			}
		}
		// Return non expression object, if column data not exists
		Object object;
		StringBuilder sb = getTempStringBuilder();
		sb.append(dataType.name());
		sb.append(StyleUtils.getIntegerString(row));
		sb.append(".");
		sb.append(StyleUtils.getIntegerString(column));
		String key = sb.toString();
		sb.setLength(0);
		object = dataMap.get(key);
		if (object == null) {
			return dataMap.get(dataType.name());
		}
		return object;
	}

	/**
	 * Clears expression logic containers.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void dispose() {
		int size = expressionList.size();
		for (int i = 0; i < size; i++) {
			expressionList.get(i).logParser.dispose();
		}
		expressionList.clear();
		dataMap.clear();
	}

	private boolean evaluateArrayData(int point, DataModel dataModel, LogicalParser parser) {
		// One slot per value in the point, indexed by column type. Null stays null, and a
		// non-numeric object such as a Date becomes 0.0.
		Double[] p = new Double[dataModel.getValuesInPoint()];
		int length = p.length;
		Object d;
		Number n;
		for (int j = 0; j < length; j++) {
			d = ((ArrayDataModel) dataModel).getValueAt(DataColumnType.getByIndex(j), point);
			if (d instanceof Number) {
				n = (Number) d;
				if (n instanceof Double) {
					p[j] = (Double) n;
				} else {
					p[j] = n.doubleValue();
				}
			} else {
				if (d == null) {
					p[j] = null;
				} else {
					p[j] = 0.0;
				}
			}
		}
		parser.setDataModel(dataModel);
		parser.setVariable("index", point);
		return parser.eval(p);
	}

	private boolean evaluateMatrixData(int row, int column, DataModel dataModel, LogicalParser parser) {
		// Unlike the array case, non-numeric values stay null here.
		Double[] p = new Double[dataModel.getValuesInPoint()];
		int length = p.length;
		Object d;
		Number n;
		for (int j = 0; j < length; j++) {
			d = ((MatrixDataModel) dataModel).getValueAt(DataColumnType.getByIndex(j), row, column);
			if (d instanceof Number) {
				n = (Number) d;
				if (n instanceof Double) {
					p[j] = (Double) n;
				} else {
					p[j] = n.doubleValue();
				}
			}
		}
		parser.setDataModel(dataModel);
		parser.setVariable("row", row);
		parser.setVariable("column", column);
		return parser.eval(p);
	}

	@Override
	protected void finalize() throws Throwable {
		// Disposing releases the parsers even if dispose was never called.
		dispose();
		super.finalize();
	}

	private void validate(MetaDataType dataType, Object object) {
		// TODO: some validation? Not sure, that object class shall be validated.
	}

	/**
	 * Clears all defined expressions.
	 */
	public void clear() {
		// Only expressions are removed; dataMap and virtualColumns keep their entries.
		expressionList.clear();
	}

	private static class ExpressionStorage implements Serializable {
		private static final long serialVersionUID = -5860590133763189834L;
		protected LogicalParser logParser;
		protected Object object;
		protected MetaDataType dataType = null;

		public ExpressionStorage(MetaDataType dataType, LogicalParser parser, Object object) {
			this.dataType = dataType;
			this.logParser = parser;
			this.object = object;
		}

	}

	private StringBuilder tempStringBuilder;

	/**
	 * One builder is reused by every key build on this instance, so each caller takes toString
	 * before any other call reuses it.
	 */
	private StringBuilder getTempStringBuilder() {
		if (tempStringBuilder == null) {
			tempStringBuilder = new StringBuilder();
		} else {
			tempStringBuilder.setLength(0);
		}
		return tempStringBuilder;
	}
}
