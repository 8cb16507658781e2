package lt.selmera.chart.spc.math;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * This is the base for the SPC calculators. It holds number parsing, row-to-line copying, and
 * lookup tables keyed by subgroup size.
 */
public abstract class ValuesCalculator {

	private static NumberFormat format = NumberFormat.getInstance(Locale.US);

	private static Number parse(String s) throws ParseException {
		synchronized (format) {
			return format.parse(s);
		}
	}
	protected static final String nullName = "null";

	/**
	 * Compares the list size of every row with the first row's. Empty entries are counted too. A
	 * model with no rows counts as constant.
	 */
	protected boolean isNconstant(ChartDataModel model) {
		int pointCount = model.getPointCount();
		if (pointCount == 0) {
			return true;
		}

		int n = ((List<Object>) model.getValueAt(DataColumnType.VALUE, 0)).size();
		for (int i = 1; i < pointCount; i++) {
			int n1 = ((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).size();
			if(n != n1)
				return false;
		}

		return true;
	}
	/**
	 * requested column of data
	 *
	 * @param column
	 * @param data This parameter could be a generic value, or a list of values, or a collection
	 * @return
	 * @throws DataFormatException
	 */
	protected double getColumn(int column, Object data) throws DataFormatException {
		// A Number answers only column 0. A List is indexed and its entry converted with
		// getDouble. Any other type yields NaN rather than an exception.
		if (column < 0)
			throw new DataFormatException("Column number cannot be negative");

		if (data == null)
			throw new DataFormatException("Given data is null");

		if (data instanceof Number) {
			if (column == 0)
				return ((Number) data).doubleValue();

			throw new DataFormatException("Given data contains only one value");
		}

		if(data instanceof List) {
			List<Object> list = (List<Object>) data;
			if(column >= list.size())
				throw new DataFormatException("No such column in given data list");

			Double v = getDouble(list.get(column));
			if (v == null)
				throw new DataFormatException("Given data list column is null");

			return v;
		}

		return Double.NaN;
	}

	protected double getAverage(ChartDataModel model) throws DataFormatException {
		if (model == null || model.getPointCount() == 0) {
			throw new DataFormatException("data model can not be empty");
		}

		double value = 0;
		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			// Each term is divided by the row count as it is added. A list value contributes only
			// its first element, via getDouble.
			Double v = getDouble(model.getValueAt(DataColumnType.VALUE, i));
			if (v == null)
				throw new DataFormatException("Given data is null");

			value += v / pointCount;
		}

		return value;
	}

	/**
	 * Average of the subgroup averages
	 *
	 * @param model
	 * @return
	 */
	protected double average(ChartDataModel model) throws DataFormatException {
		double avg = 0;
		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; ++i) {
			avg += Statistics.average((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
		}

		return avg/pointCount;
	}

	/**
	 * Fills chart line values with given column index
	 *
	 * @param model
	 * @param column - index of column
	 * @return
	 */
	protected ChartDataModel fillColumn(ChartDataModel model, int column) {
		ChartDataModel dm = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			// Copies the raw entry without converting it. A row shorter than column throws from
			// List.get.
			Object value = ((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(column);
			dm.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), value});
		}

		return dm;
	}

	/**
	 * Fills chart line values with given column index
	 *
	 * @param model
	 * @param column
	 * @param chartModel1
	 */
	protected void fillColumn(ChartDataModel model, ChartDataModel chartModel1, int column) {
		for (int i = 0; i < model.getPointCount(); i++) {
			Object value = ((List<Object>) model.getValueAt(DataColumnType.VALUE, i)).get(column);
			chartModel1.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), value});
		}
	}

	/**
	 * Fills chart line values with given values array
	 *
	 * @param values
	 * @param model
	 * @return
	 * @throws DataFormatException
	 */
	protected ChartDataModel fill(double[] values, ChartDataModel model) throws DataFormatException {
		// values needs at least one entry per model row, or indexing past its end throws.
		if (values == null) {
			throw new DataFormatException("Values array cannot be null");
		}

		if (model == null) {
			throw new DataFormatException("Data model cannot be null");
		}

		ChartDataModel dm = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); i++) {
			dm.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), values[i]});
		}

		return dm;
	}

	/**
	 * Add chart line values with given values array
	 *
	 * @param values
	 * @param model
	 * @param destModel
	 * @throws DataFormatException
	 */
	protected void fill(double[] values, ChartDataModel model, ChartDataModel destModel) throws DataFormatException {
		if (values == null) {
			throw new DataFormatException("Values array cannot be null");
		}

		if (model == null) {
			throw new DataFormatException("Data model cannot be null");
		}

		if (destModel == null) {
			throw new DataFormatException("Destination data model cannot be null");
		}

		// Appends to destModel without clearing it. Callers remove old rows first.
		for (int i = 0; i < model.getPointCount(); i++) {
			destModel.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), values[i]});
		}
	}

	/**
	 * Every row gets the same value object. This draws a flat line such as a center line.
	 */
	protected ChartDataModel fillConstant(Object value, ChartDataModel model) {
		ChartDataModel dm = new ChartDataModel();
		for (int i = 0; i < model.getPointCount(); ++i) {
			dm.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), value});
		}

		return dm;
	}

	public void fillConstant(Object value, ChartDataModel model, ChartDataModel destModel) {
		for (int i = 0; i < model.getPointCount(); ++i) {
			destModel.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{model.getValueAt(DataColumnType.KEY, i), value});
		}
	}

	/**
	 * Gets 'e' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'e' value
	 */
	protected double getE(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 10. Any other n throws.
		switch (n) {
			case 2:
				return 1.553;
			case 3:
				return 2.145;
			case 4:
				return 2.660;
			case 5:
				return 3.115;
			case 6:
				return 3.524;
			case 7:
				return 3.895;
			case 8:
				return 4.236;
			case 9:
				return 4.551;
			case 10:
				return 4.844;
			default:
				throw new DataFormatException("'e' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'f' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'f' value
	 */
	protected double getF(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 10. Any other n throws.
		switch (n) {
			case 2:
				return 1.752;
			case 3:
				return 3.630;
			case 4:
				return 5.476;
			case 5:
				return 7.246;
			case 6:
				return 8.931;
			case 7:
				return 10.535;
			case 8:
				return 12.061;
			case 9:
				return 13.517;
			case 10:
				return 14.908;
			default:
				throw new DataFormatException("'f' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'g' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'g' value
	 */
	protected double getG(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 20. Any other n throws.
		switch (n) {
			case 2:
				return 2.196;
			case 3:
				return 4.130;
			case 4:
				return 6.094;
			case 5:
				return 8.074;
			case 6:
				return 10.060;
			case 7:
				return 12.051;
			case 8:
				return 14.044;
			case 9:
				return 16.038;
			case 10:
				return 18.034;
			case 11:
				return 20.031;
			case 12:
				return 22.028;
			case 13:
				return 24.026;
			case 14:
				return 26.024;
			case 15:
				return 28.022;
			case 16:
				return 30.021;
			case 17:
				return 32.019;
			case 18:
				return 34.018;
			case 19:
				return 36.017;
			case 20:
				return 38.016;
			default:
				throw new DataFormatException("'g' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'h' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'h' value
	 */
	protected double getH(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 20. Any other n throws.
		switch (n) {
			case 2:
				return 1.752;
			case 3:
				return 3.660;
			case 4:
				return 5.615;
			case 5:
				return 7.589;
			case 6:
				return 9.572;
			case 7:
				return 11.561;
			case 8:
				return 13.553;
			case 9:
				return 15.546;
			case 10:
				return 17.541;
			case 11:
				return 19.537;
			case 12:
				return 21.534;
			case 13:
				return 23.531;
			case 14:
				return 25.529;
			case 15:
				return 27.527;
			case 16:
				return 29.525;
			case 17:
				return 31.523;
			case 18:
				return 33.522;
			case 19:
				return 35.521;
			case 20:
				return 37.520;
			default:
				throw new DataFormatException("'h' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'd2' value by given n (subgroup size).
	 *
	 * @param n - subgrup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'd2' value
	 */
	protected double getd2(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 15. Any other n throws.
		switch (n) {
			case 2:
				return 1.128;
			case 3:
				return 1.693;
			case 4:
				return 2.059;
			case 5:
				return 2.326;
			case 6:
				return 2.534;
			case 7:
				return 2.704;
			case 8:
				return 2.847;
			case 9:
				return 2.970;
			case 10:
				return 3.078;
			case 11:
				return 3.173;
			case 12:
				return 3.259;
			case 13:
				return 3.336;
			case 14:
				return 3.407;
			case 15:
				return 3.472;
			default:
				throw new DataFormatException("'d2' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'c4' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'c4' value
	 */
	protected double getc4(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 25. Any other n throws.
		switch (n) {
			case 2:
				return 0.7979;
			case 3:
				return 0.8862;
			case 4:
				return 0.9213;
			case 5:
				return 0.9400;
			case 6:
				return 0.9515;
			case 7:
				return 0.9594;
			case 8:
				return 0.9650;
			case 9:
				return 0.9693;
			case 10:
				return 0.9727;
			case 11:
				return 0.9754;
			case 12:
				return 0.9776;
			case 13:
				return 0.9794;
			case 14:
				return 0.9810;
			case 15:
				return 0.9823;
			case 16:
				return 0.9835;
			case 17:
				return 0.9845;
			case 18:
				return 0.9854;
			case 19:
				return 0.9862;
			case 20:
				return 0.9869;
			case 21:
				return 0.9876;
			case 22:
				return 0.9882;
			case 23:
				return 0.9887;
			case 24:
				return 0.9892;
			case 25:
				return 0.9896;
			default:
				throw new DataFormatException("'c4' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'd3' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'd3' value
	 */
	protected double getd3(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 10. Any other n throws.
		switch (n) {
			case 2:
				return 0.852;
			case 3:
				return 0.889;
			case 4:
				return 0.880;
			case 5:
				return 0.864;
			case 6:
				return 0.848;
			case 7:
				return 0.833;
			case 8:
				return 0.820;
			case 9:
				return 0.808;
			case 10:
				return 0.797;
			default:
				throw new DataFormatException("'d3' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'D3' value by given n (subgroup size).
	 *
	 * @param n - subgroup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'D3' value
	 */
	protected double getD3(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 10. It is 0 for sizes up to 6, and any other n
		// throws.
		switch (n) {
			case 2:
				return 0;
			case 3:
				return 0;
			case 4:
				return 0;
			case 5:
				return 0;
			case 6:
				return 0;
			case 7:
				return 0.076;
			case 8:
				return 0.136;
			case 9:
				return 0.184;
			case 10:
				return 0.223;
			default:
				throw new DataFormatException("'D3' does not contain value with the given key");
		}
	}

	/**
	 * Gets 'D4' value by given n (subgroup size).
	 *
	 * @param n - subgrup size
	 * @return
	 * @throws DataFormatException if given subgroup size does not contain 'D4' value
	 */
	protected double getD4(int n) throws DataFormatException {
		// Defined only for subgroup sizes 2 to 10. Any other n throws.
		switch (n) {
			case 2:
				return 3.268;
			case 3:
				return 2.574;
			case 4:
				return 2.282;
			case 5:
				return 2.114;
			case 6:
				return 2.004;
			case 7:
				return 1.924;
			case 8:
				return 1.864;
			case 9:
				return 1.816;
			case 10:
				return 1.777;
			default:
				throw new DataFormatException("'D4' does not contain value with the given key");
		}
	}

	/**
	 * A null bound means that bound is not checked. prefix is put before every message, so it
	 * should end with a space.
	 */
	protected void validateDataModel(String prefix, ChartDataModel model, Integer minColumns, Integer maxColumns,
			Integer minRows, Integer maxRows) throws DataFormatException {
		if(model == null)
			throw new DataFormatException(prefix + "data model can not be empty");

		int pointCount = model.getPointCount();
		// Row counts are checked before any row is inspected. With minRows null, an empty model
		// passes.
		if(minRows != null && pointCount < minRows)
			throw new DataFormatException(prefix + "data model should contain at least " + minRows + " row(s)");

		if(maxRows != null && pointCount > maxRows)
			throw new DataFormatException(prefix + "data model should contain no more than " + maxRows + " row(s)");

		for(int i = 0; i < pointCount; ++i) {
			Object value = model.getValueAt(DataColumnType.VALUE, i);

			// number of non-empty values in the row
			int n;
			// A null row counts as zero columns, and a non-list value counts as one. In a list,
			// only entries that are not null or empty strings count.
			if(value == null) {
				n = 0;
			} else if(value instanceof List) {
				n = 0;
				for(Object obj : (List<Object>) value)
					if(!isEmpty(obj))
						++n;
			} else {
				n = 1;
			}

			if(minColumns != null && n < minColumns)
				throw new DataFormatException(prefix + "data model should contain at least " + minColumns + " column(s)");

			if(maxColumns != null && n > maxColumns)
				throw new DataFormatException(prefix + "data model should contain no more than " + maxColumns + " columns(s)");
		}
	}

	@Deprecated
	protected void validateDataModel(ChartDataModel model, int minSubGroupSize, int maxSubGroupSize) throws DataFormatException {
		// Checks only that the bounds are consistent and that the model has rows. Column counts
		// are not checked.
		if(minSubGroupSize < 0 || maxSubGroupSize < 0 || minSubGroupSize > maxSubGroupSize)
			throw new DataFormatException("use validateDataModel(dataModel, int, int, int, int) instead");

		if (model == null || model.getPointCount() == 0) {
			throw new DataFormatException("Data model can not be empty");
		}
	}

	protected abstract void validateDataModel(ChartDataModel model) throws DataFormatException;


	public static Double getDouble(Object value) throws DataFormatException {
		if (value == null) {
			// A null input returns null. Unboxing this into a double throws NullPointerException.
			return null;
		}

		Object data = value;
		if (data instanceof List) {
			List list = (List) data;
			// A list is replaced by its first element. An empty list stays a list and ends in the
			// unknown-number exception.
			if (!list.isEmpty()) {
				data = list.get(0);
			}
		}
		if (data instanceof String) {
			String s = (String) data;
			try {
				// The shared format uses US conventions: dot decimals and comma grouping. It reads
				// a leading number and ignores trailing text. A single comma without a dot is a
				// decimal comma, which the format would read as grouping, so it becomes a dot.
				if (s.indexOf('.') < 0 && s.indexOf(',') == s.lastIndexOf(','))
					s = s.replace(",", ".");
				return parse(s).doubleValue();
			} catch (ParseException e) {
				// The comma-to-dot retry runs only when the first parse throws. A string with a
				// dot or with several commas keeps its commas as grouping.
				s = s.replace(",", ".");
				try {
					return parse(s).doubleValue();
				} catch (ParseException e2) {
					throw new DataFormatException(e2);
				}
			}
		} else if (data instanceof Number) {
			return ((Number) data).doubleValue();
		}

		throw new DataFormatException("Unknown number " + value.toString());
	}

	public static boolean isEmpty(Object value) {
		// Only null and the empty string are empty. Whitespace or "0" is not.
		return value == null || "".equals(value);
	}
}
