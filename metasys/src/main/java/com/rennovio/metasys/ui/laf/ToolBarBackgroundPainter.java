/*
 * Fills a tool bar's whole area with WHITE_SMOKE2, whatever the component's own background.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints a tool bar's background.
 */
public class ToolBarBackgroundPainter implements Painter<JComponent>
{
    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        g.setColor(MetasysColor.WHITE_SMOKE2);
        g.fillRect(0, 0, width, height);
    }
}
