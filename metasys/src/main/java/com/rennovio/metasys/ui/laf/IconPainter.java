package com.rennovio.metasys.ui.laf;

import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints an icon centred in the area; with two icons, the small one is used when the area is too
 * small for the large one.
 */
public class IconPainter implements Painter<JComponent>
{
    private final Icon small;
    private final Icon large;

    public IconPainter(Icon icon)
    {
        this(icon, null);
    }

    public IconPainter(Icon small, Icon large)
    {
        this.small = small;
        this.large = large;
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        Icon icon = large != null && large.getIconWidth() <= width && large.getIconHeight() <= height ? large : small;
        if (icon == null || icon.getIconWidth() <= 0)
        {
            return;
        }
        icon.paintIcon(c, g, (width - icon.getIconWidth()) / 2, (height - icon.getIconHeight()) / 2);
    }
}
