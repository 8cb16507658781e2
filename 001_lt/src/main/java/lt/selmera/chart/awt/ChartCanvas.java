/*
 * Renders a View on an AWT panel by drawing it into an off-screen image and then copying that
 * image to the screen. When the panel's size changes, updateBufferSize sets the chart's bounds to
 * the panel size minus fixed 5-pixel insets and makes a new buffer of that size. The dirty flag
 * records whether chart.validate must run again before the next paint. validate and doLayout clear
 * the flag, and revalidate sets it. paintChart clears the clipped area in the buffer, renders the
 * chart and copies the buffer to the screen at the chart's origin. addNotify and removeNotify give
 * the chart this canvas as its container and take it back.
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

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;

/**
 * Default Canvas Component for chart to render on.
 *
 */
public class ChartCanvas extends Panel implements ViewContainer {


    /**
     * Size the buffer was last built for; updateBufferSize compares against it so the buffer is
     * only recreated when the size really changes.
     */
    protected Dimension currentChartSize = new Dimension();
    /**
     * Starts true so the first paint validates the chart before rendering.
     */
    private boolean dirty = true;

    protected HotSpotMap hotSpotMap;
    protected View chart;
    /**
     * Sized to the chart bounds, not the panel; stays null while those bounds have no positive
     * width or height.
     */
    protected Image buffer;

    /**
     * Create ChartCanvas for the chart given.
     */

    public ChartCanvas(View chart) {
        super();
        boolean traceMemLeaks = ChartCanvas.instrumented;
        setBackground(Color.white);
        // Starts with the shared no-op map, so getHotSpotMap has a value before any map is set.
        hotSpotMap = NullHotSpotMap.instance;
        this.chart = chart;


        if (traceMemLeaks) AbstractChartObject.objectCount++;
    }

    public HotSpotMap getHotSpotMap() {
        return hotSpotMap;
    }

    public void setHotSpotMap(HotSpotMap map) {
        this.hotSpotMap = map;
    }

    public Insets getInsets() {
        // These margins are used both for the preferred size and for the chart bounds. Example: a
        // 300x200 panel gives chart bounds (5,5,290,190).
        return new Insets(5, 5, 5, 5);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        // getGraphics returns null before the component has a peer, so the Panel's default size is
        // used until then.
        Graphics bufGC = getGraphics();
        if (bufGC == null) {
            return super.getPreferredSize();
        }
        try {
            Dimension d = chart.getPreferredSize(bufGC);
            Insets i = getInsets();
            d.width += i.left + i.right;
            d.height += i.top + i.bottom;
            return d;
        } finally {
            // Releases the Graphics from getGraphics whether or not the chart call throws.
            bufGC.dispose();
        }
    }

    private synchronized void updateBufferSize() {
        Dimension size = getSize();
        if (!size.equals(currentChartSize)) {
            currentChartSize = size;
            Insets insets = getInsets();
            Rectangle newChartBound =
                    new Rectangle(insets.left, insets.top,
                            size.width - insets.right - insets.left,
                            size.height - insets.bottom - insets.top);

            chart.setBounds(newChartBound);
            buffer = null;
            // A panel 10 pixels or less in either dimension leaves the buffer null, so paintChart
            // draws nothing.
            if (newChartBound.width > 0 && newChartBound.height > 0) {
				buffer = createImage(newChartBound.width, newChartBound.height);
            }
        }
    }


    public void repaint(Rectangle r) {
        if (r != null) {
            repaint(r.x, r.y, r.width, r.height);
        }
    }

    public void revalidate() {
        // While a validation is still pending, no further invalidate or repaint is queued.
        if (dirty) {
            return;
        }
        dirty = true;
        invalidate();
        repaint();
    }

    public Component getComponent() {
        return this;
    }

    public Graphics getUpdateGraphics() {
        return getGraphics();
    }


    /**
     * AWT's default update clears the background before paint; here the buffer overwrites the area
     * instead.
     */
    public void update(Graphics gc) {
        paint(gc);
    }

    public synchronized void validate() {
        super.validate();
        updateBufferSize();
        Graphics bufGC = getBufferGraphics();
        // Without a buffer, dirty stays true so the next paint validates again.
        if (bufGC == null) {
            return;
        }
        chart.validate(bufGC);
        bufGC.dispose();
        dirty = false;
    }


    public synchronized void paint(Graphics g) {
        if (dirty || buffer == null) {
            updateBufferSize();
            // Validates with the screen Graphics because the buffer may have just been recreated.
            chart.validate(g);
            dirty = false;
        }
        paintChart(g);
    }

    public synchronized void doLayout() {
        final boolean traceMem = instrumented;
        dirty = false;
        updateBufferSize();
        Graphics bufGC = getGraphics();
        if (bufGC == null) {
            return;
        }
        chart.validate(bufGC);
        bufGC.dispose();
        if (AbstractChartObject.objectCount != 0) {
           instrumented = !traceMem;
        }
    }


    private Graphics getBufferGraphics() {
        if (buffer == null) {
            return null;
        }
        Rectangle r = chart.getBounds();
        Graphics bufferGC = buffer.getGraphics();
        // Shifts by the chart's origin so chart coordinates land at buffer pixel (0,0); a chart at
        // (5,5) draws at the buffer's corner.
        bufferGC.translate(-r.x, -r.y);
        return bufferGC;
    }

    private synchronized final void paintChart(Graphics g) {
        Graphics bufferGC = getBufferGraphics();
        if (bufferGC == null) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        bufferGC.setColor(getBackground());
        // The clip is in component coordinates, and the translated buffer Graphics uses the same
        // coordinates, so only the damaged area is cleared.
        bufferGC.clipRect(clip.x, clip.y, clip.width, clip.height);
        bufferGC.fillRect(clip.x, clip.y, clip.width, clip.height);
        bufferGC.setColor(Color.black);
        chart.render(bufferGC);
        bufferGC.dispose();
        Rectangle r = chart.getBounds();
        // Copies the buffer back at the chart origin, which undoes the translation.
        g.drawImage(buffer, r.x, r.y, null);
    }

    public synchronized void addNotify() {
        super.addNotify();
        chart.setContainer(this);
    }

    public synchronized void removeNotify() {
        super.removeNotify();
        chart.setContainer(null);
    }

    public static boolean instrumented = false;


}
