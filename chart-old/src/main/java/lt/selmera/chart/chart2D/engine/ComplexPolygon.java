/*
 * Holds one chain of points in parallel x/y arrays that grow in chunks, extended at either end by
 * the edge-joining code and, once open, closed by walking around the corners of a rectangular
 * world box. isComplex gives the winding sign that complete uses to pick which way round the
 * corners to go. The contains methods then test points, or a whole chain by one sample point, with
 * an even-odd crossing rule.
 */
package lt.selmera.chart.chart2D.engine;

public class ComplexPolygon {

  /**
   * Tolerance for matching coordinates; it is so small that in practice only near-identical
   * doubles count as equal.
   */
  private static final double EPSILON = 1.e-20;
  private static final int CHUNK_SIZE = 50;
  /**
   * Only the first npoints entries of x and y are valid; the arrays may be longer.
   */
  public double[] x;
  public double[] y;
  public int npoints;

  /**
   * A chain always starts with one point and room for 50, so startsAt and endsAt can index it at
   * once.
   */
  public ComplexPolygon(double x, double y) {
    this.x = new double[CHUNK_SIZE];
    this.y = new double[CHUNK_SIZE];
    this.npoints = 1;
    this.x[0] = x;
    this.y[0] = y;
  }

  public boolean startsAt(double x, double y) {
    return npoints != 0 && Math.abs(this.x[0] - x) < EPSILON && Math.abs(this.y[0] - y) < EPSILON;
  }

  public boolean endsAt(double x, double y) {
    return npoints != 0 && Math.abs(this.x[npoints - 1] - x) < EPSILON && Math.abs(this.y[npoints - 1] - y) < EPSILON;
  }

  // Sums the cross products of consecutive edges; a positive sum gives the winding direction.
  public boolean isComplex() {
    // Each term is the cross product of edge i and edge i+1, with indices wrapping; for the square
    // (0,0),(1,0),(1,1),(0,1) each term is 1, the sum is 4 and the result is true.
    double surface = 0.0d;
    for (int i = 0; i < npoints; i++) {
      surface += (x[(i + 1) % npoints] - x[i]) * (y[(i + 2) % npoints] - y[(i + 1) % npoints])
          - (y[(i + 1) % npoints] - y[i]) * (x[(i + 2) % npoints] - x[(i + 1) % npoints]);
    }
    return surface > 0.0d;
  }

  // Closes an open polygon by walking along the world bounds corners.
  public void complete(boolean complex, double worldMinX, double worldMinY, double worldMaxX, double worldMaxY) {
    // Runs only when the last point differs from the first in both x and y.
    if (x[npoints - 1] != x[0] && y[npoints - 1] != y[0]) {
      double[] px;
      double[] py;
      // Both branches list the same x order; only the y order flips, which reverses the direction
      // the corners are walked.
      if (!complex) {
        px = new double[] { worldMinX, worldMaxX, worldMaxX, worldMinX };
        py = new double[] { worldMaxY, worldMaxY, worldMinY, worldMinY };
      } else {
        px = new double[] { worldMinX, worldMaxX, worldMaxX, worldMinX };
        py = new double[] { worldMinY, worldMinY, worldMaxY, worldMaxY };
      }
      double lastX = x[npoints - 1];
      double lastY = y[npoints - 1];
      // Only corners 0 and 1 are tried as the start; a corner qualifies when the last point shares
      // its x or its y.
      for (int i = 0; i < 2; i++) {
        if (Math.abs(lastX - px[i]) > EPSILON && Math.abs(lastY - py[i]) > EPSILON) {
          continue;
        }
        int corner = i;
        int j = 0;
        // Caps the walk at 11 appended corners.
        while (j < 11) {
          append(px[corner], py[corner]);
          // Stops once a corner lines up with the first point; with a box of 0..10 and false, a
          // last point (10,5) and first point (3,0) add (10,10) then (10,0).
          if (Math.abs(x[0] - px[corner]) < EPSILON || Math.abs(y[0] - py[corner]) < EPSILON) {
            return;
          }
          corner = (corner + 1) % 4;
          ++j;
        }
      }
    }
  }

  public void prepend(double x, double y) {
    if (this.x.length == npoints) {
      double[] lx = new double[this.x.length + CHUNK_SIZE];
      double[] ly = new double[this.y.length + CHUNK_SIZE];
      // Growing and shifting happen in one copy by writing the old points from index 1 of the new
      // arrays.
      System.arraycopy(this.x, 0, lx, 1, npoints);
      System.arraycopy(this.y, 0, ly, 1, npoints);
      this.x = lx;
      this.y = ly;
    } else {
      // System.arraycopy handles overlapping source and target, so shifting within the same array
      // is allowed.
      System.arraycopy(this.x, 0, this.x, 1, npoints);
      System.arraycopy(this.y, 0, this.y, 1, npoints);
    }
    this.x[0] = x;
    this.y[0] = y;
    npoints++;
  }

  public void append(double x, double y) {
    if (this.x.length == npoints) {
      double[] lx = new double[this.x.length + CHUNK_SIZE];
      double[] ly = new double[this.y.length + CHUNK_SIZE];
      System.arraycopy(this.x, 0, lx, 0, npoints);
      System.arraycopy(this.y, 0, ly, 0, npoints);
      this.x = lx;
      this.y = ly;
    }
    this.x[npoints] = x;
    this.y[npoints] = y;
    npoints++;
  }

  public void append(ComplexPolygon r) {
    // Drops r's first point, since callers join r only where it equals this chain's last point.
    double[] lx = new double[x.length + r.x.length - 1];
    double[] ly = new double[y.length + r.y.length - 1];
    System.arraycopy(x, 0, lx, 0, npoints);
    System.arraycopy(y, 0, ly, 0, npoints);
    System.arraycopy(r.x, 1, lx, npoints,
        Math.min(r.npoints, r.x.length - 1));
    System.arraycopy(r.y, 1, ly, npoints,
        Math.min(r.npoints, r.y.length - 1));
    x = lx;
    y = ly;
    npoints = npoints + r.npoints - 1;
  }

  // Counts edge crossings of a ray from the point; an odd count means inside.
  public boolean contains(double px, double py) {
    int parity = 0;
    for (int i = 0; i < npoints; i++) {
      int j = i;
      int k = (i + 1) % npoints;
      double ym = Math.min(y[j], y[k]);
      // The half-open range (min, max] on y keeps a ray through a shared vertex from being counted
      // twice, and horizontal edges are skipped.
      if (py > ym && py <= Math.max(y[j], y[k]) && px <= Math.max(x[j], x[k])
          && y[j] != y[k]) {
        // x where the edge crosses the horizontal line at py, by linear interpolation.
        double xend = (py - y[j]) * (x[k] - x[j]) / (y[k] - y[j]) + x[j];
        if (x[j] == x[k] || px <= xend) {
          parity++;
        }
      }
    }
    return (parity % 2) != 0;
  }

  public boolean equals(ComplexPolygon ls) {
    if (npoints != ls.npoints) {
      return false;
    } else {
      for (int i = 0; i < npoints; i++) {
        if (x[i] != ls.x[i] || y[i] != ls.y[i]) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean contains(ComplexPolygon ls) {
    // Tests only r's middle point, so the result holds for the whole chain only if it does not
    // cross this polygon.
    return contains(ls.x[ls.npoints / 2], ls.y[ls.npoints / 2]);
  }
} // end class ComplexPolygon
