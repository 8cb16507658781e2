package com.rennovio.framework.ui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.DisplayPanel;

/**
 * Small helpers of the client's windows.
 */
public class FrameworkUIUtilities
{
    private static final Logger logger = Logger.getLogger(FrameworkUIUtilities.class);

    private FrameworkUIUtilities()
    {
    }

    /**
     * Closes the client's windows and ends the program.
     */
    public static void gracefulExit()
    {
        logger.info("Exiting.");
        for (Window w : Window.getWindows())
        {
            w.dispose();
        }
        System.exit(0);
    }

    /** Brings the window of a component to the front. */
    public static void bringToFront(Component c)
    {
        Window w = c == null ? null : SwingUtilities.getWindowAncestor(c);
        if (w != null)
        {
            w.toFront();
        }
    }

    /** @return the display panel that holds the component, or null */
    /** @return the display panel that shows the view, or null */
    public static DisplayPanel getParentDisplayPanel(com.rennovio.framework.ui.component.View v)
    {
        return v instanceof Component ? getParentDisplayPanel((Component) v) : null;
    }

    public static DisplayPanel getParentDisplayPanel(Component c)
    {
        Container p = c == null ? null : c.getParent();
        while (p != null && !(p instanceof DisplayPanel))
        {
            p = p.getParent();
        }
        return (DisplayPanel) p;
    }
}
