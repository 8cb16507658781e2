package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * This class encapsulates labels settings of an axis.
 * 
 */

public class LabelSettings extends AbstractStyle<AxisTextPaintTags> {
    private static final long serialVersionUID = -7008635173306443577L;

    /**
     * Every label property is kept in the given style under the "label" group or its
     * "label.level_N" subgroups.
     */
    private Style style;

    protected LabelSettings(Style artefact) {
        style = artefact;
    }

    public void setLabelOffset(int offset) {
        style.setFlag("label", "offset", offset);
    }

    public int getLabelOffset() {
        return Integer.valueOf(style.getFlag("label", "offset")).intValue();
    }

    public LinearLabelLayouter getLabelLayouter() {
        return (LinearLabelLayouter) style.getObject("label", "layouter");
    }

    public void setLabelLayouter(LinearLabelLayouter labelLayouter) {
        style.setObject("label", "layouter", labelLayouter);
    }

    /**
     * Method for setting axis label rotation. This method rotates
     * all labels on this axis.
     * @param angle rotation angle in radians 
     * @throws IllegalArgumentException if angle is greater than PI/2 in absolute value
     */
    public void setRotationAngle(double angle) throws IllegalArgumentException {
        setRotationAngle(0, angle);
    }

    /**
     * Method for setting axis label rotation. This method makes 
     * specified multiline level rotated or default if level is 0. 
     * @param level Multiline level to rotate levels
     * @param angle rotation angle in radians 
     * @throws IllegalArgumentException if angle is greater than PI/2 in absolute value, or level is negative
     */
    public void setRotationAngle(int level, double angle)
        throws IllegalArgumentException {
        // The angle is checked before the level, so a bad angle with a negative level reports the
        // angle. NaN fails both comparisons and is stored.
        if (angle > Math.PI / 2 || angle < -Math.PI / 2) {
            throw new IllegalArgumentException(
                "Axis labels can't be rotated by more than 90 degrees");
        } else if (level < 0){
            throw new IllegalArgumentException(
                "Level can't be negative");
        } else {
            // Level 0 is the default for the whole axis. Level N is stored under "label.level_N",
            // for example level 2 under "label.level_2".
            if (level == 0) {
               style.setObject("label", "rotation", Double.valueOf(angle));
            } else {
               style.setObject("label.level_" + level, "rotation", Double.valueOf(angle));
            }
        }
    }

    /**
     * Access to the rotation angle of axis labels.
     * @return the rotation angle in radians.
     */
    public double getRotationAngle() {
        return getRotationAngle(0);
    }

    /**
     * Access to the rotation angle of multiline level.
     * @param level Multiline level to rotate levels
     * @return the rotation angle in radians.
     */
    public double getRotationAngle(int level) {
        Object o;
        // A negative level, or a level with no stored rotation, reads as 0.0 radians.
        if (level < 0) {
            o = null;
        } else if (level == 0) {
            o =  style.getObject("label", "rotation");
        } else {
            o =  style.getObject("label.level_" + level, "rotation");
        }
        if (o == null) {
            return 0.0;
        } else {
            return ((Number) o).doubleValue();
        }
    }
    
    public void setTextPaintMode(TextPaintMode mode) {
        style.setObject("label", "mode", mode);
    }

    public TextPaintMode getTextPaintMode() {
        return (TextPaintMode) style.getObject("label", "mode");
    }

    /**
     * Set relative label position on axis. 
     * -1 means very left (or up) position on axis
     * 0 means default center on axis position
     * +1 means very right (or down) position on axis   
     * @param rel - relative position, values from -1 to +1 
     */
    public void setRelativeLabelPosition(float rel) {
        // Values are clamped to [-1, 1]: 1.5 becomes 1 and -3 becomes -1. NaN passes through
        // unchanged.
        if (rel < -1) rel = -1;
        if (rel > +1) rel = +1;
        style.setObject("label", "relativePosition", Float.valueOf(rel));
    }
    
    public float getRelativeLabelPosition() {
        // An unset position reads as 0, the center.
        Object o =  style.getObject("label", "relativePosition");
        if (o == null) {
            return 0.0f;
        } else {
            return ((Number) o).floatValue();
        }
    }

}
