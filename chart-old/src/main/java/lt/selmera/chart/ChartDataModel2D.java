package lt.selmera.chart;

/** A list of (x, y) pairs. */
public interface ChartDataModel2D extends ChartDataModel {

    int getValueCount();

    Object getXValueAt(int index);

    Object getYValueAt(int index);
}
