/*
 * Paints a tab as a rounded rectangle: white smoke when selected, pale blue when hovered, light
 * gray otherwise. A silver outline is drawn over the fill.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints a tab in the colour of its state.
 */
public class TabBackgroundPainter implements Painter<JComponent>
{
    /** The states painted. */
    public enum TabStates { NORMAL, HOVERED, SELECTED }

    private final TabStates state;

    public TabBackgroundPainter(TabStates state)
    {
        this.state = state;
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        Color fill = state == TabStates.SELECTED ? MetasysColor.WHITE_SMOKE
                : state == TabStates.HOVERED ? MetasysColor.PALE_BLUE : MetasysColor.LIGHT_GRAY;
        g.setColor(fill);
        // The height + 4 places the bottom corners below the given area, so only the top corners
        // show as rounded.
        g.fillRoundRect(0, 0, width - 1, height + 4, 6, 6);
        g.setColor(MetasysColor.SILVER);
        g.drawRoundRect(0, 0, width - 1, height + 4, 6, 6);
    }
}
