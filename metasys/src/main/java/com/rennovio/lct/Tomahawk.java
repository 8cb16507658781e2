package com.rennovio.lct;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.util.print.PrintPreview;

/**
 * A logic tool (Tomahawk) view of an item: it prints and previews itself, scaled to the page's
 * width on one page (Item > Print and Item > Print preview hand it the job).
 */
public class Tomahawk extends BasicView implements Printable
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(Tomahawk.class);

    public Tomahawk(ViewDefinition definition)
    {
        super(definition);
    }

    /** Opens the print preview of the view. */
    public void onPrintPreview()
    {
        new PrintPreview(this, LangStringResources.getString("printing.printPreview"));
    }

    /** Prints the view after the print dialog. */
    public void onPrintGraph()
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog())
        {
            try
            {
                job.print();
            }
            catch (PrinterException e)
            {
                logger.error("Error printing.", e);
            }
        }
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        if (pageIndex > 0)
        {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        double scale = Math.min(1.0, pageFormat.getImageableWidth() / Math.max(1, getWidth()));
        g.scale(scale, scale);
        printAll(g);
        return PAGE_EXISTS;
    }
}
