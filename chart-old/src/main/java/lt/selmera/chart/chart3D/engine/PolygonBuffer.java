package lt.selmera.chart.chart3D.engine;

import java.awt.Polygon;

import lt.selmera.util.IntArray;

/**
 * Accumulates one outline from polygons that share vertices with it. Each appended polygon is
 * spliced in between the shared points it touches.
 */
public class PolygonBuffer {
  private IntArray xPoints;
  private IntArray yPoints;

  public PolygonBuffer(Polygon buffer) {
    // Only the first npoints entries of the polygon's arrays are taken.
    xPoints = new IntArray(buffer.xpoints, buffer.npoints);
    yPoints = new IntArray(buffer.ypoints, buffer.npoints);
  }

  public void appendPolygon(Polygon polygon) {
    // find min and max index of points from other polygon in this buffer
    int minJ = Integer.MAX_VALUE;
    int maxJ = -1;
    int acceptAdjI = 0;
    int acceptAdjJ = 0;
    for (int i = 0; i < polygon.npoints; i++) {
      int j = indexOfPoint(polygon.xpoints[i], polygon.ypoints[i]);
      if (j >= 0) {
        if (minJ > j) {
          minJ = j;
          acceptAdjI = i;
        }
        if (maxJ < j) {
          maxJ = j;
          acceptAdjJ = i;
        }
      }
    }

    // replace points between min and max in this buffer with the remaining points of the source polygon
    if (maxJ < 0) {
      return; // no shared point, nothing to do
    }

    int adj = 0;
    // npoints+1 taken modulo npoints steps +1 and npoints-1 steps -1. With 3 points, (i+4)%3 is
    // i+1 and (i+2)%3 is i-1.
    if ((acceptAdjI + 1 < polygon.npoints && indexOfPoint(polygon.xpoints[acceptAdjI + 1], polygon.ypoints[acceptAdjI + 1]) >= 0) ||
        (acceptAdjJ - 1 >= 0 && indexOfPoint(polygon.xpoints[acceptAdjJ - 1], polygon.ypoints[acceptAdjJ - 1]) >= 0)) {
      // step forward through the source polygon
      adj = polygon.npoints + 1;
    } else {
      // step backward through the source polygon
      adj = polygon.npoints - 1;
    }


    // Removes the maxJ-minJ-1 points strictly between the two shared points. The index stays
    // minJ+1 because later points shift down. With minJ 2 and maxJ 5, old indices 3 and 4 go.
    for (int j = minJ + 1; j < maxJ; j++) {
      xPoints.removeElementAt(minJ + 1);
      yPoints.removeElementAt(minJ + 1);
    }
    // Each point is inserted at minJ+1, so the points end up in reverse of the order they are
    // walked.
    for (int i = (acceptAdjJ + adj) % polygon.npoints; i != acceptAdjI; i = (i + adj) % polygon.npoints) {
      xPoints.insertElementAt(polygon.xpoints[i], minJ + 1);
      yPoints.insertElementAt(polygon.ypoints[i], minJ + 1);
    }
  }

  public Polygon getPolygon() {
    return new Polygon(xPoints.toArray(), yPoints.toArray(), xPoints.size());
  }

  /**
   * Exact integer match. With duplicates the lowest index wins, and -1 means absent.
   */
  private int indexOfPoint(int x, int y) {
    for (int i = 0; i < xPoints.size(); i++) {
      if (xPoints.elementAt(i) == x && yPoints.elementAt(i) == y) {
        return i;
      }
    }
    return -1;
  }
}
