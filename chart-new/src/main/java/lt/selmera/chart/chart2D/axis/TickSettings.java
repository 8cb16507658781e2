/*
 * Stores tick options in a shared Style under the "tick" group. Integer values go through the
 * style's flags, the layout through its properties, and boolean options through its objects.
 * Setters enforce their ranges before writing: the minimum spacing is clamped to at least 1, and a
 * negative length or subtick count throws IllegalArgumentException and leaves the stored value
 * unchanged. The boolean getters return false when nothing is stored, so these options are off by
 * default.
 */
package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;

/**
 * This class encapsulates tick marks settings of an axis.
 * 
 */

public class TickSettings extends AbstractStyle<AxisPaintTags> {

    private static final long serialVersionUID = 9000288460346429573L;

    private Style style;

    protected TickSettings(Style artefact) {
        style = artefact;
    }

    public void setMinTickSpacing(int px) {
        // Values below 1 are raised to 1, so setMinTickSpacing(0) or setMinTickSpacing(−5) stores
        // 1; this keeps the spacing from being zero or negative.
        style.setFlag("tick", "spacing", Math.max(px, 1));
    }

    public int getTickOffset() {
        return style.getFlag("tick", "offset");
    }

    public void setTickOffset(int value) {
        style.setFlag("tick", "offset", value);
    }

    public int getMinTickSpacing() {
        return style.getFlag("tick", "spacing");
    }
    
    public TickLayout getTickLayout() {
        return (TickLayout) style.getProperty("tick", "layout");
    }

    public void setTickLayout(TickLayout layout) {
        style.setProperty("tick", "layout", layout);
    }

    public int getTickLength() {
        return style.getFlag("tick", "length");
    }
    
    public void setTickLength(int length) {
        // Zero is accepted, which stores a length of 0.
        if (length < 0) {
            throw new IllegalArgumentException("Tick must be positive or zero.");
        } else {
            style.setFlag("tick", "length", length);
        }
    }
    
    public int getSubscaleTickCount() {
        return style.getFlag("tick", "count");
    }
    
    public void setSubscaleTickCount(int value) {
        // Zero is accepted as a subtick count; only negative values are rejected.
        if (value < 0) {
            throw new IllegalArgumentException("Tick number must be positive or zero.");
        } else {
            style.setFlag("tick", "count", value);
        }
    }
    
    public boolean isTickOverLabel() {
        // A missing entry reads as false, so ticks are not drawn over labels unless this is set.
        Object o =  style.getObject("tick", "isOverLabel");
        if (o == null) {
            return false;
        } else {
            return ((Boolean) o).booleanValue();
        }
    }    
    
    public void setTickOverLabel(boolean isOverLabel) {
        style.setObject("tick", "isOverLabel", Boolean.valueOf(isOverLabel));

    }
    
	public boolean getHighlightMiddleSubtick()
	{
		// A missing entry reads as false, so the middle subtick is not highlighted unless this is
		// set.
		Object o =  style.getObject("tick", "isMiddleHighlighted");
		if (o == null) {
		    return false;
		} else {
		    return ((Boolean) o).booleanValue();
		}
	}

	public void setHighlightMiddleSubtick(boolean highlightMiddle)
	{
	    style.setObject("tick", "isMiddleHighlighted", Boolean.valueOf(highlightMiddle));
	}

}
