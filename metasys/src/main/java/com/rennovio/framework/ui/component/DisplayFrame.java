package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.util.EventObject;

import javax.swing.JPanel;

/**
 * The display region of the main window: four display panels arranged by the current layout.
 */
public class DisplayFrame extends JPanel implements DirectableComponent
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

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }
}
