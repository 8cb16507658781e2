package com.rennovio.metasys.ui.wizard.progressthread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows a busy dialog (title, description, running bar) while another thread works. The worker
 * starts it, calls setStopNow(true) when done; the dialog then closes and the listeners are told.
 */
public class ProgressThread extends Thread
{
    private final JDialog theDialog;
    private final List<ProgressThreadListener> listeners = new ArrayList<ProgressThreadListener>();
    private volatile boolean stopNow = false;

    private ProgressThread(String threadName, JDialog dialog)
    {
        super(threadName);
        setDaemon(true);
        theDialog = dialog;
    }

    /**
     * @param threadName the thread's name
     * @param title the heading in the dialog
     * @param description the text under it
     * @param dialogTitle the dialog's title
     */
    public static ProgressThread create(String threadName, String title, String description, String dialogTitle)
    {
        JDialog dialog = null;
        if (!GraphicsEnvironment.isHeadless())
        {
            dialog = new JDialog(JOptionPane.getRootFrame(), dialogTitle, false);
            JPanel p = new JPanel(new BorderLayout(5, 5));
            p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            p.add(new JLabel(title), BorderLayout.NORTH);
            p.add(new JLabel(description), BorderLayout.CENTER);
            JProgressBar bar = new JProgressBar();
            bar.setIndeterminate(true);
            p.add(bar, BorderLayout.SOUTH);
            dialog.getContentPane().add(p);
            dialog.pack();
            dialog.setLocationRelativeTo(JOptionPane.getRootFrame());
        }
        return new ProgressThread(threadName, dialog);
    }

    public void addProgressThreadListener(ProgressThreadListener l)
    {
        if (l != null)
        {
            listeners.add(l);
        }
    }

    /** @return the dialog (a parent for messages shown meanwhile); null without a display */
    public Component getTheDialog()
    {
        return theDialog;
    }

    public void setStopNow(boolean stop)
    {
        stopNow = stop;
        if (stop)
        {
            interrupt();
        }
    }

    public void run()
    {
        show(true);
        while (!stopNow)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                // checked by the loop
            }
        }
        show(false);
        for (ProgressThreadListener l : new ArrayList<ProgressThreadListener>(listeners))
        {
            l.progressThreadComplete();
        }
    }

    private void show(final boolean visible)
    {
        if (theDialog == null)
        {
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                theDialog.setVisible(visible);
                if (!visible)
                {
                    theDialog.dispose();
                }
            }
        });
    }
}
