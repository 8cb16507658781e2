package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.style.Style;

/**
 * Reads per-point data (style, label, hint, explode...) of a series: from the data model's own
 * column when it has one, else from the meta data model beside it.
 */
public final class SeriesHelper {

	private SeriesHelper() {
	}

	private static MetaDataType metaType(DataColumnType column) {
		try {
			return MetaDataType.valueOf(column.name());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Object getMetaData(MetaDataModel metaModel, DataModel model, DataColumnType column, int index) {
		if (model != null && model.hasColumn(column)) {
			ArrayDataModel array = model.castToArray();
			if (array != null)
				return index >= 0 && index < array.getPointCount() ? array.getValueAt(column, index) : null;
		}
		MetaDataType type = metaType(column);
		if (metaModel == null || type == null)
			return null;
		return metaModel.getData(type, index, model);
	}

	public static Object getMetaData(MetaDataModel metaModel, ArrayDataModel model, DataColumnType column, int index) {
		return getMetaData(metaModel, (DataModel) model, column, index);
	}

	public static Object getMetaData(MetaDataModel metaModel, MatrixDataModel model, DataColumnType column, int index) {
		return getMetaData(metaModel, (DataModel) model, column, index);
	}

	/**
	 * Meta data of a point addressed by its label (expressions see the label as the value).
	 */
	public static Object getMetaData(MetaDataModel metaModel, DataModel model, DataColumnType column, String label,
			int index) {
		if (model != null && model.hasColumn(column) && model.castToArray() != null)
			return getMetaData(metaModel, model, column, index);
		MetaDataType type = metaType(column);
		if (metaModel == null || type == null)
			return null;
		return metaModel.getData(type, label, index);
	}

	/**
	 * The value of a matrix cell's own column, or null when the model has no such column.
	 */
	public static Object getMetaData(MatrixDataModel model, DataColumnType column, int row, int col) {
		if (model == null || !model.hasColumn(column))
			return null;
		return model.getValueAt(column, row, col);
	}

	public static void setMetaData(MetaDataModel metaModel, DataModel model, DataColumnType column, int index,
			double value) {
		if (model != null && model.hasColumn(column) && model.castToArray() != null) {
			model.castToArray().setValueAt(column, index, value);
			return;
		}
		MetaDataType type = metaType(column);
		if (metaModel != null && type != null)
			metaModel.setData(type, index, value);
	}

	public static void setMetaData(MetaDataModel metaModel, ArrayDataModel model, DataColumnType column, int index,
			double value) {
		setMetaData(metaModel, (DataModel) model, column, index, value);
	}

	/**
	 * The style of one point: the Style its meta data gives, else the series style's sub style
	 * for the point's index (so palettes cycle by index).
	 */
	public static Style getChartObjectStyle(MetaDataModel metaModel, ArrayDataModel model, Style style, int index) {
		Object o = getMetaData(metaModel, model, DataColumnType.STYLE, index);
		if (o instanceof Style)
			return (Style) o;
		return style.getSubStyle(Integer.toString(index));
	}
}
