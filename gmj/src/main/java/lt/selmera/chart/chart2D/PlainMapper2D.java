/*
 * Wraps raw x and y values unchanged into 2D normalized points, either freshly allocated or
 * written into an object the caller supplies.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlainMapper;

public class PlainMapper2D implements PlainMapper {
    @Override
    public NormalizedPoint map(double x, double y) {
        return new NormalizedPoint2D(x, y);
    }

    @Override
    public NormalizedPoint map(double x, double y, NormalizedPoint normalizedPoint) {
        // The target must be a NormalizedPoint2D, otherwise the cast throws ClassCastException.
        NormalizedPoint2D npoint = (NormalizedPoint2D) normalizedPoint;
        npoint.x = x;
        npoint.y = y;
        return npoint;
    }
}
