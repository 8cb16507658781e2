package lt.selmera.chart;

/** A list of (x, y, z) triples. */
public interface ChartDataModel3D extends ChartDataModel {

    int getValueCount();

    Object getXValueAt(int index);

    Object getYValueAt(int index);

    Object getZValueAt(int index);
}
