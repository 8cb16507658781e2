/*
 * Shows the action queue of the site whose root reference the framework properties hold, one line
 * of text per entry in a scrolling list, with a refresh button and a status label above it. Each
 * refresh empties the list and reads the queue again through the action-queue web service. The
 * status then shows either the count read or a failure message.
 */
package com.rennovio.metasys.ui.component.actionq;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.metasys.command.remote.ActionQueueWS;

/**
 * View &gt; Action queue: the site's ActionQ (the backups, restores and loads of devices it was
 * asked to do, each with its outcome), read from the server.
 */
public class ActionQueueUI extends DefaultViewer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ActionQueueUI.class);

    /**
     * Backs the JList directly, so adding to it shows the row; only UpdateActionQData fills it.
     */
    private final DefaultListModel<String> entries = new DefaultListModel<String>();
    private final JLabel status = new JLabel(" ");

    public ActionQueueUI()
    {
        setTitle(LangStringResources.getString("menuframe.view.action_q"));
        JButton refresh = new JButton(LangStringResources.getString("actionq.refresh"));
        refresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The constructor reads nothing, so the list stays empty until this is clicked or
                // UpdateActionQData is called from elsewhere.
                UpdateActionQData();
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        top.add(refresh);
        top.add(status);
        JPanel content = new JPanel(new BorderLayout());
        content.add(top, BorderLayout.NORTH);
        content.add(new JScrollPane(new JList<String>(entries)), BorderLayout.CENTER);
        addChild(content);
    }

    /** Reads the queue from the site again. */
    public void UpdateActionQData()
    {
        // Cleared before the read, so a read that throws partway leaves the entries added before
        // the failure, next to the failure message.
        entries.clear();
        try
        {
            for (String e : ActionQueueWS.getActionQueue(FrameworkProperties.getRootNodeReference()))
            {
                entries.addElement(e);
            }
            // For example, three entries show "3 " followed by the localized entries word.
            status.setText(entries.size() + " " + LangStringResources.getString("actionq.entries"));
        }
        catch (Exception e)
        {
            logger.error("Unable to read the action queue", e);
            status.setText(LangStringResources.getString("actionq.readfailed"));
        }
    }

    /** @return the entries shown */
    public List<String> getEntries()
    {
        // A copy: changing the returned list leaves the shown rows as they are.
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < entries.size(); i++)
        {
            l.add(entries.get(i));
        }
        return l;
    }
}
