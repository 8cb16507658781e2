package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Vector3DObject;

/** A list of 3D vectors (arrows from one point to another). */
public interface Vector3DDataModel extends ChartDataModel {

    int getValueCount();

    Vector3DObject getValueAt(int index);
}
