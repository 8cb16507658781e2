/*
 * Converts normalized 2D points into pixel positions inside a stored rectangle, flipping y so that
 * larger values sit higher on screen. setProjectionArea must be called before projecting.
 */
package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

public class Projector2D implements Projector {
    private Rectangle area;

    @Override
    public Rectangle getProjectionArea() {
        return area;
    }

    @Override
    public Point project(NormalizedPoint normalizedPoint) {
        NormalizedPoint2D chart2D = (NormalizedPoint2D) normalizedPoint;
        // Example: area (10, 20, 100, 50) and point (0.5, 0.25) give x = 10 + 50 = 60 and y = 20 +
        // (int) 37.5 = 57.
        return new Point(area.x + (int) (area.width * chart2D.x), area.y + (int) (area.height - area.height * chart2D.y));
    }

    @Override
    public Point project(NormalizedPoint normalizedPoint, Point point) {
        NormalizedPoint2D chart2D = (NormalizedPoint2D) normalizedPoint;
        // Same arithmetic as the other overload, but written into the caller's Point instead of
        // allocating a new one.
        point.x = area.x + (int) (area.width * chart2D.x);
        point.y = area.y + (int) (area.height - area.height * chart2D.y);
        return point;
    }

    @Override
    public void setProjectionArea(Rectangle area) {
        this.area = area;
    }

}
