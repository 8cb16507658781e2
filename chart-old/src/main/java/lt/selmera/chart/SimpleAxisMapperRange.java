/*
 * Holds a range as its two ends, 0..1 by default. It reports each real change either as a shift,
 * when the width stays the same, or as a change of extent, through the inherited fire methods.
 */
package lt.selmera.chart;

/**
 * A range that holds its minimum and maximum (0..1 at first).
 */
public class SimpleAxisMapperRange extends AbstractAxisMapperRange {

    private double minimum;
    private double maximum;

    public SimpleAxisMapperRange() {
        this(0, 1);
    }

    public SimpleAxisMapperRange(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    /** Moves the range to start at minimum, keeping its extent. */
    public void setMinimum(double minimum) {
        if (minimum == this.minimum) {
            return;
        }
        // The extent is read before minimum is overwritten. For example, the range 0.2..0.5 moved
        // to 0.4 becomes 0.4..0.7.
        double extent = maximum - this.minimum;
        this.minimum = minimum;
        this.maximum = minimum + extent;
        fireRangeShifted();
    }

    public void setExtent(double extent) {
        // Only the maximum moves, so the minimum stays fixed.
        if (minimum + extent == maximum) {
            return;
        }
        maximum = minimum + extent;
        fireRangeChanged();
    }

    public void setRange(double minimum, double maximum) {
        if (minimum == this.minimum && maximum == this.maximum) {
            return;
        }
        // Equal widths count as a shift. For example, 0..0.5 to 0.5..1 fires a shift, while 0..0.5
        // to 0..0.8 fires a change.
        boolean shifted = maximum - minimum == this.maximum - this.minimum;
        this.minimum = minimum;
        this.maximum = maximum;
        if (shifted) {
            fireRangeShifted();
        } else {
            fireRangeChanged();
        }
    }
}
