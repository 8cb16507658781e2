package lt.selmera.chart.chart2D;

import java.awt.Insets;
import java.awt.Rectangle;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;

public abstract class Axis2D extends Axis {
    public static final int TITLE_POSITION_INLINE = 0;
    public static final int TITLE_POSITION_BELOW = 1;
    private Rectangle bounds;
    protected AxisScale finestVisibleScale;
    /**
     * This is in pixels. A scale whose average mark spacing is at or below this value is not
     * drawn.
     */
    protected int minTickSpacing = 4;
    private boolean drawDots = true;
    public static int debugLevel = 0;


    public Axis2D(AxisMapper mapper) {
        super(mapper);
    }

    /**
     * Returns the scale that was detected as the finest scale
     * from outermost to innermost.
     */
    public AxisScale getFinestScale() {
        return finestVisibleScale;
    }

    public void setBounds(Rectangle b) {
        // The rectangle is kept by reference, so later changes by the caller are visible here.
        this.bounds = b;
    }

    public Rectangle getBounds() {
        // This hands out a copy, so callers may modify the result. It is null until setBounds has
        // been called.
        return bounds == null ? null : new Rectangle(bounds);
    }

    /**
     * Sets the minimum pixel space required by ticks.
     */
    public void setMinimumTickSpacing(int tickSpacing) {
        minTickSpacing = tickSpacing;
    }

    /**
     * Returns preferred insets for the axis if applicable
     * for this orientation.
     */
    public Insets getPreferredInsets() {
        return new Insets(0, 0, 0, 0);
    }

    /**
     * Specifies if title is drawn below the axis line
     * or within line (thus allowing value labels on
     * both sides)
     */
    public void setTitlePosition(int type) {
        // The expected values are TITLE_POSITION_INLINE or TITLE_POSITION_BELOW.
        style.setFlag("title", "position", type);
    }


    public void setLabelLayout(LinearLabelLayouter layout) {
        style.setObject("labelLayout", layout);
    }

    public LinearLabelLayouter getLabelLayout() {
        return (LinearLabelLayouter) style.getObject("labelLayout");
    }


    public void setDrawDots(boolean dots) {
        this.drawDots = dots;
    }

    public boolean getDrawDots() {
        return drawDots;
    }

}
