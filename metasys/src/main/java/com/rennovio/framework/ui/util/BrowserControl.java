package com.rennovio.framework.ui.util;

import java.awt.Desktop;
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
     * @return true when the browser was asked to show the page
     */
    public static boolean displayURL(String url)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
                return true;
            }
            logger.warn("No desktop browser to show " + url);
        }
        catch (Exception e)
        {
            logger.error("Unable to show " + url, e);
        }
        return false;
    }
}
