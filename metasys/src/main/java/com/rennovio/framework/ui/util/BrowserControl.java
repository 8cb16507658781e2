package com.rennovio.framework.ui.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Opens a page in the desktop's web browser.
 */
public class BrowserControl
{
    private static final Logger logger = Logger.getLogger(BrowserControl.class);

    private BrowserControl()
    {
    }

    /**
     * Asks the desktop's browser to show the page.
     *
     * @throws Exception when there is no browser or it can't show the page (the help commands then
     *         tell the user)
     */
    public static void displayURL(String url) throws Exception
    {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            logger.warn("No desktop browser to show " + url);
            throw new IOException("No desktop browser to show " + url);
        }
        Desktop.getDesktop().browse(new URI(url));
    }
}
