/*
 * Picks how many display panels a layout type needs, copies them from the given array and nests
 * them in resizable split panes, each panel shown through its detachable panel. The first panel
 * starts active. setActiveDisplayPanel only switches to a panel of this layout, and the
 * default-panel getters return that active panel.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * An arrangement of one to four display panels (single, two or three side by side or stacked, four).
 */
public class PanelLayout extends JPanel
{
    public static final int SINGLE = 1;
    public static final int TWO_HORIZONTAL = 2;
    public static final int TWO_VERTICAL = 3;
    public static final int THREE_HORIZONTAL = 4;
    public static final int THREE_VERTICAL = 5;
    public static final int FOUR = 6;

    private final DisplayPanel[] panels;
    private final int type;
    private DisplayPanel active;

    public PanelLayout(int type, DisplayPanel[] available)
    {
        super(new BorderLayout());
        this.type = type;
        // SINGLE gives 1, TWO_HORIZONTAL and TWO_VERTICAL give 2, the THREE types give 3, and FOUR
        // gives 4; available must hold at least n panels or arraycopy throws.
        int n = type == SINGLE ? 1 : type <= TWO_VERTICAL ? 2 : type <= THREE_VERTICAL ? 3 : 4;
        panels = new DisplayPanel[n];
        System.arraycopy(available, 0, panels, 0, n);
        int split = (type == TWO_VERTICAL || type == THREE_VERTICAL) ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
        Component c;
        if (n == 1)
        {
            c = panels[0];
        }
        else if (n == 4)
        {
            // Four panels form a 2 by 2 grid: a top and a bottom horizontal split, stacked by one
            // vertical split.
            c = split(JSplitPane.VERTICAL_SPLIT, split(JSplitPane.HORIZONTAL_SPLIT, panels[0], panels[1]),
                    split(JSplitPane.HORIZONTAL_SPLIT, panels[2], panels[3]));
        }
        else
        {
            // Two or three panels nest from the right. For three, panels[1] and panels[2] are
            // split first, then panels[0] is split against that pair, all in one orientation.
            c = panels[n - 1];
            for (int i = n - 2; i >= 0; i--)
            {
                c = split(split, panels[i], c);
            }
        }
        add(shown(c), BorderLayout.CENTER);
        active = panels[0];
    }

    private static JSplitPane split(int orientation, Component a, Component b)
    {
        JSplitPane p = new JSplitPane(orientation, true, shown(a), shown(b));
        // Extra space from resizing goes half to each side.
        p.setResizeWeight(0.5);
        return p;
    }

    /** @return what shows the component: for a display panel, the detachable panel around it */
    private static Component shown(Component c)
    {
        // Split panes pass through unchanged, so only the leaves are wrapped.
        return c instanceof DisplayPanel ? ((DisplayPanel) c).getDetachablePanel() : c;
    }

    public int getLayoutType() { return type; }
    public int getDisplayPanelCount() { return panels.length; }
    public DisplayPanel getDefaultDisplayPanel() { return active; }

    /** @return the panels of this layout */
    public DisplayPanel[] getDisplayPanels() { return panels.clone(); }

    /**
     * @return the default display panel; when the layout has none, the message says so and null
     *         is returned
     */
    public DisplayPanel getDefaultDisplayPanel(String noPanelMessage)
    {
        DisplayPanel p = getDefaultDisplayPanel();
        if (p == null)
        {
            javax.swing.JOptionPane.showMessageDialog(null, noPanelMessage);
        }
        return p;
    }
    public DisplayPanel getActiveDisplayPanel() { return active; }

    public void setActiveDisplayPanel(DisplayPanel p)
    {
        // Compared by identity; a panel not in this layout leaves the active one unchanged.
        for (DisplayPanel q : panels)
        {
            if (q == p)
            {
                active = p;
            }
        }
    }

    public DisplayPanel getDisplayPanel(int index)
    {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < panels.length ? panels[index] : null;
    }
}
