/*
 * Builds the director's display frame, puts a viewer holding one label into its default panel, and
 * chooses Item > Print preview. The test then checks that a PrintPreview frame exists and that the
 * display frame prints page 0. The Swing steps run through invokeAndWait, so the menu action finds
 * a panel that is already filled and laid out.
 */
package com.rennovio.metasys.command;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.util.print.PrintPreview;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;

/**
 * Item > Print preview of an ordinary view opens the preview window of the display frame, whose
 * page shows the view (needs a display: profile gui).
 */
public class PrintPreviewGuiTest
{
    @Test
    public void itemPrintPreviewShowsTheActivePanelsViewOnAPage() throws Exception
    {
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        // The frame is given a 400×300 size and laid out so the panel has a nonzero area to paint.
        SwingUtilities.invokeAndWait(() -> {
            DefaultViewer viewer = new DefaultViewer();
            viewer.addChild(new JLabel("Zone setpoint 72.0"));
            panel.addViewer("Focus", viewer);
            // Activating the panel makes it the selected container, whose view the preview command
            // shows.
            MetasysComponentDirector.getSelectionManager().activateContainer(panel);
            MetasysComponentDirector.getDisplayFrame().setSize(400, 300);
            MetasysComponentDirector.getDisplayFrame().doLayout();
        });

        SwingUtilities.invokeAndWait(() -> director.menuItemSelected(MetasysMenuItemSpecification.ITEM_PRINT_PREVIEW));

        // Every open frame is scanned, and the last PrintPreview found is kept.
        PrintPreview preview = null;
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof PrintPreview)
            {
                preview = (PrintPreview) f;
            }
        }
        assertNotNull("no print preview window", preview);
        BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        // The display frame itself is the Printable. Printing page 0 with a default PageFormat
        // into a 600×800 image must return PAGE_EXISTS.
        assertTrue(((Printable) MetasysComponentDirector.getDisplayFrame()).print(page.createGraphics(), new PageFormat(), 0) == Printable.PAGE_EXISTS);
        // Disposing the preview keeps the window from lingering into later tests.
        preview.dispose();
    }
}
