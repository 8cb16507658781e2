/*
 * Stores an axis's arrow options in a shared Style under the "arrow" group, with the keys
 * "dimension", "twoway" and "draw". Every getter and setter goes to the Style passed to the
 * constructor rather than to this object's own style state, so a change here shows up wherever
 * that Style is read.
 */
package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.AxisPaintTags;

/**
 * This class encapsulates arrow settings of an axis.
 * 
 */

public class ArrowSettings extends AbstractStyle<AxisPaintTags> {
    private static final long serialVersionUID = -5849752868371170767L;

    /**
     * The backing style, shared with the owner that created this object; it is the only storage
     * used.
     */
    private Style style;

    protected ArrowSettings(Style artefact) {
        style =  artefact;
    }

    public Dimension getArrowDimensions() {
        return (Dimension) style.getObject("arrow", "dimension");
    }

    public void setArrowDimensions(Dimension arrowDimensions) {
        style.setObject("arrow", "dimension", arrowDimensions);
    }

    public boolean isArrowTwoway() {
        // A missing entry reads as false, so an axis whose style never set "twoway" gets a one-way
        // arrow.
        Object o =  style.getObject("arrow", "twoway");
        if (o == null) {
            return false;
        } else {
            return ((Boolean) o).booleanValue();
        }
    }

    public void setArrowTwoway(boolean b) {
        style.setObject("arrow", "twoway", Boolean.valueOf(b));
    }

    public void setDrawArrow(boolean b) {
        style.setObject("arrow", "draw", Boolean.valueOf(b));
    }

    public boolean isDrawArrow() {
        // A missing "draw" entry reads as false, so arrows are off unless the style or a setter
        // turns them on.
        Object o =  style.getObject("arrow", "draw");
        if (o == null) {
            return false;
        } else {
            return ((Boolean) o).booleanValue();
        }
    }
}
