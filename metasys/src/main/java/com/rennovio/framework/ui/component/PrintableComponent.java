package com.rennovio.framework.ui.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

/**
 * A panel that prints itself: the component getPrintableComponent() names (this panel when it
 * names none), scaled to fit the page's printable width, on one page.
 */
public abstract class PrintableComponent extends JPanel implements Printable
{
    private static final long serialVersionUID = 1L;

    /** @return the component to print, or null for the whole panel */
    public abstract Component getPrintableComponent();

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        if (pageIndex > 0)
        {
            return NO_SUCH_PAGE;
        }
        Component c = getPrintableComponent();
        if (c == null)
        {
            c = this;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        double width = Math.max(1, c.getWidth());
        double scale = Math.min(1.0, pageFormat.getImageableWidth() / width);
        g.scale(scale, scale);
        c.printAll(g);
        return PAGE_EXISTS;
    }
}
