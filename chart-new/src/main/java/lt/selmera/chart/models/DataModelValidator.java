/*
 * Validates and sorts a DataModel, working only on array models where rows can be reordered. sort
 * copies the column lists into a row matrix, sorts the rows by one key column and writes them back
 * column by column, so each point's values stay together. validate runs the stack check, then the
 * sort, then a per-column class check, and the type check sees the sorted data. isSorted and
 * isStackConsistent report failures through the shared message field, which getValidationMessage
 * returns once and then clears. Numbers and Dates become doubles through getValue for every key
 * comparison.
 */
package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Arranges sorting within any combination of {@link DataModel} data model and validates data correctness within it.
 */
public class DataModelValidator extends AbstractModelValidator {
	private static final long serialVersionUID = -940612476652272538L;

	final protected DataModel model;

	/**
	 * Text of the last failure set by isSorted or isStackConsistent; getValidationMessage and
	 * dispose reset it to null.
	 */
	private String message;

	/**
	 * When true, validate also checks that each array column holds values of one class.
	 */
	private boolean validateTypes = true;

	public DataModelValidator(DataModel model) {
		this.model = model;
	}

	@SuppressWarnings("unchecked")
	public void sort(final DataColumnType key, final SortDirection direction) {
		// Matrix models and the UNSORTED direction leave the data untouched.
		if (model.getAddressDimensions() != DataModelDimensions.ARRAY || direction == SortDirection.UNSORTED) {
			return;
		}

		final ChartDataModel data = (ChartDataModel) model;
		int rows = data.getPointCount();
		int cols = data.getValuesInPoint();
		Object[][] matrix = new Object[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Shorter column lists are padded with null in the matrix; with 3 points and a
				// column of size 2, matrix[2][j] becomes null.
				matrix[i][j] = (data.data[j].size() > i) ? data.data[j].get(i) : null;
			}
		}

		// The key's ordinal is used directly as the column index in the matrix.
		final int keyColumn = key.ordinal();
		switch (direction) {
			case ASCENDING:
				// Null or non-numeric keys count as 0 through getValue. Arrays.sort on objects is
				// stable, so rows with equal keys keep their order.
				Arrays.sort(matrix, new Comparator<Object[]>() {
					public int compare(Object arg0[], Object arg1[]) {
						if (getValue(arg0[keyColumn]) < getValue(arg1[keyColumn])) {
							return -1;
						}
						if (getValue(arg0[keyColumn]) > getValue(arg1[keyColumn])) {
							return 1;
						}
						return 0;
					}
				});
				break;
			case DESCENDING:
				Arrays.sort(matrix, new Comparator<Object[]>() {
					public int compare(Object arg0[], Object arg1[]) {
						if (getValue(arg0[keyColumn]) < getValue(arg1[keyColumn])) {
							return 1;
						}
						if (getValue(arg0[keyColumn]) > getValue(arg1[keyColumn])) {
							return -1;
						}
						return 0;
					}
				});
				break;
		}

		// Lists shorter than rows are padded with null before set; a list of size 1 at i = 2 gains
		// two nulls and reaches size 3, then index 2 is overwritten.
		for (int k = 0; k < cols; k++) {
			ArrayList<Object> list = data.data[k];
			for (int i = 0; i < rows; i++) {
				int listSize = list.size();
				while (listSize++ <= i) {
					list.add(null);
				}
				list.set(i, matrix[i][k]);
			}
		}

	}

	/**
	 * Checks stack integrity, whether the data points contains correct X axis coordinations, data point types are of the
	 * same type, etc.
	 */
	@Override
	public void validate(DataColumnType keyType) {
		// The order is: stack check, then sort, then type check, so types are checked on the
		// sorted data. Like sorting, the type check applies only to array models.
		if (validate && !isStackConsistent()) {
			// Throwing here means an inconsistent stack is never sorted or type-checked.
			throw new RuntimeException("Data model stack has invalid data.");
		}

		if (sortEnabled) {
			// A key type set on this validator overrides the one passed in.
			sort(this.keyType == null ? keyType : this.keyType, sortDirection);
		}

		if (validateTypes && model.getAddressDimensions() == DataModelDimensions.ARRAY) {
			int cols = model.getValuesInPoint();
			for (int i = 0; i < cols; i++) {
				validateTypes(DataColumnType.getByIndex(i));
			}
		}
	}

	@Override
	public boolean isSorted(DataColumnType key, SortDirection direction) {
		// With validation off, any data counts as sorted.
		if (!validate) {
			return true;
		}

		if (direction == SortDirection.UNSORTED) {
			return false;
		}

		// The first non-null value seeds lastValue and null values are skipped. Equal neighbours
		// pass, so ascending 1, null, 3, 3 succeeds and 1, 3, 2 fails at 2.
		Double lastValue = null;
		Object data;

		switch (model.getAddressDimensions()) {
			case ARRAY:
				ArrayDataModel array = model.castToArray();
				int size = array.getPointCount();
				for (int i = 0; i < size; i++) {
					if (lastValue == null) {
						data = array.getValueAt(key, i);
						if (data != null) {
							lastValue = getValue(data);
						}
					} else {
						data = array.getValueAt(key, i);
						if (data != null) {
							double value = getValue(data);
							switch (direction) {
								case ASCENDING:
									if (value >= lastValue) {
										lastValue = value;
									} else {
										message = "Data is not in ascending order.";
										return false;
									}
									break;
								case DESCENDING:
									if (value <= lastValue) {
										lastValue = value;
									} else {
										message = "Data is not in descending order.";
										return false;
									}
									break;
							}
						}
					}
				}
				break;
			case MATRIX:
			default:
				message = "Matrix can't be sorted.";
				return false;
		}
		return true;
	}

	/**
	 * Checks that all stacked models above the given one have the same point count.
	 * 
	 * @param dataModel
	 */
	private static boolean isStackArrayConsistantPointCounts(final StackedDataModel dataModel) {
		// Checkup: if each point count is equal
		StackedDataModel stackDataModel = dataModel;
		// Walks upward from the given model and throws on the first mismatch, so it only ever
		// returns true.
		int pointCount = stackDataModel.getPointCount();
		while (stackDataModel.getTopModel() != null) {
			stackDataModel = stackDataModel.getTopModel();
			if (pointCount != stackDataModel.getPointCount()) {
				throw new IllegalArgumentException("Point count of stacked data models do not match.");
			}
		}

		return true;
	}

	private static boolean isStackArrayConsistantKeys(final StackedDataModel dataModel) {
		/*
		 * All models X values shall correspond each other (must be identical). If it is not so, some methods shall not work
		 * correctly.
		 */
		final DataColumnType keyType = dataModel.getKeyType();
		final int pointCount = dataModel.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			StackedDataModel stackedDataModel = dataModel;
			// Each point index restarts the comparison; the key values of all models at that index
			// must match within DoubleComparator's tolerance.
			Double lastKeyValue = null;
			while (stackedDataModel != null) {
				@SuppressWarnings("rawtypes")
				final DataModel x = stackedDataModel.getModel();
				@SuppressWarnings("unchecked")
				Object keyPoint = (x).castToArray().getValueAt(keyType, i);
				// Advancing before the null check keeps the continue below from looping on the
				// same model.
				stackedDataModel = stackedDataModel.getTopModel();
				if (keyPoint == null) {
					continue;
				}
				double keyValue = getValue(keyPoint);
				if (lastKeyValue == null) {
					lastKeyValue = keyValue;
				} else {
					if (!DoubleComparator.equals(keyValue, lastKeyValue)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean isStackConsistent() {
		if (!validate) {
			return true;
		}

		if (model instanceof StackedDataModel) {
			final StackedDataModel dataModel = ((StackedDataModel) model);

			switch (model.getAddressDimensions()) {
				case ARRAY:
					// Models stacked by value skip both point-count and key checks.
					if (!dataModel.isStackedByValue()) {
						// Starting from the bottom lets both checks cover the whole stack wherever
						// this model sits in it.
						StackedDataModel bottomModel = (StackedDataModel) model;
						while (bottomModel.getBottomModel() != null) {
							bottomModel = bottomModel.getBottomModel();
						}
						// The result is not checked; a mismatch surfaces as the
						// IllegalArgumentException thrown inside.
						isStackArrayConsistantPointCounts(bottomModel);
						if (!isStackArrayConsistantKeys(bottomModel)) {
							message = "Key points do not match!";
							return false;
						}
					}
					break;
				case MATRIX:
					// Checkup: if each point count is equal
					StackedDataModel topModel = (StackedDataModel) model;
					while (topModel.getTopModel() != null) {
						topModel = topModel.getTopModel();
					}

					// Every model below the top must match the top's row and column counts.
					final int rowPointCount = topModel.getPointCount(MatrixDimensions.ROWS);
					final int colPointCount = topModel.getPointCount(MatrixDimensions.COLUMNS);

					StackedDataModel bottomModel = topModel.getBottomModel();
					while (bottomModel != null) {
						if (rowPointCount != bottomModel.getPointCount(MatrixDimensions.ROWS)) {
							message = "Row count do not match!";
							return false;
						}
						if (colPointCount != bottomModel.getPointCount(MatrixDimensions.COLUMNS)) {
							message = "Column count do not match!";
							return false;
						}

						bottomModel = bottomModel.getBottomModel();
					}
					break;
				default:
					message = "Dimension is not array and not matrix, so it can't be stacked.";
					return false;

			}

			return true;
		}
		// A model that is not stacked still passes and leaves only this message.
		message = "Data model is not stacked.";
		return true;
	}

	public String getValidationMessage() {
		String msg = message;
		message = null;
		return msg;
	}

	public void dispose() {
		message = null;
	}

	/**
	 * Dates map to epoch milliseconds; null and other types map to 0.
	 */
	private static double getValue(Object data) {
		if (data instanceof Number) {
			return ((Number) data).doubleValue();
		}
		if (data instanceof Date) {
			return ((Date) data).getTime();
		}
		return 0;
	}

	public boolean validateTypes(DataColumnType key) {
		Object lastValueInstance = null;
		Object data;

		switch (model.getAddressDimensions()) {
			case ARRAY:
				ArrayDataModel array = model.castToArray();
				int size = array.getPointCount();
				for (int i = 0; i < size; i++) {
					data = array.getValueAt(key, i);
					// A null value resets the comparison, so values separated by a null are never
					// compared: Integer, null, Double passes, while Integer, Double throws.
					if (lastValueInstance == null || data == null) {
						lastValueInstance = data;
						continue;
					}

					if (!lastValueInstance.getClass().equals(data.getClass())) {
						throw new IllegalArgumentException("The column data types do not match.");
					}

					lastValueInstance = data;
				}
				break;
			case MATRIX:
			default:
				// Matrix models always throw, so validate only calls this for array models.
				throw new IllegalArgumentException("Matrix data column types can't be validated");
		}
		return true;
	}

	public boolean isValidateTypes() {
		return validateTypes;
	}

	public void setValidateTypes(boolean validateTypes) {
		this.validateTypes = validateTypes;
	}

}
