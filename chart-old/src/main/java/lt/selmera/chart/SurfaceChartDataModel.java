package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
 * This interface extends {@link ChartDataModel} with methods for obtaining data values from (xi,yi) integer pairs,
 * describing the position of a data point in a 2D grid.
 */
public interface SurfaceChartDataModel extends ChartDataModel {
  /**
   * Width of the data models' grid along the X axis.
   * @see #getYGridWidth
   */
  int getXGridWidth();
  /**
   * Width of the data models' grid along the Y axis.
   * @see #getXGridWidth
   */
  int getYGridWidth();
  /**
   * Obtains z-coordinate value stored inside this data model at the specified xi, yi location.
   */
  Object getZValueAt(int xi, int yi);
  /**
   * Obtains x-coordinate value stored inside this data model at the specified xi, yi location.
   */
  Object getXValueAt(int xi, int yi);
  /**
   * Obtains y-coordinate value stored inside this data model at the specified xi, yi location.
   */
  Object getYValueAt(int xi, int yi);
  /**
   * Obtains the data point at the specified xi, yi location as a 3D point.
   */
  Point3D getValueAt(int xi, int yi);
}
