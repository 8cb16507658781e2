package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Fills a component's area with one colour, or with the component's own background.
 */
public class FillPainter implements Painter<JComponent>
{
    private final Color color;

    public FillPainter(Color color)
    {
        this.color = color;
    }

    /** @param useBackground true to fill with the component's background */
    public FillPainter(boolean useBackground)
    {
        this.color = useBackground ? null : MetasysColor.WHITE_SMOKE;
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        Color fill = color != null ? color : (c != null ? c.getBackground() : null);
        if (fill != null)
        {
            g.setColor(fill);
            g.fillRect(0, 0, width, height);
        }
    }
}
