package lt.selmera.chart;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Projects normalized points onto the pixels of the projection area.
 */
public interface Projector {
    Rectangle getProjectionArea();

    void setProjectionArea(Rectangle area);

    Point project(NormalizedPoint point);

    /**
     * Fills and returns the given pixel point instead of making one.
     */
    Point project(NormalizedPoint point, Point pixel);
}
