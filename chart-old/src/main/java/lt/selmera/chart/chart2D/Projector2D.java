package lt.selmera.chart.chart2D;

import java.awt.Point;

import lt.selmera.chart.Projector;

/**
 * A projector of a 2D chart: Point2D in the plot, and back.
 */
public interface Projector2D extends Projector {

    Point2D projectBack(Point p);
}
