/*
 * Hosts a chart View in an AWT panel, fitting it inside a fixed 5-pixel margin and painting it
 * through an off-screen image. Layout passes through updateChartBounds, which hands the chart new
 * bounds and drops the image only when the panel size changes; the chart is then validated against
 * a Graphics. Painting validates first if a layout is pending, builds the image on demand, renders
 * the chart into it and copies it to the screen. The needsLayout flag is shared by revalidate,
 * validate, paint and doLayout, so a pending layout causes a single repaint.
 */
package lt.selmera.chart.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;

/**
 * Class <code>ChartCanvas</code> adapts <i>Monarch Chart</i> to AWT.
 *
 */


public class ChartCanvas extends Panel
        implements ViewContainer {
    protected View chart;

    /**
     * Last panel size applied to the chart; starts at 0x0, so the first non-empty size triggers a
     * bounds update.
     */
    protected Dimension currentChartSize = new Dimension();

    protected transient Image buffer; // must be null to force instant drawing of a chart

    protected HotSpotMap hotSpotMap;

    /**
     * Starts true, so revalidate does nothing until the first layout or paint clears it.
     */
    private boolean needsLayout = true;


    public ChartCanvas(View chart) {
        super();
        setBackground(Color.white);
        hotSpotMap = NullHotSpotMap.instance;
        this.chart = chart;
    }


    public HotSpotMap getHotSpotMap() {
        return hotSpotMap;
    }


    public void setHotSpotMap(HotSpotMap map) {
        hotSpotMap = map;
    }


    public synchronized void addNotify() {
        super.addNotify();
        // Registers this panel as the chart's container while it has a native peer; removeNotify
        // clears it again.
        chart.setContainer(this);
    }


    public synchronized void removeNotify() {
        super.removeNotify();
        chart.setContainer(null);
    }


    /**
     * The same margin is subtracted in updateChartBounds and createBuffer, so the chart area and
     * the image always match in size.
     */
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }


    public Dimension getMinimumSize() {
        return getPreferredSize();
    }


    public Dimension getPreferredSize() {
        // getGraphics returns null before a peer exists, so the panel's default size is used until
        // then.
        Graphics g = getGraphics();
        if (g == null) return super.getPreferredSize();
        try {
            Dimension size = chart.getPreferredSize(g);
            Insets insets = getInsets();
            // A chart wanting 200x100 yields 210x110 once the insets are added.
            size.width = size.width + insets.left + insets.right;
            size.height = size.height + insets.top + insets.bottom;
            return size;
        } finally {
            g.dispose();
        }
    }


    private synchronized void updateChartBounds() {
        Dimension containerSize = getSize();
        Insets insets = getInsets();

        // A 300x200 panel gives the chart the area (5, 5, 290, 190).
        Rectangle chartBounds =
                new Rectangle(insets.left, insets.top,
                        containerSize.width - insets.right - insets.left,
                        containerSize.height - insets.bottom - insets.top);

        // Bounds change only on a new size; dropping the buffer makes paint rebuild it at the new
        // dimensions.
        if (!containerSize.equals(currentChartSize)) {
            currentChartSize = containerSize;
            chart.setBounds(chartBounds);
            buffer = null;
        }
    }


    public void repaint(Rectangle r) {
        if (r != null)
            repaint(r.x, r.y, r.width, r.height);
    }


    /**
     * Invokes {@link #repaint()} only once, so if a layout is in a queue,
     * there is no need to repaint the component twice.
     */
    public void revalidate() {
        // only once!
        if (needsLayout) return;
        // Cleared again by validate, paint or doLayout.
        needsLayout = true;

        invalidate();
        repaint();
    }


    public Component getComponent() {
        return this;
    }


    public Graphics getUpdateGraphics() {
        return getGraphics();
    }


    public void update(Graphics g) {
        paint(g); // skip fill background
    }


    /**
     * Validates the chart against the buffer graphics.
     * It is suggested not to call this method directly, but to request layout by revalidate().
     */
    public synchronized void validate() {
        super.validate();
        updateChartBounds();

        // Before the first paint the buffer is null, so validation is skipped and needsLayout
        // stays set for paint to handle.
        Graphics g = getBufferGraphics();
        if (g == null) return;
        chart.validate(g); // won't paint while validating
        g.dispose();
        needsLayout = false;
    }


    public void paint(Graphics g) {
        super.paint(g);
        // A pending layout is validated against the screen graphics before the buffer exists.
        if (needsLayout) {
            updateChartBounds();
            chart.validate(g); // won't paint while validating
            needsLayout = false;
        }

        if (buffer == null)
            buffer = createBuffer();

        drawChart(g);
    }


    public synchronized void doLayout() {
        // Cleared before validating, so a missing Graphics still leaves the flag cleared.
        needsLayout = false;
        updateChartBounds();

        Graphics g = getGraphics();
        if (g == null) return;
        chart.validate(g); // won't paint while validating
        g.dispose();
    }


    private Graphics getBufferGraphics() {
        if (buffer == null) return null;

        Rectangle bounds = chart.getBounds();
        Graphics g = buffer.getGraphics();
        // Shifts the origin so chart drawing at its bounds, e.g. (5, 5), lands at the image's
        // top-left corner.
        g.translate(-bounds.x, -bounds.y);
        return g;
    }


    private final synchronized void drawChart(Graphics g) {
        Graphics bg = getBufferGraphics();
        if (bg == null) return;

        Rectangle clip = g.getClipBounds();

        // fill the clipped area of the buffer
        bg.setColor(getBackground());
        // The screen clip is in panel coordinates, which match the buffer's after translation, so
        // only the damaged region is refilled and redrawn.
        bg.clipRect(clip.x, clip.y, clip.width, clip.height);
        bg.fillRect(clip.x, clip.y, clip.width, clip.height);

        // draw on buffer
        bg.setColor(Color.black);
        chart.render(bg);
        bg.dispose();
        // Copying the image at the chart's bounds reverses the earlier translation.
        Rectangle bounds = chart.getBounds();

        // draw from buffer
        g.drawImage(buffer, bounds.x, bounds.y, null);
    }


    private Image createBuffer() {
        Dimension rect = getSize();
        Insets insets = getInsets();
        Rectangle bounds =
                new Rectangle(insets.left, insets.top,
                        rect.width - insets.right - insets.left,
                        rect.height - insets.bottom - insets.top);
        // createImage gives null while the panel has no peer; drawChart then returns without
        // drawing.
        return createImage(bounds.width, bounds.height);
    }

}
