/*
 * Shows the global change results held in the shared results log as a Swing list with a count line
 * under it. refresh copies a snapshot of the log into the list model and then updates the count,
 * and prepareForShow calls refresh first, so the list matches the log each time the viewer opens.
 */
package com.rennovio.metasys.ui.component.globalchange.resultsviewer;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.metasys.ui.component.globalchange.resultlog.GCResultsLogImp;

/**
 * View > Change results: the results of the global changes made in this session, read from the
 * session's results log each time the viewer shows.
 */
public class ResultsViewer extends DefaultViewer
{
    private static final long serialVersionUID = 1L;

    private final DefaultListModel<String> results = new DefaultListModel<String>();
    /**
     * A single space rather than empty text gives the label a line's height before the first
     * refresh.
     */
    private final JLabel count = new JLabel(" ");

    public ResultsViewer()
    {
        setTitle(LangStringResources.getString("resultsviewer.message.title"));
        javax.swing.JPanel content = new javax.swing.JPanel(new BorderLayout());
        content.add(new JScrollPane(new JList<String>(results)), BorderLayout.CENTER);
        content.add(count, BorderLayout.SOUTH);
        addChild(content);
    }

    public void prepareForShow()
    {
        // Refreshing before the superclass show steps means the content is already filled when
        // they run.
        refresh();
        super.prepareForShow();
    }

    /** Lists the results log again. */
    public void refresh()
    {
        results.clear();
        // getResults hands back a copy taken under the log's lock, so this loop cannot clash with
        // results added from other threads.
        for (String r : GCResultsLogImp.getInstance().getResults())
        {
            results.addElement(r);
        }
        // An empty log shows the "none" text; otherwise the count comes first, so three results
        // give "3 " followed by the results text.
        count.setText(results.isEmpty() ? LangStringResources.getString("resultsviewer.none")
                : results.size() + " " + LangStringResources.getString("resultsviewer.results"));
        super.refresh();
    }
}
