/*
 * Fills the popup's whole area with the background colour, then outlines it one pixel wide in the
 * border colour.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints a popup menu: its background and a border.
 */
public class MetasysPopupMenuPainter implements Painter<JComponent>
{
    private final Color background;
    private final Color border;

    public MetasysPopupMenuPainter(Color background, Color border)
    {
        this.background = background;
        this.border = border;
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(border);
        // The outline is drawn after the fill so it stays on top; subtracting one keeps the right
        // and bottom edges inside the area.
        g.drawRect(0, 0, width - 1, height - 1);
    }
}
