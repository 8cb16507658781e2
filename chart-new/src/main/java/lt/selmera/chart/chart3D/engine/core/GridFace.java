/*
 * Holds a face's grid lines, axis lines and a chart center. getLines lazily drops grid lines equal
 * to an axis line, and setLines or setAxisLines clears the merged flag so the next getLines merges
 * again.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

final class GridFace extends Face
{
  private List<Line> gridLines = new ArrayList<Line>();
  private List<AxisLine> axisLines = new ArrayList<AxisLine>();
  private Vector3d chartCenter = null;
  private boolean linesMerged = false;

  public GridFace()
  {
    super();
  }

  public void setLines(List<Line> lines)
  {
    gridLines = lines;
    linesMerged = false;
  }

  public List<Line> getLines()
  {
    if (!linesMerged)
      mergeSameGridAndAxisLines();

    return gridLines;
  }

  public List<AxisLine> getAxisLines()
  {
    return axisLines;
  }

  public void setAxisLines(List<AxisLine> axisLines)
  {
    this.axisLines = axisLines;
    linesMerged = false;
  }

  public void setChartCenter(Vector3d center)
  {
    this.chartCenter = center;
  }

  public Vector3d getChartCenter()
  {
    return chartCenter;
  }

  /**
   * Walks backward so that removing index i leaves the lower, unvisited indices in place. It
   * mutates the list passed to setLines. With no axis lines it returns without setting
   * linesMerged, so a later setAxisLines still triggers a merge.
   */
  public void mergeSameGridAndAxisLines()
  {
    if (linesMerged || axisLines.isEmpty()) return;

    for (int i = gridLines.size() - 1; i >= 0; --i)
    {
      Line line = gridLines.get(i);
      int aCount = axisLines.size();
      for (int j = 0; j < aCount; j++)
      {
        AxisLine aLine = axisLines.get(j);
        if (line.equals(aLine))
        {
          gridLines.remove(i);
          break;
        }
      }
    }

    linesMerged = true;
  }
}
