package lt.selmera.chart.models;

/**
 * Kinds of per-point data a meta data model keeps beside a data model (the data columns of the same names).
 */
public enum MetaDataType {
	LABEL, STYLE, HINT, BAR_WIDTH, PIE_EXPLODE, PIE_HEIGHT, NUMBER_FORMAT, DATE_FORMAT, GROUP_NAME, LABEL_IMAGE;
}
