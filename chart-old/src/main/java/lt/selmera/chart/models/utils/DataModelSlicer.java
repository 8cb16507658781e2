/*
 * Groups the points of a 2D or 3D chart model by their value on one chosen axis, giving one
 * lower-dimensional model per distinct value. Each grouping key maps to a model that gathers the
 * remaining coordinates of every point sharing that key. The result is a LinkedHashMap, so groups
 * come out in the order their keys first appear in the source model.
 */
package lt.selmera.chart.models.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.models.SimpleChartDataModel1D;
import lt.selmera.chart.models.SimpleChartDataModel2D;

/**
 * Slices 2D and 3D data models along one axis into lower-dimensional models
 */

public class DataModelSlicer {
  public DataModelSlicer() {
  }

  /**
   * Axis 0 groups by X and collects Y values, and any other axis number groups by Y and collects X
   * values. For example, the points (a,1), (b,2) and (a,3) with axis 0 give {a: [1,3], b: [2]}.
   * Keys are matched through the map's equals and hashCode, so equal values from different points
   * share one group.
   */
  public Map slice(ChartDataModel2D dataModel, int axis) {
    Map slicedDataModels = new LinkedHashMap();

    for (int i = 0; i < dataModel.getValueCount(); i++) {
      Object xValue = dataModel.getXValueAt(i);
      Object yValue = dataModel.getYValueAt(i);

      if (axis == 0) {
        SimpleChartDataModel1D slicedDataModel = (SimpleChartDataModel1D)
            slicedDataModels.get(xValue);
        if (slicedDataModel == null) {
          slicedDataModel = new SimpleChartDataModel1D();
          slicedDataModels.put(xValue, slicedDataModel);
        }
        slicedDataModel.add(yValue);
        continue;
      }
      // Y-axis is default
      SimpleChartDataModel1D slicedDataModel = (SimpleChartDataModel1D)
          slicedDataModels.get(yValue);
      if (slicedDataModel == null) {
        slicedDataModel = new SimpleChartDataModel1D();
        slicedDataModels.put(yValue, slicedDataModel);
      }
      slicedDataModel.add(xValue);
    }

    return slicedDataModels;
  }

  /**
   * Axis 0 groups by X and keeps (y,z) pairs, axis 1 groups by Y and keeps (x,z) pairs, and any
   * other axis number groups by Z and keeps (x,y) pairs. Pairs are added in source order within
   * each group.
   */
  public Map slice(ChartDataModel3D dataModel, int axis) {
    Map slicedDataModels = new LinkedHashMap();

    for (int i = 0; i < dataModel.getValueCount(); i++) {
      Object xValue = dataModel.getXValueAt(i);
      Object yValue = dataModel.getYValueAt(i);
      Object zValue = dataModel.getZValueAt(i);

      SimpleChartDataModel2D slicedDataModel = null;

      if (axis == 0) {
        slicedDataModel = (SimpleChartDataModel2D)
            slicedDataModels.get(xValue);
        if (slicedDataModel == null) {
          slicedDataModel = new SimpleChartDataModel2D();
          slicedDataModels.put(xValue, slicedDataModel);
        }
        slicedDataModel.add(yValue, zValue);
        continue;
      }

      if (axis == 1) {
        slicedDataModel = (SimpleChartDataModel2D)
            slicedDataModels.get(yValue);
        if (slicedDataModel == null) {
          slicedDataModel = new SimpleChartDataModel2D();
          slicedDataModels.put(yValue, slicedDataModel);
        }
        slicedDataModel.add(xValue, zValue);
        continue;
      }

      // Z-axis is default
      slicedDataModel = (SimpleChartDataModel2D) slicedDataModels.get(
          zValue);
      if (slicedDataModel == null) {
        slicedDataModel = new SimpleChartDataModel2D();
        slicedDataModels.put(zValue, slicedDataModel);
      }
      slicedDataModel.add(xValue, yValue);
    }

    return slicedDataModels;
  }
}
