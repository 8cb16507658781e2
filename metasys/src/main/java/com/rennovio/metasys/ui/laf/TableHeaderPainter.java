package com.rennovio.metasys.ui.laf;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints a table header cell: light background, a line at the bottom and right.
 */
public class TableHeaderPainter implements Painter<JComponent>
{
    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        g.setColor(MetasysColor.PALE_BLUE);
        g.fillRect(0, 0, width, height);
        g.setColor(MetasysColor.SHADOW3);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 0, width - 1, height - 1);
    }
}
