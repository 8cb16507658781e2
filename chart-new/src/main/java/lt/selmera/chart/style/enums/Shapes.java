/*
 * Maps each shape constant to a Shape2D implementation from the chart2D engine. getShape
 * dispatches through a switch to one private factory per constant, and each factory constructs a
 * new instance on every call. Unlike HatchFills, an unmatched constant raises an exception instead
 * of falling back to a default shape.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.chart2D.engine.Circle;
import lt.selmera.chart.chart2D.engine.Ellipse;
import lt.selmera.chart.chart2D.engine.ErrorBar;
import lt.selmera.chart.chart2D.engine.LineBar2D;
import lt.selmera.chart.chart2D.engine.Pyramid2D;
import lt.selmera.chart.chart2D.engine.RoundedBar2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.X2D;

public enum Shapes implements StyleObject {

    BAR_SHAPE, ROUNDED_BAR_SHAPE, PYRAMID_SHAPE, ERROR_BAR_SHAPE, LINE_BAR_SHAPE, ELLIPSE_SHAPE, CIRCLE_SHAPE, X_SHAPE;

    /**
     * Returns a shape.
     * @return Shape2D.
     */
    public Shape2D getShape() {
        // Every one of the eight constants has a case, and each case returns at once, so control
        // never falls through to the next case.
        switch (this) {
            case BAR_SHAPE:
                return createBar();

            case ROUNDED_BAR_SHAPE:
                return createRoundedBar();

            case PYRAMID_SHAPE:
                return createPyramid();

            case ERROR_BAR_SHAPE:
                return createErrorBar();

            case LINE_BAR_SHAPE:
                return createLineBar();

            case ELLIPSE_SHAPE:
                return createEllipse();

            case CIRCLE_SHAPE:
                return createCircle();

            case X_SHAPE:
                return createX();
        }
        
        // Reached only when a constant has no case above, for example one added to the enum
        // without a matching factory. The caller then gets an IllegalArgumentException instead of
        // a null shape.
        throw new IllegalArgumentException("Invalid shape");
    }

    /**
     * Creates bar shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createBar() {
        // A new object is built on each call, so two calls never return the same Bar2D instance.
        return new Bar2D();
    }

    /**
     * Creates rounded bar shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createRoundedBar() {
        return new RoundedBar2D();
    }

    /**
     * Creates pyramid shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createPyramid() {
        return new Pyramid2D();
    }

    /**
     * Creates error bar shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createErrorBar() {
        return new ErrorBar();
    }

    /**
     * Creates line bar shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createLineBar() {
        return new LineBar2D();
    }

    /**
     * Creates ellipse.
     *
     * @return Shape2D.
     */
    private static Shape2D createEllipse() {
        return new Ellipse();
    }

    /**
     * Creates circle.
     *
     * @return Shape2D.
     */
    private static Shape2D createCircle() {
        return new Circle();
    }

    /**
     * Creates x shape.
     *
     * @return Shape2D.
     */
    private static Shape2D createX() {
        return new X2D();
    }

}
