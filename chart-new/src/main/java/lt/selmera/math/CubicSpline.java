package lt.selmera.math;

import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point2D;

/**
 * Class of curve of third order polynomial.
 */
public class CubicSpline implements AbstractSpline {
    private static final long serialVersionUID = -632543079743888295L;
    protected double[] xa;
    protected double[] ya;
    protected double[] y2;
    protected Point2D[] xy = null;
    protected Orientation orientation = Orientation.HORIZONTAL;
    private double[] yResult;

    /**
     * Sets the n points (x[i], y[i]) to interpolate and computes the second
     * derivatives and the line points of the spline. Then the y values can be
     * calculated for any x by using method interpolateYAt().
     *
     * @param x
     *            array length >= n (elements >= n unused)
     * @param y
     *            array length >= n (elements >= n unused)
     * @param n
     *            number of data points
     * @param nDivisions
     *            number of line divisions
     * @throws IllegalArgumentException
     *             if the data is invalid
     */
    public void setData(double[] x, double[] y, int n, int nDivisions) {
        if (n < 1) {
            throw new IllegalArgumentException("Invalid spline data");
        }

        if (x == null || x.length < n || y == null || y.length < n) {
            throw new IllegalArgumentException("Invalid array length. Array is shorter than expected length.");
        }

        // In vertical orientation y is the independent variable, so the arrays swap roles here and
        // each sampled point is swapped back below.
        if (orientation.equals(Orientation.HORIZONTAL)) {
            xa = x;
            ya = y;
        } else {
            xa = y;
            ya = x;
        }

        // A single point has no curve, so only getLines is usable afterwards, and y2 keeps
        // whatever it held before.
        if (n == 1) {
            xy = new Point2D[1];
            xy[0] = new Point2D(xa[0], ya[0]);
            return;
        }

        int i, k;
        double p, sig;
        // u and y2 start at zero and y2[n-1] is never set by the loop, so both end second
        // derivatives stay zero, which gives natural boundary conditions.
        double[] u = new double[n];
        y2 = new double[n];

        // decomposition of the tridiagonal system (natural boundary conditions)
        for (i = 1; i <= n - 2; i++) {
            if (DoubleComparator.equals(xa[i], xa[i - 1])) {
                throw new IllegalArgumentException("Invalid spline data");
            }
            sig = (xa[i] - xa[i - 1]) / (xa[i + 1] - xa[i - 1]);
            p = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            u[i] = (ya[i + 1] - ya[i]) / (xa[i + 1] - xa[i]) - (ya[i] - ya[i - 1])
                    / (xa[i] - xa[i - 1]);
            u[i] = (6.0 * u[i] / (xa[i + 1] - xa[i - 1]) - sig * u[i - 1]) / p;
        }

        // back-substitution
        for (k = n - 2; k >= 0; k--)
            y2[k] = y2[k] * y2[k + 1] + u[k];
        
        // One more point than segments, for example n = 3 and nDivisions = 2 give 5 points.
        xy = new Point2D[(n - 1) * (nDivisions) + 1];
        for (i = 0; i <= xy.length - 1; i++) {
            // Samples run evenly from xa[0] to xa[n-1] (quarters of the range for 5 points) and are
            // then clamped into [xa[0], xa[n-1]].
            double a = xa[0] + (xa[n - 1] - xa[0]) * ((double)i/(xy.length - 1));
            if(a < xa[0]) {
                a = xa[0];
            }
            if(a > xa[n-1]) {
                a = xa[n-1];
            }
            // interpolateYAt returns a shared array, so its value is read out at once.
            double result = interpolateYAt(a)[0];
            if(orientation.equals(Orientation.HORIZONTAL)) {
                xy[i] = new Point2D(a, result);
            } else {
                xy[i] = new Point2D(result, a);
            }
        }
    }

    public Point2D[] getLines() {
        return xy;
    }

    /**
     * Needs setData with n >= 2 and ascending xa. An x outside the data is extrapolated from the
     * end interval. Every call returns the same array, so copy the value before calling again.
     */
    public double[] interpolateYAt(double x) {
        int klo, khi, k;
        double h, b, a;
        int n = y2.length;
        double[] xa1 = xa;
        double[] ya1 = ya;
        double[] y21 = y2;

        // find bounding array indices
        klo = 0;
        khi = n - 1;
        // Bisection keeps xa[klo] <= x < xa[khi] for any x inside the data.
        while (khi - klo > 1) {
            k = (khi + klo) / 2;
            if (xa1[k] > x)
                khi = k;
            else
                klo = k;
        }

        h = xa1[khi] - xa1[klo];
        if (h == 0.0)
            throw new IllegalArgumentException("Invalid spline data");
        a = (xa1[khi] - x) / h;
        b = (x - xa1[klo]) / h;
        // a + b = 1, so at x = xa[klo] we get a = 1, both cubic terms vanish, and the result is
        // ya[klo].
        double result = a * ya1[klo] + b * ya1[khi] + ((a * a * a - a) * y21[klo] + (b * b * b - b) * y21[khi]) * (h * h) / 6.0;
        
        if (yResult == null) {
            yResult = new double[1];
        }

        yResult[0] = result;

        return yResult;
    }

    public boolean isYValueInRange(double y) {
        if (ya == null || ya.length <= 0) {
            return false;
        }

        // Scans the whole stored array, including entries past the n used by setData. An empty or
        // unset array gives false.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (int i = 0; i < ya.length; i++) {
            min = Math.min(ya[i], min);
            max = Math.max(ya[i], max);
        }

        if (y >= min && y <= max) {
            return true;
        }

        return false;
    }
    
    public boolean isXValueInRange(double x) {
        if (xa == null || xa.length <= 0) {
            return false;
        }

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (int i = 0; i < xa.length; i++) {
            min = Math.min(xa[i], min);
            max = Math.max(xa[i], max);
        }

        if (x >= min && x <= max) {
            return true;
        }

        return false;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * The clone shares xa, ya, xy and y2 with this spline instead of copying them.
     */
    @Override
    public AbstractSpline clone() throws CloneNotSupportedException {
        CubicSpline cloneSpline = new CubicSpline();
        cloneSpline.orientation = this.orientation;
        cloneSpline.xa = this.xa;
        cloneSpline.ya = this.ya;
        cloneSpline.xy = this.xy;
        cloneSpline.y2 = this.y2;
        return cloneSpline;
    }
}
