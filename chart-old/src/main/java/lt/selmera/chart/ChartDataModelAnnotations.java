package lt.selmera.chart;

/** Labels and descriptions a data model may offer for its values. */
public interface ChartDataModelAnnotations {

    String getLabelAt(int index);

    String getDescriptionAt(int index);
}
