/*
 * Base for pie label layouts. Subclasses implement layout and can use two helpers:
 * calculateLabelPosition places a point on a circle around the pie centre, and isPieDifficult
 * reports whether any slice in pieLabelList is narrower than minAngle. pieLabelList starts null,
 * so a subclass must assign it before calling isPieDifficult.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;

public abstract class AbstractPieLabelsLayouter implements Serializable {

    private static final long serialVersionUID = -7237856762187896224L;

    protected List<PieSliceLabelEntry> pieLabelList = null;

    protected PieLabelAlignment labelAlignment = PieLabelAlignment.HORIZONTAL;

    private double minAngle = 5D;

    public AbstractPieLabelsLayouter() {
        super();
    }

    public void setPieLabelAlignment(PieLabelAlignment labelAlignment) {
        this.labelAlignment = labelAlignment;
    }

    public PieLabelAlignment getPieLabelAlignment() {
        return this.labelAlignment;
    }

    /**
     * The angle is in degrees. For example, r = 10 and angle = 90 give roughly (cx, cy + 10),
     * because cos 90° is about 0 and sin 90° is 1.
     */
    protected Point2D calculateLabelPosition(double r, double angle, Point2D centralPoint) {
        double x = centralPoint.getX() + r * StrictMath.cos(Math.toRadians(angle));
        double y = centralPoint.getY() + r * StrictMath.sin(Math.toRadians(angle));
        return new Point2D(x, y);
    }

    protected boolean isPieDifficult() {
        boolean result = false;

        for (PieSliceLabelEntry entry : this.pieLabelList) {
            if (entry.getAngle() < minAngle) {
                result = true;
            }
        }

        return result;
    }

    public abstract void layout(List<PieSliceLabelEntry> pieLabels, Projector projector);

}
