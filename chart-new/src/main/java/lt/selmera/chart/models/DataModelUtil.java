/*
 * Static helpers for the chart data models, whose column data sits in a `data` array of lists
 * indexed by `DataColumnType` ordinal. The helpers turn row-oriented input into column lists and
 * check it, read and swap columns, and aggregate values by key. They also generate sequences,
 * smooth matrix grids, apply log and min–max scaling, and copy or slice data and metadata. Most
 * copy and slice helpers handle only ARRAY models and throw `UnsupportedOperationException` for
 * MATRIX. The metadata copy and slice helpers count target indices the same way as their
 * chart-data counterparts, so metadata stays aligned with the copied or sliced points.
 */
package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public abstract class DataModelUtil {

	/**
	 * Transposes rows into columns: element ii of each row goes into column list ii. For example,
	 * rows [[1,"x"],[2,"y"]] become [[1,2],["x","y"]]. Each row may be an `Object[]` or a
	 * `Collection`. Any other row type fails the cast to `Collection`.
	 */
	public static ArrayList<?> convert(Collection<?> list) {
		if (list == null || list.isEmpty())
			throw new IllegalArgumentException(
					"The list can't be converted since it is 0 size.");
		// The first row alone fixes the column count. A later row that is shorter throws
		// `ArrayIndexOutOfBoundsException`, and extra elements in a longer row are dropped.
		Object first = list.iterator().next();
		int size;
		if (first instanceof Object[])
			size = ((Object[]) first).length;
		else if (first instanceof Collection<?>)
			size = ((Collection<?>) first).size();
		else
			throw new IllegalArgumentException(
					"The nested objects in the collection are not arrays "
							+ "nor collections.");

		ArrayList<?>[] arrayList = new ArrayList<?>[size];
		for (int i = 0; i < arrayList.length; i++)
			arrayList[i] = new ArrayList<Object>();
		for (Object obj : list) {
			Object[] array;
			if (obj instanceof Object[])
				array = (Object[]) obj;
			else
				array = ((Collection<?>) obj).toArray();

			for (int ii = 0; ii < arrayList.length; ii++)
				((ArrayList<Object>) arrayList[ii]).add(array[ii]);
		}
		ArrayList<ArrayList<?>> res = new ArrayList<ArrayList<?>>();
		res.addAll(Arrays.asList(arrayList));
		ChartDataModel tempModel = new ChartDataModel(res);

		// Wraps the columns in a temporary `ChartDataModel` and runs `validateTypes` for each of
		// the first `getValuesInPoint` column types before the plain lists are returned.
		DataModelValidator v = new DataModelValidator(tempModel);
		int vcount = v.model.getValuesInPoint();
		for (int ii = 0; ii < vcount; ii++)
			v.validateTypes(DataColumnType.getByIndex(ii));

		return res;
	}

	/**
	 * Swaps only the two list references inside the model's data array. Nothing is copied and no
	 * listener is notified here.
	 */
	public static void swapDataColumns(DataColumnType t1, DataColumnType t2,
			AbstractDataModel model) {
		// TODO: MATRIX

		final ArrayList<Object> temp = model.data[t1.ordinal()];
		model.data[t1.ordinal()] = model.data[t2.ordinal()];
		model.data[t2.ordinal()] = temp;
	}

	/**
	 * Returns the model's own column list, not a copy, so changes made through it write straight
	 * into the model.
	 */
	public static List<Object> getColumnData(DataColumnType t,
			AbstractDataModel model) {
		// TODO: MATRIX
		return model.data[t.ordinal()];
	}

	/**
	 * Returns a hashtable of keys / values set. If the model contains only keys
	 * column, returned value will contain the frequency of a key in dataset -
	 * mapped by each containing column. If the model also contains a value
	 * column, it will be summarized by key value and will contain sums of value
	 * columns mapped by key.
	 * 
	 * @return Indexed data.
	 */
	public static Hashtable<Object, Number> getIndexedData(AbstractDataModel dm) {

		// With at least two values per point, VALUE entries are summed per KEY. Otherwise the
		// result counts how often each KEY occurs. `Hashtable` rejects null, so a null key or a
		// null first value throws `NullPointerException`.
		if (dm.getValuesInPointEx() >= 2) {
			final DataColumnType colValue = DataColumnType.VALUE;
			// TODO: MATRIX
			Hashtable<Object, Number> values = new Hashtable<Object, Number>();
			for (int i = 0; i < dm.getPointCount(); i++) {
				Object key = dm.data[DataColumnType.KEY.ordinal()].get(i);
				Number v = values.get(key);
				// The first value for a key is stored as the given `Number`, and later ones
				// replace it with a boxed `Double` sum. For example, keys [a,b,a] with values
				// [1,2,3] give a=4.0 and b=2.
				if (v == null)
					values.put(key,
							(Number) dm.data[colValue.ordinal()].get(i));
				else
					values.put(key,
							v.doubleValue()
									+ ((Number) dm.data[colValue.ordinal()]
											.get(i)).doubleValue());
			}
			return values;
		} else {
			Hashtable<Object, Number> values = new Hashtable<Object, Number>();
			// Runs `Collections.frequency` once per distinct key, each call scanning the whole
			// column. For example, keys [a,b,a] give a=2 and b=1.
			for (Object key : dm.data[DataColumnType.KEY.ordinal()]) {
				if (values.get(key) == null) {
					values.put(key, Collections.frequency(
							dm.data[DataColumnType.KEY.ordinal()], key));
				}
			}
			return values;
		}

	}

	/**
	 * Appends points whose every listed column holds the same boxed `Double` i. i walks from `min`
	 * by `step` while it is still short of `min + step * count`.
	 */
	public static void generateSequenceData(DataColumnType[] types, double min,
			double step, int count, ChartDataModel model) {

		// A negative count with a non-negative step puts the bound below `min`, so no point is
		// added. The same happens with a negative step and a negative count, and that pair is
		// rejected here.
		if (step < 0 && count < 0)
			throw new IllegalArgumentException(
					"Sequence step and sequence count cannot"
							+ " be negative values together");

		if (step >= 0) {

			// For example, min=0, step=0.5, count=4 gives a bound of 2.0 and adds the points 0,
			// 0.5, 1.0 and 1.5.
			for (double i = min; i < min + step * count; i += step) {
				Object[] vals = new Object[types.length];
				for (int ii = 0; ii < vals.length; ii++)
					vals[ii] = i;
				model.add(types, vals);
			}
		} else {
			// For example, min=10, step=-2, count=3 gives a bound of 4 and adds the points 10, 8
			// and 6.
			for (double i = min; i > min + step * count; i += step) {
				Object[] vals = new Object[types.length];
				for (int ii = 0; ii < vals.length; ii++)
					vals[ii] = i;
				model.add(types, vals);
			}
		}
	}

	/**
	 * Array form of the transpose above: `retVal[z][i]` takes `data[i][z]`, and the result is
	 * type-checked the same way.
	 */
	public static Object[][] convert(Object[][] data) {
		if (data == null || data.length == 0)
			throw new IllegalArgumentException(
					"The list can't be converted since it is 0 size.");
		// The column count comes from the first row, so a shorter later row throws
		// `ArrayIndexOutOfBoundsException`.
		Object[][] retVal = new Object[data[0].length][];
		for (int ii = 0; ii < retVal.length; ii++)
			retVal[ii] = new Object[data.length];

		for (int i = 0; i < data.length; i++) {
			for (int z = 0; z < retVal.length; z++) {
				retVal[z][i] = data[i][z];
			}
		}

		DataModelValidator v = new DataModelValidator(new ChartDataModel(
				retVal));
		int vcount = v.model.getValuesInPoint();
		for (int ii = 0; ii < vcount; ii++)
			v.validateTypes(DataColumnType.getByIndex(ii));

		return retVal;

	}

	/**
	 * Smooths the KEY grid in place. Null cells read as NaN, and NaN spreads to every output cell
	 * whose 3x3 window contains it.
	 */
	public static void soften3x3(MatrixDataModel model) {
		int ycount = model.getPointCount(MatrixDimensions.ROWS);
		int xcount = model.getPointCount(MatrixDimensions.COLUMNS);

		// extend the levels
		double[][] ext = new double[ycount + 2][xcount + 2];
		for (int ii = 0; ii < ycount; ii++) {
			for (int iii = 0; iii < xcount; iii++) {
				Object val = model.getValueAt(DataColumnType.KEY, ii, iii);
				if (val == null)
					ext[ii + 1][iii + 1] = Double.NaN;
				else
					ext[ii + 1][iii + 1] = ((Number) val).doubleValue();
			}

			// Each row is padded by repeating its first and last cells. Edge outputs then reuse
			// the border value instead of reading zeros.
			ext[ii + 1][0] = ext[ii + 1][1];
			ext[ii + 1][xcount + 1] = ext[ii + 1][xcount];
		}
		// The top and bottom padding rows copy the first and last padded data rows, corners
		// included.
		System.arraycopy(ext[1], 0, ext[0], 0, xcount + 2);
		System.arraycopy(ext[ycount], 0, ext[ycount + 1], 0, xcount + 2);

		// Output cell (iii, ii) reads the window `ext[iii..iii+2][ii..ii+2]`, whose centre
		// `ext[iii+1][ii+1]` is the original cell. All reads come from the `ext` snapshot, so
		// earlier writes do not feed later ones.
		for (int ii = 0; ii < xcount; ii++) {
			for (int iii = 0; iii < ycount; iii++) {
				// weighted 3x3 kernel, the weights sum up to 15
				model.setValueAt(
						DataColumnType.KEY,
						iii,
						ii,
						(ext[iii][ii] * 1 + ext[iii + 1][ii] * 2 + ext[iii + 2][ii]
								* 1 + ext[iii][ii + 1] * 2
								+ ext[iii + 1][ii + 1] * 3
								+ ext[iii + 2][ii + 1] * 2 + ext[iii][ii + 2]
								* 1 + ext[iii + 1][ii + 2] * 2 + ext[iii + 2][ii
								+ 2] * 1) / 15);
			}
		}
	}

	/**
	 * Works like `soften3x3` with a two-cell border. Original cell (r, c) sits at `ext[r+2][c+2]`.
	 */
	public static void soften5x5(MatrixDataModel model) {
		int ycount = model.getPointCount(MatrixDimensions.ROWS);
		int xcount = model.getPointCount(MatrixDimensions.COLUMNS);

		// extend the levels
		double[][] ext = new double[ycount + 4][xcount + 4];
		for (int ii = 0; ii < ycount; ii++) {
			for (int iii = 0; iii < xcount; iii++) {
				Object val = model.getValueAt(DataColumnType.KEY, ii, iii);
				if (val == null)
					ext[ii + 2][iii + 2] = Double.NaN;
				else
					ext[ii + 2][iii + 2] = ((Number) val).doubleValue();
			}

			// Chained assignment: the first data cell is copied into both left padding cells, and
			// the last data cell (index xcount+1) into both right ones.
			ext[ii + 2][0] = ext[ii + 2][1] = ext[ii + 2][2];
			ext[ii + 2][xcount + 2] = ext[ii + 2][xcount + 3] = ext[ii + 2][xcount + 1];
		}
		// The two top padding rows copy the first data row, and the two bottom ones copy the last
		// data row.
		System.arraycopy(ext[2], 0, ext[0], 0, xcount + 4);
		System.arraycopy(ext[2], 0, ext[1], 0, xcount + 4);
		System.arraycopy(ext[ycount + 1], 0, ext[ycount + 2], 0, xcount + 4);
		System.arraycopy(ext[ycount + 1], 0, ext[ycount + 3], 0, xcount + 4);

		for (int ii = 0; ii < xcount; ii++) {
			for (int iii = 0; iii < ycount; iii++) {
				// weighted 5x5 kernel, the weights sum up to 40
				model.setValueAt(
						DataColumnType.KEY,
						iii,
						ii,
						(ext[iii][ii] * 0 + ext[iii + 1][ii] * 1 + ext[iii + 2][ii]
								* 2 + ext[iii + 3][ii] * 1 + ext[iii + 4][ii]
								* 0 + ext[iii][ii + 1] * 1 + ext[iii + 1][ii
								+ 1] * 2 + ext[iii + 2][ii + 1] * 3
								+ ext[iii + 3][ii + 1] * 2 + ext[iii + 4][ii
								+ 1] * 1 + ext[iii][ii + 2] * 2 + ext[iii + 1][ii
								+ 2] * 3 + ext[iii + 2][ii + 2] * 4
								+ ext[iii + 3][ii + 2] * 3 + ext[iii + 4][ii
								+ 2] * 2 + ext[iii][ii + 3] * 1 + ext[iii + 1][ii
								+ 3] * 2 + ext[iii + 2][ii + 3] * 3
								+ ext[iii + 3][ii + 3] * 2 + ext[iii + 4][ii
								+ 3] * 1 + ext[iii][ii + 4] * 0 + ext[iii + 1][ii
								+ 4] * 1 + ext[iii + 2][ii + 4] * 2
								+ ext[iii + 3][ii + 4] * 1 + ext[iii + 4][ii
								+ 4] * 0) / 40);
			}
		}
	}

	/**
	 * Replaces values with `StrictMath.log(value + logOfs)`. For example, logOfs=1 maps 0 to 0. A
	 * sum of exactly 0 gives -Infinity, and a negative sum gives NaN.
	 */
	public static void logBase(double logOfs, DataModel model) {

		switch (model.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel aModel = model.castToArray();
			int aPtCount = aModel.getPointCount();
			int aVals = aModel.getValuesInPoint();
			for (int ii = 0; ii < aPtCount; ii++) {
				// Starts at column index 1, so the column at index 0 is never changed.
				for (int iii = 1; iii < aVals; iii++) {

					// Nulls are skipped. Any exception while reading, casting or writing a cell
					// skips just that cell.
					try {
						Object o = aModel.getValueAt(
								DataColumnType.getByIndex(iii), ii);
						if (o == null)
							continue;
						aModel.setValueAt(DataColumnType.getByIndex(iii), ii,
								StrictMath.log(((Number) o).doubleValue() + logOfs));
					} catch (Exception e) {
						continue; // simply ignore if other column cannot be
									// computed
					}

				}
			}
			break;
		case MATRIX:

			MatrixDataModel mModel = model.castToMatrix();
			int mRowsCount = mModel.getPointCount(MatrixDimensions.ROWS);
			int mColsCount = mModel.getPointCount(MatrixDimensions.COLUMNS);
			for (int ii = 0; ii < mColsCount; ii++) {
				for (int iii = 0; iii < mRowsCount; iii++) {
					// Unlike the ARRAY branch, this loop has no try, so a non-`Number` cell throws
					// `ClassCastException` out of the method.
					Object val = mModel.getValueAt(DataColumnType.KEY, iii, ii);
					if (val == null)
						continue;
					mModel.setValueAt(
							DataColumnType.KEY,
							iii,
							ii,
							StrictMath.log(((Number) val).doubleValue() + logOfs));
				}
			}
			break;
		}

	}

	/**
	 * For ARRAY, each column from index 1 is scaled on its own range. For MATRIX, the whole KEY
	 * grid is scaled on one shared range. Null, NaN and infinite values do not count toward the
	 * range.
	 */
	public static void normalize(MatrixDataModel model) {
		switch (model.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel aModel = model.castToArray();
			int aCount = model.getValuesInPoint();
			for (int ii = 1; ii < aCount; ii++) {
				// The first finite value replaces both starting extremes.
				double min = Double.MAX_VALUE;
				double max = -Double.MAX_VALUE;
				int cCount = aModel.getPointCount();
				try {
					for (int iii = 0; iii < cCount; iii++) {
						Object obj = aModel.getValueAt(
								DataColumnType.getByIndex(ii), iii);
						if (obj == null || Double.isNaN(((Number) obj)
								.doubleValue()))
							continue;
						double val = ((Number) obj).doubleValue();
						if (val > max && !Double.isInfinite(val))
							max = val;
						if (val < min && !Double.isInfinite(val))
							min = val;
					}
					// Any exception while scanning or scaling a column skips the rest of that
					// column and moves on to the next.
					normalize(aModel, DataColumnType.getByIndex(ii), min, max);
				} catch (Exception e) {
					continue; // simply ignore if other column cannot be
								// computed
				}

			}
			break;
		case MATRIX:
			MatrixDataModel mModel = model.castToMatrix();
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;

			int mRowsCount = mModel.getPointCount(MatrixDimensions.ROWS);
			int mColsCount = mModel.getPointCount(MatrixDimensions.COLUMNS);
			for (int ii = 0; ii < mColsCount; ii++) {
				for (int iii = 0; iii < mRowsCount; iii++) {
					Object obj = mModel
							.getValueAt(DataColumnType.KEY, iii, ii);
					if (obj == null || Double.isNaN(((Number) obj)
								.doubleValue()))
						continue;
					double val = ((Number) obj).doubleValue();
					if (val > max && !Double.isInfinite(val))
						max = val;
					if (val < min && !Double.isInfinite(val))
						min = val;
				}
			}
			normalize(mModel, DataColumnType.KEY, min, max);
			break;
		}

	}

	/**
	 * Maps each value to (val - min) / (max - min). For example, with min=2 and max=6, 4 becomes
	 * 0.5. Values outside the range land outside [0,1], infinities stay infinite, and null or NaN
	 * cells are left as they are.
	 */
	public static void normalize(DataModel model, DataColumnType type,
			double min, double max) {

		double dif = max - min;
		switch (model.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel aModel = model.castToArray();
			int aCount = aModel.getPointCount();
			for (int ii = 0; ii < aCount; ii++) {
				Object obj = aModel.getValueAt(type, ii);
				if (obj == null || Double.isNaN(((Number) obj).doubleValue()))
					continue;
				double val = ((Number) obj).doubleValue();
				aModel.setValueAt(type, ii, (val - min) / dif);
			}
			break;
		case MATRIX:
			MatrixDataModel mModel = model.castToMatrix();
			int rowCount = mModel.getPointCount(MatrixDimensions.ROWS);
			int colCount = mModel.getPointCount(MatrixDimensions.COLUMNS);
			for (int ii = 0; ii < colCount; ii++) {
				for (int iii = 0; iii < rowCount; iii++) {
					Object obj = mModel.getValueAt(type, iii, ii);
					if (obj == null
							|| Double.isNaN(((Number) obj).doubleValue()))
						continue;
					double val = ((Number) obj).doubleValue();
					mModel.setValueAt(type, iii, ii, (val - min) / dif);
				}
			}
			break;
		}
	}

	/**
	 * Will copy indexed data to a target data model
	 * 
	 */
	public static void copyIndexed(ChartDataModel what, ChartDataModel to,
			List<Integer> i) {
		// TODO: matrix behaviour
		to.suspendListeners();
		// Listeners stay suspended while the target is cleared and refilled. The loop then causes
		// no per-row notifications, and a single ADDED event follows.
		to.removeAll();

		DataColumnType[] types = DataColumnType.values();

		switch (what.getAddressDimensions()) {
		case ARRAY:
			// Rows are appended in list order, so repeated indices copy a row more than once and
			// the target's indices follow the list.
			for (Integer ii : i) {
				to.add(types, getData(what, ii, types));
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}

		to.resumeListeners();
		to.fireDataChanged(new DataModelChangeEvent(to,
				DataModelChangeEvent.DataModelEvent.ADDED));
	}

	/**
	 * Will copy data to a target data model
	 * 
	 */
	public static void copy(ChartDataModel what, ChartDataModel to) {
		// TODO: matrix behaviour
		to.suspendListeners();
		// Replaces the target's content with every point of the source, across all column types,
		// under one suspended-listener pass.
		to.removeAll();

		DataColumnType[] types = DataColumnType.values();

		switch (what.getAddressDimensions()) {
		case ARRAY:
			for (int ii = 0, count = what.castToArray().getPointCount(); ii < count; ii++) {
				to.add(types, getData(what, ii, types));
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}

		to.resumeListeners();
		to.fireDataChanged(new DataModelChangeEvent(to,
				DataModelChangeEvent.DataModelEvent.ADDED));
	}

	/**
	 * Will copy indexed meta data to a target meta model
	 * 
	 */
	public static void copyIndexed(MetaDataModel what, MetaDataModel to,
			ChartDataModel model, List<Integer> i) {

		MetaDataType[] types = MetaDataType.values();

		// The address dimensions come from the chart model argument, not from either meta model.
		switch (model.getAddressDimensions()) {
		case ARRAY:
			for (MetaDataType t : types) {
				// The target index counts positions in the list even when metadata is null. Source
				// point i.get(k) therefore lands at target index k, matching the rows placed by
				// `copyIndexed(ChartDataModel, ...)`. For example, [4,1] maps 4 to 0 and 1 to 1.
				int ii = 0;
				for (Integer iii : i) {
					Object metaData = what.getData(t, iii, model);
					if (metaData != null)
						to.setData(t, ii, metaData);
					ii++;
				}

			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Will copy meta data to a target meta model
	 * 
	 */
	public static void copy(MetaDataModel what, MetaDataModel to,
			ChartDataModel model) {

		MetaDataType[] types = MetaDataType.values();

		switch (model.getAddressDimensions()) {
		case ARRAY:
			// Copies each non-null entry to the same index. The target is not cleared first, so
			// entries it already holds at other indices or types remain.
			int pcount = model.castToArray().getPointCount();
			for (MetaDataType t : types) {
				for (int ii = 0; ii < pcount; ii++) {
					Object metaData = what.getData(t, ii, model);
					if (metaData != null)
						to.setData(t, ii, metaData);
				}

			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Reads one point's values in the order of the given columns, the order `add(types, vals)`
	 * expects.
	 */
	private static Object[] getData(ChartDataModel model, int index,
			DataColumnType[] columns) {
		switch (model.getAddressDimensions()) {
		case ARRAY:
			Object[] vals = new Object[columns.length];
			for (int ii = 0; ii < vals.length; ii++)
				vals[ii] = model.getValueAt(columns[ii], index);
			return vals;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
		return null;
	}

	/**
	 * Slices a matrix data model
	 * 
	 */
	public static ChartDataModel sliceMatrixDataModel(ChartDataModel model,
			boolean y, int slice0) {
		if (model.getAddressDimensions() == DataModelDimensions.ARRAY)
			throw new UnsupportedOperationException();

		final int rowCount = model.getPointCount(MatrixDimensions.ROWS);
		final int colCount = model.getPointCount(MatrixDimensions.COLUMNS);

		// `&&` binds tighter than `||`, so a row slice checks `slice0` against the row count and a
		// column slice checks it against the column count.
		if (slice0 < 0
				|| (y && rowCount <= slice0 || !y && colCount <= slice0))
			throw new IndexOutOfBoundsException();

		ChartDataModel retVal = new ChartDataModel();
		if (y) {
			// Each result point pairs a position fraction ii / count with the cell value. For
			// example, 4 columns give positions 0, 0.25, 0.5 and 0.75.
			for (int ii = 0; ii < colCount; ii++)
				retVal.add(new Object[] {
						new Double((double) ii / (double) colCount),
						model.getValueAt(DataColumnType.KEY, slice0, ii) });

		} else {
			for (int ii = 0; ii < rowCount; ii++)
				retVal.add(new Object[] {
						new Double((double) ii / (double) rowCount),
						model.getValueAt(DataColumnType.KEY, ii, slice0) });
		}
		return retVal;
	}

	/**
	 * Slices an array data model
	 * 
	 */
	public static ChartDataModel sliceArrayDataModel(ChartDataModel model,
			boolean x, Object value) {
		if (model.getAddressDimensions() == DataModelDimensions.MATRIX)
			throw new UnsupportedOperationException();

		final int count = model.getPointCount();
		final DataColumnType[] types = DataColumnType.values();

		ChartDataModel retVal = new ChartDataModel();

		for (int ii = 0; ii < count; ii++) {
			if (x) {
				// Keeps points whose KEY equals `value` and swaps their KEY and EXTENT. The EXTENT
				// then becomes the result's KEY. A null KEY cell throws `NullPointerException`
				// from `equals`.
				if (model.getValueAt(DataColumnType.KEY, ii).equals(value)) {
					Object[] v = getData(model, ii, types);
					Object temp = v[DataColumnType.EXTENT.ordinal()];
					v[DataColumnType.EXTENT.ordinal()] = v[DataColumnType.KEY
							.ordinal()];
					v[DataColumnType.KEY.ordinal()] = temp;
					retVal.add(types, v);
				}
			} else {
				// Keeps points whose EXTENT equals `value`, with their columns unchanged.
				if (model.getValueAt(DataColumnType.EXTENT, ii).equals(value))
					retVal.add(types, getData(model, ii, types));
			}
		}
		return retVal;
	}

	/**
	 * Slices a meta data model. Assumes that the calls ARE synced with the
	 * ChartDataModel
	 * 
	 */
	public static MetaDataModel sliceArrayMetaModel(MetaDataModel model,
			ChartDataModel chartModel, boolean x, Object value) {
		if (chartModel.getAddressDimensions() == DataModelDimensions.MATRIX)
			throw new UnsupportedOperationException();

		final int count = chartModel.getPointCount();
		final MetaDataType[] types = MetaDataType.values();

		MetaDataModel retVal = new MetaDataModel();

		for (MetaDataType t : types) {
			// `ind` counts the matching points, so metadata index ind matches the point at the
			// same index in the `sliceArrayDataModel` result, even when an entry is null.
			int ind = 0;
			for (int ii = 0; ii < count; ii++) {
				// With `&&` binding first, this tests KEY when x is true and EXTENT otherwise,
				// which is the same filter as `sliceArrayDataModel`.
				if (x
						&& chartModel.getValueAt(DataColumnType.KEY, ii).equals(
								value) || !x
						&& chartModel.getValueAt(DataColumnType.EXTENT, ii)
								.equals(value)) {
					Object obj = model.getData(t, ii, chartModel);
					if (obj != null)
						retVal.setData(t, ind, obj);
					ind++;
				}
			}
		}
		return retVal;
	}

}
