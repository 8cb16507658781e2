/*
 * Runs a two-step print exchange. print and printPreview only send a print request holding the
 * preview flag to the page's printing task, and the picture comes back later as a print response.
 * receive reads the flag and the PNG bytes and decodes the image. On the Swing event thread it
 * then either shows the image in a scrollable dialog or prints it as a single page.
 */
package com.rennovio.framework.ui.component.xamlgraphic.printing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Prints the graphic: asks the page for its picture (a print request says whether it is a preview),
 * and the page's print response (preview flag, then the picture as PNG bytes, count first) is shown
 * or printed on a page scaled to fit.
 */
public class PrintingEndPoint extends MessageEndpoint implements IPrintable
{
    private static final Logger logger = Logger.getLogger(PrintingEndPoint.class);

    public PrintingEndPoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.PRINTING_SERVICE_JAVA.getValue(), transport, executor);
    }

    public void print()
    {
        request(false);
    }

    public void printPreview()
    {
        request(true);
    }

    private void request(boolean preview)
    {
        try
        {
            // Sent from the Java printing task to the page's printing task. A send failure is only
            // logged, and no print follows.
            PagePayload.send(transport, DataServiceTaskID.PRINTING_SERVICE_JAVA,
                    DataServiceTaskID.PRINTING_SERVICE_CSHARP, DataServiceMessageType.PRINT_REQUEST,
                    PagePayload.write(Boolean.valueOf(preview)));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to ask the page for the graphic's picture", e);
        }
    }

    protected void receive(Message message)
    {
        if (message.getType() != DataServiceMessageType.PRINT_RESPONSE.getValue())
        {
            throw new UnsupportedOperationException("PrintingEndPoint received an unexpected message type.");
        }
        try
        {
            // The payload holds a boolean preview flag, an int byte count, then exactly that many
            // bytes; readFully throws EOFException if fewer arrive.
            DataInputStream in = PagePayload.read(message);
            final boolean preview = in.readBoolean();
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            // ImageIO.read returns null for bytes that no installed reader recognises, which is
            // why the next line checks for null.
            final BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
            if (image == null)
            {
                logger.error("The page's picture is no image");
                return;
            }
            // Swing dialogs and the print dialog must run on the event thread, not on the
            // messaging thread that called receive. The flag and the image are final so that the
            // Runnable can capture them.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (preview)
                    {
                        // A null parent centres the dialog on the screen, and the picture is shown
                        // at full size inside a scroll pane.
                        JOptionPane.showMessageDialog(null, new JScrollPane(new JLabel(new ImageIcon(image))));
                    }
                    else
                    {
                        printImage(image);
                    }
                }
            });
        }
        catch (IOException e)
        {
            logger.error("Unreadable print response", e);
        }
    }

    private static void printImage(final BufferedImage image)
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable()
        {
            public int print(Graphics g, PageFormat pf, int page)
            {
                // The image always fills exactly one page, so any page index after 0 ends the job.
                if (page > 0)
                {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                // The image is shrunk to fit the printable area but never enlarged. For example,
                // with a 468 by 648 area and a 936 by 600 image, the ratios are 0.5 and 1.08, so
                // the scale is 0.5.
                double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / image.getWidth(),
                        pf.getImageableHeight() / image.getHeight()));
                // Translating before scaling moves the origin to the printable area's corner in
                // page units, not in scaled ones.
                g2.translate(pf.getImageableX(), pf.getImageableY());
                g2.scale(scale, scale);
                g2.drawImage(image, 0, 0, null);
                return PAGE_EXISTS;
            }
        });
        // Printing starts only if the user confirms the print dialog; cancelling prints nothing.
        if (job.printDialog())
        {
            try
            {
                job.print();
            }
            catch (PrinterException e)
            {
                logger.error("Unable to print the graphic", e);
            }
        }
    }
}
