/*
 * Holds one static progress bar at a time. init replaces any earlier bar and attaches a new one to
 * a panel, advance steps it by one, and stop detaches it. All methods synchronize on the class.
 * Changes made after init are queued with invokeLater onto the Swing event thread.
 */
package com.rennovio.framework.ui.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The progress bar the login screen shows while the login runs: one step per login event.
 */
public class LoginProgressBar
{
    private static JProgressBar bar;
    private static Container parent;

    private LoginProgressBar()
    {
    }

    /**
     * Shows a bar of the given number of steps at the bottom of the panel.
     */
    public static synchronized void init(Container panel, int steps)
    {
        // stop runs first so a previous bar is detached from its own panel before the fields are
        // overwritten.
        stop();
        bar = new JProgressBar(0, steps);
        Dimension d = UIManager.getDimension("LoginProgressBar.preferredSize");
        if (d != null)
        {
            bar.setPreferredSize(d);
        }
        parent = panel;
        if (panel.getLayout() instanceof BorderLayout)
        {
            // Under BorderLayout the bar goes in the south slot; any other layout gets a plain
            // add.
            panel.add(bar, BorderLayout.SOUTH);
        }
        else
        {
            panel.add(bar);
        }
        panel.revalidate();
        panel.repaint();
    }

    public static synchronized void advance()
    {
        final JProgressBar b = bar;
        if (b != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The value is capped at the maximum: with 5 steps, a sixth advance leaves it
                    // at 5.
                    b.setValue(Math.min(b.getMaximum(), b.getValue() + 1));
                }
            });
        }
    }

    public static synchronized int getValue()
    {
        // -1 means no bar is showing.
        return bar == null ? -1 : bar.getValue();
    }

    public static synchronized void stop()
    {
        if (bar != null && parent != null)
        {
            final JProgressBar b = bar;
            final Container p = parent;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    p.remove(b);
                    p.revalidate();
                    p.repaint();
                }
            });
        }
        // The fields are cleared at once even though removal is queued, so an advance after stop
        // does nothing.
        bar = null;
        parent = null;
    }
}
