/*
 * Builds polygons from loose edges by growing and merging chains whose ends meet, then closes open
 * chains against the world bounds. addEdge is called per edge first, and complete afterwards with
 * the bounds. In complete, each open chain gets a winding from the borders its ends lie on, and a
 * full bounds rectangle is added when every chain came out complex.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.util.ObjectArray;

public class PolyPolygon {

  private static final double EPSILON = 1.e-20;
  protected ObjectArray polygons;

  public PolyPolygon() {
    this.polygons = new ObjectArray();
  }

  public int polygonCount() {
    return polygons.size();
  }

  public ComplexPolygon[] polygons() {
    ComplexPolygon[] ret = new ComplexPolygon[polygons.size()];
    polygons.toArray(ret);
    return ret;
  }

  /**
   * Starts true, so with no chains at all the bounds rectangle is still added.
   */
  public void complete(double worldMinX, double worldMinY, double worldMaxX, double worldMaxY) {
    boolean complex = true;
    for (int i = 0; i < polygons.size(); i++) {
      ComplexPolygon r = (ComplexPolygon) polygons.elementAt(i);
      int l = r.npoints - 1;
      boolean comp = r.isComplex();
      // The chain counts as open only when its ends differ in both x and y.
      if (Math.abs(r.x[l] - r.x[0]) > EPSILON && Math.abs(r.y[l] - r.y[0]) > EPSILON) {
        // Ends on opposite borders fix the direction outright: from minX to maxX gives false, the
        // reverse gives true.
        if (Math.abs(r.x[0] - worldMinX) < EPSILON && Math.abs(r.x[l] - worldMaxX) < EPSILON) {
          comp = false;
        } else if (Math.abs(r.x[l] - worldMinX) < EPSILON && Math.abs(r.x[0] - worldMaxX) < EPSILON) {
          comp = true;
        } else if (Math.abs(r.y[0] - worldMinY) < EPSILON && Math.abs(r.y[l] - worldMaxY) < EPSILON) {
          comp = false;
        } else if (Math.abs(r.y[l] - worldMinY) < EPSILON && Math.abs(r.y[0] - worldMaxY) < EPSILON) {
          comp = true;
        } else {
          // Otherwise the ends are on adjacent borders, so the shared corner is appended, taking
          // minX or minY when either end lies on it, and the winding is measured again.
          r.append(Math.abs(r.x[0] - worldMinX) < EPSILON || Math.abs(r.x[l] - worldMinX) < EPSILON ? worldMinX : worldMaxX, Math.abs(r.y[0] - worldMinY) < EPSILON
            || Math.abs(r.y[l] - worldMinY) < EPSILON ? worldMinY : worldMaxY);
          comp = r.isComplex();
        }
      }
      r.complete(comp, worldMinX, worldMinY, worldMaxX, worldMaxY);
      // The bounds rectangle is added only if every chain was complex.
      complex &= comp;
    }
    if (complex) {
      ComplexPolygon r = new ComplexPolygon(worldMinX, worldMinY);
      r.append(worldMinX, worldMaxY);
      r.append(worldMaxX, worldMaxY);
      r.append(worldMaxX, worldMinY);
      r.append(worldMinX, worldMinY);
      polygons.addElement(r);
    }
  }

  public void addEdge(double x1, double y1, double x2, double y2) {
    // Drops edges whose Manhattan length is below the tolerance.
    if (Math.abs(x1 - x2) + Math.abs(y1 - y2) < EPSILON) {
      return;
    }

    ComplexPolygon poly = null;
    // Only the first chain whose end matches the edge start, or whose start matches the edge end,
    // is extended.
    for (int i = 0; i < polygons.size(); i++) {
      poly = (ComplexPolygon) polygons.elementAt(i);
      if (poly.endsAt(x1, y1)) {
        poly.append(x2, y2);
      } else if (poly.startsAt(x2, y2)) {
        poly.prepend(x1, y1);
      } else {
        poly = null;
        continue;
      }
      break;
    }

    if (poly == null) {
      poly = new ComplexPolygon(x1, y1);
      poly.append(x2, y2);
      polygons.addElement(poly);
    } else {
      // The extended chain may now touch another chain; at most one merge happens per call, which
      // is why the loop returns right after removing an element.
      for (int i = 0; i < polygons.size(); i++) {
        ComplexPolygon r = (ComplexPolygon) polygons.elementAt(i);
        if (poly != r && r.endsAt(poly.x[0], poly.y[0])) {
          r.append(poly);
          polygons.removeElement(poly);
          return;
        }
        if (poly != r && poly.endsAt(r.x[0], r.y[0])) {
          poly.append(r);
          polygons.removeElement(r);
          return;
        }
      }
    }
  }

} // end class PolyPolygon
