package com.rennovio.framework.ui.component;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * A print target that is told when a print job starts (with the page it prints on) and when it has
 * ended, printed or not.
 */
public interface PrintNotification
{
    /**
     * @throws PrinterException when the target cannot be printed; the job then ends
     */
    void printInitiated(Graphics2D graphics, PageFormat pageFormat) throws PrinterException;

    void printCompleted();
}
