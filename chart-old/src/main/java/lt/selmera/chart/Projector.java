package lt.selmera.chart;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Projects normalized points onto the screen area of a chart.
 */
public interface Projector extends Cloneable {

    void setProjectionArea(Rectangle area);

    Rectangle getProjectionArea();

    /** Called before a series of projections, after the area or the view changed. */
    void prepare();

    Point project(NormalizedPoint p);

    Point project(NormalizedPoint p, Point result);

    Object clone();
}
