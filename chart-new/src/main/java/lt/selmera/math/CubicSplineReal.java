/*
 * Builds a parametric cubic spline through n points by fitting x and y separately as cubics of a
 * segment parameter, samples it into a polyline, and answers y lookups from that polyline. setData
 * calls computeCubics once for each coordinate, then evaluates every segment at nDivisions evenly
 * spaced parameters to fill points, which getLines returns and interpolateYAt scans. Because x is
 * fitted against the point index rather than used as the abscissa, the curve may turn back in x,
 * so one lookup can yield several y values. setData must run, through a data constructor or
 * directly, before interpolateYAt.
 */
package lt.selmera.math;

import java.util.ArrayList;

import lt.selmera.math.geom.Point2D;

/**
 * Class of curve of third order polynomial.
 */
public class CubicSplineReal implements AbstractSpline {
    private static final long serialVersionUID = -3601025484159853367L;

    /**
     * Holds c0 to c3 of c0 + c1·u + c2·u² + c3·u³ for one segment, with u running from 0 at its
     * start point to 1 at its end point; evaluate computes this in nested form.
     */
    class Cubic {

        double c[];

        public Cubic(double a, double b, double c, double d) {
            this.c = new double[4];
            this.c[0] = a;
            this.c[1] = b;
            this.c[2] = c;
            this.c[3] = d;
        }

        /**
         * Evaluate cubic
         */
        public double evaluate(double u) {
            return ((c[3] * u + c[2]) * u + c[1]) * u + c[0];
        }
    }

    /**
     * X[i] and Y[i] give the coordinates along segment i, between data points i and i+1.
     */
    private Cubic X[], Y[];
    private Point2D[] points;

    public CubicSplineReal(double x[], double y[], int n, int nDivisions) throws IllegalArgumentException {
        setData(x, y, n, nDivisions);
    }

    public CubicSplineReal() {}

    public void setData(double x[], double y[], int n, int nDivisions) {
        if (n < 1) {
            throw new IllegalArgumentException("Invalid spline data");
        }

        if (x.length < n || y.length < n) {
            throw new IllegalArgumentException("Invalid array length. array is shorter than expected length.");
        }

        // trivial case: a single point
        if (n == 1) {
            points = new Point2D[1];
            points[0] = new Point2D(x[0], y[0]);
            return;
        }

        // compute cubics
        X = computeCubics(n - 1, x);
        Y = computeCubics(n - 1, y);

        // The existing array and its Point2D objects are reused when the size matches, so an array
        // returned earlier by getLines, or shared with a clone, is overwritten in place.
        if (points == null || points.length != ((n - 1) * nDivisions + 1)) {
            points = new Point2D[(n - 1) * nDivisions + 1];
        }
        // Each segment contributes nDivisions samples from u = 0 up to just below 1; for n = 3 and
        // nDivisions = 12 this fills indices 0 to 23, and index 24 below takes the end of the last
        // segment at u = 1.
        for (int line = 0, i = 0; i < n - 1; i++) {
            for (int j = 0; j < nDivisions; j++, line++) {
                double u = (double) j / (double) nDivisions; 
                if(points[line] == null) {
                    points[line] = new Point2D();
                }
                points[line].x = X[i].evaluate(u);
                points[line].y = Y[i].evaluate(u);
            }
        }
        if(points[(n - 1) * nDivisions] == null) {
            points[(n - 1) * nDivisions] = new Point2D();
        }
        points[(n - 1) * nDivisions].x = X[n - 2].evaluate(1.0);
        points[(n - 1) * nDivisions].y = Y[n - 2].evaluate(1.0);
    }
    
    public CubicSplineReal(double x[], double y[], int n) throws IllegalArgumentException {
        this(x, y, n, 12);
    }

    public Point2D[] getLines() {
        return points;
    }

    /**
     * Returns a y from the straight line through each consecutive pair of samples whose x values
     * enclose x, in rising or falling order; a vertical pair gives its first y, and an x equal to
     * a shared sample can be reported by both neighbouring pairs. The result is empty when no pair
     * encloses x.
     */
    public double[] interpolateYAt(double x) {
        ArrayList y = new ArrayList();
        for (int i = 0; i < points.length - 1; i++) {
            int lessEqual;
            
            if (points[i].x < x) {
                lessEqual = -1;
            } else if(points[i].x == x) {
                lessEqual = 0;
            } else {
                lessEqual = 1;
            }
            
            if ((lessEqual <= 0 && points[i + 1].x >= x) ||
                (points[i].x >= x && points[i + 1].x <= x && points[i].x > points[i+1].x)) {
                if (points[i+1].x == points[i].x) {
                    y.add(new Double(points[i].y));
                    continue;
                }
                double a = (points[i+1].y-points[i].y) / (points[i+1].x-points[i].x);
                double b = points[i].y - points[i].x*a;
                y.add(new Double(a*x + b));
            }
        }
        double[] result = new double[y.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Double) y.get(i)).doubleValue();
        }
        return result;
    }

    /**
     * This will compute cubic coefficients
     *
     * @param n number of segments
     * @param pts data point coordinates
     * @return array of cubic objects
     */
    private Cubic[] computeCubics(int n, double pts[]) throws IllegalArgumentException {
        Cubic result[];
        double[] gamma;
        double[] delta;
        double[] D ;
        double[] C;
        
        gamma = new double[n + 1];
        delta = new double[n + 1];
        D = new double[n + 1];
        C = new double[n + 1];
        
        double[] B = new double[n];
        double[] A = new double[n];
        
        // gamma and delta are the forward sweep of a tridiagonal solve for the slope D at each
        // point, with weights 2, 1 at both ends and 1, 4, 1 inside; D then comes from
        // back-substitution. For two points p0, p1 with Δ = p1 − p0: gamma is 1/2, 2/3 and delta
        // is 1.5Δ, Δ, so both D equal Δ and the cubic reduces to p0 + Δ·u.
        gamma[0] = 1.0 / 2.0;
        for (int i = 1; i < n; i++) {
            gamma[i] = 1.0 / (4.0 - gamma[i - 1]);
        }
        gamma[n] = 1.0 / (2.0 - gamma[n - 1]);

        delta[0] = gamma[0] * 3.0 * (pts[1] - pts[0]);
        for (int i = 1; i < n; i++) {
            delta[i] = gamma[i] * (3.0 * (pts[i + 1] - pts[i - 1]) - delta[i - 1]);
        }
        delta[n] = gamma[n] * (3.0 * (pts[n] - pts[n - 1]) - delta[n - 1]);

        D[n] = delta[n];
        for (int i = n - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }
        
        // Coefficients are the Hermite form built from the end values and end slopes, so each
        // segment meets the next with equal value and equal slope.
        for (int i = 0; i < n; i++) {
            C[i] = pts[i];
            B[i] = D[i];
            A[i] = (3.0 * (pts[i + 1] - pts[i]) - 2.0 * D[i] - D[i + 1]);
        }

        result = new Cubic[n];
        for (int i = 0; i < n; i++) {
            result[i] = new Cubic(C[i], B[i], A[i], (2.0 * (pts[i] - pts[i + 1]) + D[i] + D[i + 1]));
        }
        return result;
    }

    @Override
    public AbstractSpline clone() throws CloneNotSupportedException {
        CubicSplineReal cloneSpline = new CubicSplineReal();
        cloneSpline.X = this.X;
        cloneSpline.Y = this.Y;
        cloneSpline.points = this.points;
        return cloneSpline;
    }
}
