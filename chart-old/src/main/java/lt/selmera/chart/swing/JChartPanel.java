/*
 * Hosts a chart View in a Swing panel, whose border insets separate panel size from chart size.
 * Size setters pass the panel size minus the insets to the view, and size getters measure the view
 * with the panel's Graphics and add the insets back. doLayout and paintComponent share the
 * revalidatePending flag: layout sets the chart bounds and validates, and painting validates only
 * if layout could not. Tooltips come from a hot-spot map, and freezing paints the panel into an
 * image and detaches the view from the panel.
 */
package lt.selmera.chart.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.Style;
import lt.selmera.chart.StylesheetConstants;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LinkComponentBase;

public class JChartPanel extends JPanel
        implements ViewContainer, StylesheetConstants
{
    /** Read by BoundedRangeModelAdapter; 0 keeps its plain path. */
    public static int constructedCount = 0;

    /**
     * revalidatePending starts true so the first paint validates the chart even if no layout has
     * run with a Graphics. The empty 5-pixel border supplies the insets used by every size
     * conversion. The view is attached later, in addNotify.
     */
    public JChartPanel(View view)
    {
        revalidatePending = true;
        paintMode = 3;
        style = new Style();
        freezed = false;
        freezeImage = null;
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hotSpotMap = NullHotSpotMap.instance;
        chart = view;
        if (LinkComponentBase.panelFlag != 0)
            LinkComponentBase.panelCount++;
    }

    public HotSpotMap getHotSpotMap()
    {
        return hotSpotMap;
    }

    public void setHotSpotMap(HotSpotMap hotSpotMap)
    {
        this.hotSpotMap = hotSpotMap;
    }

    /**
     * Forwards only when a chart is set; a 400x300 minimum with the 5-pixel border becomes 390x290
     * for the chart.
     */
    public void setMinimumSize(Dimension minimumSize)
    {
        super.setMinimumSize(minimumSize);
        if (chart != null)
        {
            Insets insets = getInsets();
            chart.setMinimumSize(minimumSize.width - insets.left - insets.right,
                                 minimumSize.height - insets.top - insets.bottom);
        }
    }

    public void setPreferredSize(Dimension preferredSize)
    {
        super.setPreferredSize(preferredSize);
        if (chart != null)
        {
            Insets insets = getInsets();
            chart.setPreferredSize(preferredSize.width - insets.left - insets.right,
                                   preferredSize.height - insets.top - insets.bottom);
        }
    }

    public void setMaximumSize(Dimension maximumSize)
    {
        super.setMaximumSize(maximumSize);
        if (chart != null)
        {
            Insets insets = getInsets();
            chart.setMaximumSize(maximumSize.width - insets.left - insets.right,
                                 maximumSize.height - insets.top - insets.bottom);
        }
    }

    /**
     * Measuring needs a Graphics, and getGraphics returns null when the panel is not displayable,
     * so JPanel's own answer is used then. Otherwise the chart's size grows by the insets, and the
     * Graphics is disposed in finally even if measuring throws.
     */
    public Dimension getMinimumSize()
    {
        Graphics g = getGraphics();
        if (g == null)
        {
            return super.getMinimumSize();
        } else
        {
            try
            {
                Dimension size = chart.getMinimumSize(g);
                Insets insets = getInsets();
                size.width += insets.left + insets.right;
                size.height += insets.top + insets.bottom;
                return size;
            } finally
            {
                g.dispose();
            }
        }
    }

    /**
     * Same measuring and fallback as getMinimumSize, using the chart's preferred size.
     */
    public Dimension getPreferredSize()
    {
        Graphics g = getGraphics();
        if (g == null)
        {
            return super.getPreferredSize();
        } else
        {
            try
            {
                Dimension size = chart.getPreferredSize(g);
                Insets insets = getInsets();
                size.width += insets.left + insets.right;
                size.height += insets.top + insets.bottom;
                return size;
            } finally
            {
                g.dispose();
            }
        }
    }

    /**
     * Same measuring and fallback as getMinimumSize, using the chart's maximum size.
     */
    public Dimension getMaximumSize()
    {
        Graphics g = getGraphics();
        if (g == null)
        {
            return super.getMaximumSize();
        } else
        {
            try
            {
                Dimension size = chart.getMaximumSize(g);
                Insets insets = getInsets();
                size.width += insets.left + insets.right;
                size.height += insets.top + insets.bottom;
                return size;
            } finally
            {
                g.dispose();
            }
        }
    }

    /**
     * Registration makes Swing call getToolTipText, which looks entities up in the new
     * SimpleHotSpotMap.
     */
    public void enableToolTips()
    {
        setHotSpotMap(new SimpleHotSpotMap());
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void disableToolTips()
    {
        ToolTipManager.sharedInstance().unregisterComponent(this);
        setHotSpotMap(NullHotSpotMap.instance);
    }

    /**
     * Chart bounds are the panel size minus the insets, for example (5, 5, 390, 290) in a 400x300
     * panel; setBounds is skipped when the bounds have not changed.
     */
    private synchronized void updateChartBounds()
    {
        Dimension size = getSize();
        Insets insets = getInsets();
        Rectangle bounds = new Rectangle(insets.left, insets.top,
                                         size.width - insets.right - insets.left,
                                         size.height - insets.bottom - insets.top);
        if (!bounds.equals(chart.getBounds()))
            chart.setBounds(bounds);
    }

    public void repaint(Rectangle region)
    {
        // Null regions are ignored, and the height grows by one so the region's last pixel row is
        // included.
        if (region != null)
            repaint(region.x, region.y, region.width, region.height + 1);
    }

    /**
     * Coalesces requests: while a validation is pending, further calls return without asking Swing
     * again. doLayout clears the flag.
     */
    public void revalidate()
    {
        if (revalidatePending)
            return;
        revalidatePending = true;
        super.revalidate();
    }

    public Component getComponent()
    {
        return this;
    }

    /**
     * May return null while the panel is not displayable.
     */
    public Graphics getUpdateGraphics()
    {
        return getGraphics();
    }

    /**
     * Returning null when no entity lies under the mouse shows no tooltip.
     */
    public String getToolTipText(MouseEvent event)
    {
        ChartEntity entity = hotSpotMap.findEntityAt(event.getPoint());
        return entity == null ? null : entity.getDescription();
    }

    /**
     * While frozen, layout leaves the chart bounds and validation untouched.
     */
    synchronized public void doLayout()
    {
        if (!freezed)
        {
            revalidatePending = false;
            updateChartBounds();
            Graphics g = getGraphics();
            // Without graphics, the bounds are updated but the chart is not validated, so the flag
            // is set again and the next paint validates it.
            if (g == null)
            {
                revalidatePending = true;
                return;
            }
            chart.validate(g);
            g.dispose();
        }
    }

    /**
     * super.paintComponent fills the background first; in modes 2 and 5 a gradient is then painted
     * over it, but only when the Graphics supports Graphics2D.
     */
    synchronized public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Gradient paint modes
        if ((paintMode == 2 || paintMode == 5) &&
                Graphics2DFallback.strategy.isGraphics2D(g))
        {
            Rectangle bounds = getBounds();
            new GradientPaintUtil().
                    paintAllArea(style, paintMode, (Graphics2D) g, bounds);
        }
        if (!freezed)
        {
            // Catches the case where doLayout ran without a Graphics and left the chart
            // unvalidated.
            if (revalidatePending)
            {
                updateChartBounds();
                chart.validate(g);
            }
            chart.render(g);
            if (LinkComponentBase.panelFlag == 0)
                return;
        }
        // While frozen, the snapshot taken by setFreezed is drawn in place of the live chart.
        if (freezeImage != null)
        {
            g.drawImage(freezeImage, 0, 0, this);
            return;
        }
    }


    /**
     * The view is attached to the panel only while the panel is displayable, so its repaint and
     * getUpdateGraphics requests reach the panel only then.
     */
    synchronized public void addNotify()
    {
        super.addNotify();
        chart.setContainer(this);
    }

    synchronized public void removeNotify()
    {
        super.removeNotify();
        chart.setContainer(null);
    }

    /**
     * Freezing paints the panel and its children into an image of the current size, then detaches
     * the view. Unfreezing drops the image and reattaches the view. Revalidation and repaint
     * follow either change.
     */
    public void setFreezed(boolean f)
    {
        if (f == freezed)
            return;
        if (f)
        {
            Dimension size = getSize();
            // Type 5 is BufferedImage.TYPE_3BYTE_BGR, an opaque image with no alpha.
            freezeImage = new BufferedImage(size.width, size.height, 5);
            Graphics freezeGraphics = freezeImage.getGraphics();
            freezeGraphics.setClip(0, 0, size.width, size.height);
            paintComponent(freezeGraphics);
            paintChildren(freezeGraphics);
            freezeGraphics.dispose();
            chart.setContainer(null);
            if (LinkComponentBase.panelFlag != 0)
            {
                freezeImage = null;
                chart.setContainer(this);
            }
        } else
        {
            freezeImage = null;
            chart.setContainer(this);
        }
        // Set only after the snapshot, because paintComponent must still see the panel as unfrozen
        // to render the chart into the image.
        freezed = f;
        revalidate();
        repaint();
    }

    public boolean isFreezed()
    {
        return freezed;
    }

    public void setPaintMode(int mode)
    {
        paintMode = mode;
    }

    public int getPaintMode()
    {
        return paintMode;
    }

    public View getView()
    {
        return chart;
    }

    /**
     * True while the chart's bounds and validation may lag behind the panel's size; cleared in
     * doLayout and set again by revalidate.
     */
    private boolean revalidatePending;
    protected View chart;
    protected HotSpotMap hotSpotMap;
    protected int paintMode;
    public final Style style;
    private boolean freezed;
    /**
     * Snapshot of the panel drawn while frozen; null when not frozen.
     */
    private Image freezeImage;
}
