/*
 * Hosts a chart View inside a Swing panel with a white background and a 5-pixel empty border. Size
 * hints passed in are forwarded to the chart with the insets taken off, and sizes asked of the
 * chart come back with the insets added. Layout gives the chart the inner rectangle and validates
 * it with a Graphics from getGraphics(); painting repeats that step if it could not run, then
 * renders. The chart treats the panel as its container only between addNotify and removeNotify,
 * and tool tips are read from the current hot spot map.
 */
package lt.selmera.chart.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;

/**
 * A Swing wrapper for a chart view.
 */
public class JChartPanel extends JPanel implements ViewContainer {
    /**
     * The current size of the chart.
     */
    protected Dimension currentChartSize = new Dimension();
    
    /**
     * Whether we need to re-compute layout.
     */
    private boolean layoutPending = true;
    
    /**
     * The embedded chart.
     */
    protected View chart;
    
    /**
     * The hot spot map.
     */
    protected HotSpotMap hotSpotMap;
    
    /**
     * Creates a new panel for the given chart.
     *
     * @param chart required
     */
    public JChartPanel(View chart) {
        super();
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Starting with the shared null map lets getToolTipText call findEntityAt without a null
        // check before tool tips are enabled.
        hotSpotMap = NullHotSpotMap.instance;
        this.chart = chart;
        if (AbstractChartObject.sharedFlag)
            ++constructedCount;
    }
    
    /**
     * Returns the hot spot map for this component.
     */
    public HotSpotMap getHotSpotMap() {
        return hotSpotMap;
    }
    
    /**
     * Sets the hot spot map for the panel.
     *
     * @param map the map
     */
    public void setHotSpotMap(HotSpotMap map) {
        hotSpotMap = map;
    }
    
    public void setMinimumSize(Dimension size) {
        super.setMinimumSize(size);
        // Skipped while chart is null; otherwise the chart gets the size less the insets, so
        // 400x300 with the 5-pixel border becomes 390x290.
        if (chart != null) {
            Insets insets = getInsets();
            chart.setMinimumSize(size.width - insets.left - insets.right, 
                    size.height - insets.top - insets.bottom);
        }
    }
    
    public void setPreferredSize(Dimension size) {
        super.setPreferredSize(size);
        if (chart != null) {
            Insets insets = getInsets();
            chart.setPreferredSize(size.width - insets.left - insets.right, 
                    size.height - insets.top - insets.bottom);
        }
    }
    
    public void setMaximumSize(Dimension size) {
        super.setMaximumSize(size);
        if (chart != null) {
            Insets insets = getInsets();
            chart.setMaximumSize(size.width - insets.left - insets.right, 
                    size.height - insets.top - insets.bottom);
        }
    }
    
    public Dimension getMinimumSize() {
        // getGraphics() returns null while the panel is not displayable, so JPanel's own size is
        // used until then.
        Graphics g = getGraphics();
        if (g == null)
            return super.getMinimumSize();
        try {
            Dimension dim = chart.getMinimumSize(g);
            Insets insets = getInsets();
            // Adds the border back, so a chart minimum of 190x90 is reported as 200x100.
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        } finally {
            // getGraphics() hands out a new context on each call, so it is disposed here even when
            // the chart throws.
            g.dispose();
        }
    }
    
    public Dimension getPreferredSize() {
        Graphics g = getGraphics();
        if (g == null)
            return super.getPreferredSize();
        try {
            Dimension dim = chart.getPreferredSize(g);
            Insets insets = getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        } finally {
            g.dispose();
        }
    }
    
    public Dimension getMaximumSize() {
        Graphics g = getGraphics();
        if (g == null)
            return super.getMaximumSize();
        try {
            Dimension dim = chart.getMaximumSize(g);
            Insets insets = getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        } finally {
            g.dispose();
        }
    }
    
    /**
     * Enables tool tips for the component.
     */
    public void enableToolTips() {
        // Registering with ToolTipManager is what makes Swing call getToolTipText(MouseEvent),
        // which looks up entities in the map installed here.
        setHotSpotMap(new SimpleHotSpotMap());
        ToolTipManager.sharedInstance().registerComponent(this);
    }
    
    /**
     * Disables tool tips for the component.
     */
    public void disableToolTips() {
        // Unregisters before switching back to the null map, so no tool tip lookup runs against a
        // map that is being replaced.
        ToolTipManager.sharedInstance().unregisterComponent(this);
        setHotSpotMap(NullHotSpotMap.instance);
    }
    
    /**
     * Updates chart bounds.
     */
    private synchronized void updateChartBounds() {
        Dimension size = getSize();
        // Bounds are pushed to the chart only when the panel size differs from the last size
        // applied; for 200x100 the chart gets (5, 5, 190, 90).
        if (!size.equals(currentChartSize)) {
            currentChartSize = size;
            Insets insets = getInsets();
            chart.setBounds(new Rectangle(insets.left, insets.top, 
                    size.width - insets.right - insets.left, 
                    size.height - insets.bottom - insets.top));
        }
    }
    
    public void repaint(Rectangle rect) {
        // A null rectangle is ignored, and one extra row is added to the height so the bottom edge
        // of the area is repainted too.
        if (rect != null)
            repaint(rect.x, rect.y, rect.width, rect.height + 1);
    }
    
    public void revalidate() {
        // Only the first call after a layout reaches Swing; later calls are dropped until doLayout
        // clears the flag. The flag starts true, so calls made before the first layout are dropped
        // as well.
        if (layoutPending)
            return;
        layoutPending = true;
        super.revalidate();
    }
    
    public Component getComponent() {
        return this;
    }
    
    public Graphics getUpdateGraphics() {
        return getGraphics();
    }
    
    public String getToolTipText(MouseEvent event) {
        // Returning null makes Swing show no tip when no entity lies under the pointer.
        ChartEntity entity = hotSpotMap.findEntityAt(event.getPoint());
        return entity == null ? null : entity.getDescription();
    }
    
    public synchronized void doLayout() {
        // The flag is cleared before the work starts and set again if no Graphics is available, so
        // paintComponent will run the validation instead.
        layoutPending = false;
        updateChartBounds();
        Graphics g = getGraphics();
        if (g == null) {
            layoutPending = true;
            return;
        }
        chart.validate(g);
        g.dispose();
    }
    
    /**
     * Paints the contents of the panel.
     *
     * @param g the graphics context to paint with
     */
    public synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Validates with the paint Graphics when doLayout could not, and always sets the bounds
        // before validating.
        if (layoutPending) {
            updateChartBounds();
            chart.validate(g);
        }
        chart.render(g);
    }
    
    public synchronized void addNotify() {
        super.addNotify();
        // The panel is the chart's container only while it is part of a displayable hierarchy;
        // removeNotify clears it again.
        chart.setContainer(this);
    }
    
    public synchronized void removeNotify() {
        super.removeNotify();
        chart.setContainer(null);
    }
    
    public static int constructedCount;
}
