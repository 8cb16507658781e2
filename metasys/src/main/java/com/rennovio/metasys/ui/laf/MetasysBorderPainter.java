/*
 * Draws a one-pixel outline around a field, royal blue when built for the focused state and silver
 * otherwise.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints the one-pixel border of fields, focused (blue) or not (gray).
 */
public class MetasysBorderPainter implements Painter<JComponent>
{
    private final boolean focused;

    public MetasysBorderPainter(boolean focused)
    {
        this.focused = focused;
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        g.setColor(focused ? MetasysColor.ROYAL_BLUE : MetasysColor.SILVER);
        // Subtracting one keeps the right and bottom edges inside the area.
        g.drawRect(0, 0, width - 1, height - 1);
    }
}
