package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.util.EventObject;

import javax.swing.JPanel;

/**
 * The display region of the main window: four display panels arranged by the current layout.
 */
public class DisplayFrame extends JPanel implements DirectableComponent, java.awt.print.Printable
{
    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private final DisplayPanel[] panels = new DisplayPanel[4];
    private PanelLayout currentLayout;

    public DisplayFrame()
    {
        super(new BorderLayout());
        for (int i = 0; i < panels.length; i++)
        {
            panels[i] = new DisplayPanel(i + 1);
            final DisplayPanel p = panels[i];
            // the panel the user activates (a click on its title bar) is where the layout opens items next
            p.addActivationListener(new ActivationListener()
            {
                public void activate() { currentLayout.setActiveDisplayPanel(p); }
                public void deactivate() { }
            });
        }
        setPanelLayout(PanelLayout.SINGLE);
    }

    public DisplayPanel[] getDisplayPanels() { return panels.clone(); }

    public void setPanelLayout(int type)
    {
        DisplayPanel active = currentLayout == null ? null : currentLayout.getActiveDisplayPanel();
        removeAll();
        currentLayout = new PanelLayout(type, panels);
        if (active != null)
        {
            currentLayout.setActiveDisplayPanel(active);
        }
        add(currentLayout, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public PanelLayout getCurrentLayout() { return currentLayout; }

    public DisplayPanel getDefaultDisplayPanel()
    {
        return currentLayout == null ? null : currentLayout.getDefaultDisplayPanel();
    }

    public View getSelectedView()
    {
        DisplayPanel p = currentLayout == null ? null : currentLayout.getActiveDisplayPanel();
        return p == null ? null : p.getSelectedView();
    }

    /**
     * Prints the active display panel (else the default one) as it shows, scaled to the page's
     * width, on one page: what Item > Print and Item > Print preview print of an ordinary view.
     */
    public int print(java.awt.Graphics graphics, java.awt.print.PageFormat pageFormat, int pageIndex)
    {
        java.awt.Component c = currentLayout == null ? null : currentLayout.getActiveDisplayPanel();
        if (c == null)
        {
            c = getDefaultDisplayPanel();
        }
        if (pageIndex > 0 || c == null)
        {
            return NO_SUCH_PAGE;
        }
        java.awt.Graphics2D g = (java.awt.Graphics2D) graphics;
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        double scale = Math.min(1.0, pageFormat.getImageableWidth() / Math.max(1, c.getWidth()));
        g.scale(scale, scale);
        c.printAll(g);
        return PAGE_EXISTS;
    }

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }
}
