/*
 * A short daemon thread that passes a request to raise and focus a window to the Swing event
 * thread.
 */
package com.rennovio.framework.ui.component;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Brings a window to the front on the event thread.
 */
public class ActivateWindowThread extends Thread
{
    private final Window window;

    public ActivateWindowThread(Window window)
    {
        this.window = window;
        // As a daemon thread, it does not keep the JVM alive on exit.
        setDaemon(true);
    }

    public void run()
    {
        if (window == null)
        {
            return;
        }
        // Swing calls must run on the event thread, so the work is queued there instead of being
        // done on this thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                window.toFront();
                window.requestFocus();
            }
        });
    }
}
