/*
 * Identifies one element of a parent chart entity by index and builds its label and hint texts
 * from that index's metadata. Both description methods look up date and number formats through
 * SeriesHelper, load them into one lazily created LabelFormatter and format the label or hint with
 * it. Two entities are equal when they share the same parent instance and the same index.
 */
package lt.selmera.chart;

import java.io.Serializable;
import java.util.Properties;

import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.marker.LabelFormatter;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;

public class IndexedChartElementEntity implements ChartEntity, Serializable {

	private static final long serialVersionUID = 2969421219195507978L;

	private final ChartEntity parentEntity;
	private final DataModel model;
	private final MetaDataModel metaModel;

	private int index;

	/**
	 * Created on first use and reused; each description call overwrites its date and number
	 * formats, null included.
	 */
	private LabelFormatter formatter;

	public IndexedChartElementEntity(ChartEntity parentEntity, MetaDataModel metaModel, DataModel model, int index) {
		this.model = model;
		this.parentEntity = parentEntity;
		this.index = index;
		this.metaModel = metaModel;
	}

	/**
	 * Consistent with equals, since equal entities share parent and index; e.g. parent hash 10 and
	 * index 2 give 13.
	 */
	public int hashCode() {
		return parentEntity.hashCode() + index + 1;
	}

	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		IndexedChartElementEntity entity = (IndexedChartElementEntity) obj;
		// Parents are compared by reference, not by equals.
		return parentEntity == entity.parentEntity && index == entity.index;

	}

	public String getShortDescription() {

		// Null when either model is missing, before any formatter is created.
		if (model == null || metaModel == null) {
			return null;
		}

		LabelFormatter formatter = getLabelFormatter();

		Object metaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.DATE_FORMAT, index);
		formatter.setDateFormat(metaData == null ? null : (String) metaData);

		metaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.NUMBER_FORMAT, index);
		formatter.setNumberFormat(metaData == null ? null : (String) metaData);

		metaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.LABEL, index);
		return formatter.format(metaData, index);

	}

	public String getDescription() {

		if (model == null || metaModel == null) {
			return null;
		}

		String hint = (String) SeriesHelper.getMetaData(metaModel, model, DataColumnType.HINT, index);

		// Without a hint there is no description, whatever formats are set.
		if (hint == null) {
			return null;
		}

		LabelFormatter formatter = getLabelFormatter();

		Object metaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.DATE_FORMAT, index);
		formatter.setDateFormat(metaData == null ? null : (String) metaData);

		metaData = SeriesHelper.getMetaData(metaModel, model, DataColumnType.NUMBER_FORMAT, index);
		formatter.setNumberFormat(metaData == null ? null : (String) metaData);

		return formatter.format(hint, index);
	}

	public ChartEntity getParentEntity() {
		return parentEntity;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Only the index is written to the sheet.
	 */
	public void fillEntitySheet(Properties table) {
		table.setProperty("index", Integer.toString(index));
	}

	protected MetaDataModel getMetaDataModel() {
		return metaModel;
	}

	protected DataModel getDataModel() {
		return model;
	}

	private LabelFormatter getLabelFormatter() {

		if (formatter == null) {
			formatter = new LabelFormatter(model);
		}

		return formatter;
	}

}
