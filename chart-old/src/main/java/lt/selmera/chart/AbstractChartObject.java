package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * This class is a root class for all chart objects
 * (axes, series, palettes, etc).
 */
public abstract class AbstractChartObject implements ChartObject,
                                                     Serializable
{
    private Chart chart;

    private boolean cleanupOnFinalize = true;

    public final Style style = new Style();

    private transient StylesheetListener stylesheetListener = new StylesheetListenerImpl();

    public static boolean sharedFlag = false;
    /** Shared switches that the beans, legend and mapper code flip and read; false keeps their plain paths. */
    public static boolean controlFlag = false;
    public static boolean toggleFlag = false;

    class StylesheetListenerImpl extends StylesheetListenerAdapter
                                 implements Serializable
    {
        public void stylesheetChanged(Stylesheet source) {
            invalidate();
        }
    }

    public AbstractChartObject() {
        super();

        style.addListener(stylesheetListener);
    }

    public abstract void draw(Graphics g);

    public void layout(Graphics g) {}

    /**
     * Invalidate visual object data (will cause <code>layout()</code>
     * to be called for this object).
     * <em>This method must be invoked only internally
     * (never call it or its equivalents from the user code).</em>
     *
     * @see #layout
     */
    public void invalidate() {
      	if(chart() != null) {
      		chart().invalidate();
      	}
    }

    /**
     * Repaint this visual object.
     * <em>This method must be invoked only internally
     * (never call it or its equivalents from the user code).</em>
     *
     * @see #repaint
     * @see #invalidate
     * @see #layout
     */
    public void repaint() {
        if(chart() != null) {
            HotSpotMap hotSpotMap = chart()
                                        .container()
                                        .getHotSpotMap();

            if(hotSpotMap != null) {
                hotSpotMap.clearEntity(chart());
            }


            chart().repaint();
        }
    }

    public void repaint(Rectangle bounds) {
        if(chart() != null) {
            HotSpotMap hotSpotMap = chart()
                                        .container()
                                        .getHotSpotMap();

            if(hotSpotMap != null) {
                hotSpotMap.clearEntity(chart());
            }


            chart().repaint(bounds);
        }
    }

    /**
     * Set the chart displaying this object - this deactivates the object
     * for the previous chart and activates it for the new one.
     * <em>This method must be invoked only internally
     * (never call it or its equivalents from the user code).</em>
     */
    public void setChart(Chart chart) {
        if(this.chart != null) {
            deactivate();
        }

        this.chart = chart;

        if(this.chart != null) {
            activate();
        }
    }

    /**
     * Get chart displaying visual object
     *
     * @return a <code>Chart</code> value
     */
    public Chart chart() {
        return chart;
    }

    protected void activate() {
        style.setParentStylesheet(chart().getStyle());
    }


    protected void deactivate() {
        style.setParentStylesheet(Stylesheet.defaultStylesheet);
    }

    /**
     * Dispose all resources held by this object.
     * Cleanup will be done on GC if this method is <b>not</b> manually called.
     */
    public void cleanup() {
        style.removeListener(stylesheetListener);
        style.cleanup();

        cleanupOnFinalize = false;
    }

    protected void finalize() throws Throwable {
        if(cleanupOnFinalize) {
            cleanup();
        }
    }
}
