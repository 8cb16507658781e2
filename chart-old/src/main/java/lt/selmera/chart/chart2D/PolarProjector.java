package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

public class PolarProjector implements Projector, Serializable {
    private Rectangle projectionArea;
    private boolean roundingEnabled = true;

    public void setRoundingEnabled(boolean roundEnabled) {
        this.roundingEnabled = roundEnabled;
    }

    public void setProjectionArea(Rectangle area) {
        // The larger side is cropped to a centered square so circles stay round. For 300x200, diff
        // is 100, so x moves by 50 and the width becomes 200. Integer division drops half a pixel
        // when diff is odd.
        int diff = area.width - area.height;
        if (diff < 0) {
            projectionArea = new Rectangle(area.x, area.y - diff / 2, area.width, area.height + diff);
        } else {
            projectionArea = new Rectangle(area.x + diff / 2, area.y, area.width - diff, area.height);
        }
    }

    public Rectangle getProjectionArea() {
        return projectionArea;
    }

    /**
     * Projiziert den Punkt in dem Rearea
     *
     * @param where The point to be projected
     * @return The projected point
     */
    public Point project(NormalizedPoint where) {
        // The point must be a PolarPoint, and the projection area must be set first. Because x
        // uses sin and y uses cos, angle 0 points straight up and angles run clockwise. A radius
        // of 0.5 reaches the edge of the square.
        PolarPoint point = (PolarPoint) where;
        double local_dx = point.radius * Math.sin(point.angle);
        double local_dy = point.radius * Math.cos(point.angle);
        local_dx += 0.5;
        local_dy += 0.5;

        local_dx = local_dx * (double) projectionArea.width + projectionArea.x;
        // Screen y grows downward, so y is flipped. For radius 0.5 and angle 0, local_dy is 1.0,
        // which maps to projectionArea.y, the top edge.
        local_dy = (double) projectionArea.height
                - (double) projectionArea.height * local_dy + projectionArea.y;

        // When rounding is off, the int cast below truncates toward zero.
        if (roundingEnabled) {
            local_dx = Math.round(local_dx);
            local_dy = Math.round(local_dy);
        }

        return new Point((int) local_dx, (int) local_dy);
    }

    /**
     * Projiziert den Punkt in dem Rearea
     *
     * @param where  The point to be projected
     * @param buffer Buffer to write the result in
     * @return buffer, with result written
     */
    public Point project(NormalizedPoint where, Point buffer) {
        PolarPoint point = (PolarPoint) where;
        double local_dx = point.radius * Math.sin(point.angle);
        double local_dy = point.radius * Math.cos(point.angle);
        local_dx += 0.5;
        local_dy += 0.5;

        local_dx = local_dx * (double) projectionArea.width + projectionArea.x;
        local_dy = (double) projectionArea.height
                - (double) projectionArea.height * local_dy + projectionArea.y;

        if (roundingEnabled) {
            local_dx = Math.round(local_dx);
            local_dy = Math.round(local_dy);
        }

        buffer.x = (int) local_dx;
        buffer.y = (int) local_dy;

        return buffer;
    }

    /**
     * Some stuff can be precalculated when this method is called
     */
    public void prepare() {
        // nothing to do here
    }

    public Object clone() {
        try {
            // This is a shallow copy, so the clone shares the projectionArea Rectangle. It returns
            // null instead of throwing when cloning is not supported.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // nothing to do
        }
        return null;
    }
}
