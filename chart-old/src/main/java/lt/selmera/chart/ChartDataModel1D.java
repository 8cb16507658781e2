package lt.selmera.chart;

/** A list of values (pie, radar). */
public interface ChartDataModel1D extends ChartDataModel {

    int getValueCount();

    Object getValueAt(int index);
}
