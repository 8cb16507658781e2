package com.rennovio.metasys.ui.component.error;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * The errors the client met while working (a wizard that found no valid tree, views it could not read):
 * kept in a list that the error window shows.
 */
public final class ErrorFrame
{
    private static ErrorFrame instance;
    private final DefaultListModel<String> errors = new DefaultListModel<String>();
    private JFrame frame;

    private ErrorFrame()
    {
    }

    public static synchronized ErrorFrame getInstance()
    {
        if (instance == null)
        {
            instance = new ErrorFrame();
        }
        return instance;
    }

    /** Adds an error to the list (shown at once when the window is open). */
    public synchronized void addError(final String text)
    {
        Runnable add = new Runnable()
        {
            public void run()
            {
                errors.addElement(text);
            }
        };
        if (SwingUtilities.isEventDispatchThread() || frame == null)
        {
            add.run();
        }
        else
        {
            SwingUtilities.invokeLater(add);
        }
    }

    /** @return the errors in the order they came */
    public List<String> getErrors()
    {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < errors.size(); i++)
        {
            l.add(errors.get(i));
        }
        return l;
    }

    /** Opens the error window. */
    public synchronized void showFrame()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return;
        }
        if (frame == null)
        {
            frame = new JFrame(LangStringResources.getString("error.dialogbox.title"));
            frame.getContentPane().add(new JScrollPane(new JList<String>(errors)), BorderLayout.CENTER);
            frame.setSize(500, 300);
        }
        frame.setVisible(true);
    }
}
