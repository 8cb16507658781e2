/*
 * Search panel: both the button and Enter in the text field run search. search walks the item tree
 * depth-first from the site's root reference, using the default node source. It keeps the nodes
 * whose name or reference contains the lower-cased text, stopping at the maximum the preferences
 * give. The matches go into the embedded results view, which is also added to this viewer's model.
 * The status label then shows the count or, on failure, the exception message.
 */
package com.rennovio.metasys.ui.component.globalsearch;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

/**
 * Query &gt; Global search: finds the site's items whose name or reference holds the text entered,
 * reading the item tree from the server, up to the most results the system preferences allow.
 */
public class GlobalSearchView extends DefaultViewer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(GlobalSearchView.class);

    private final JTextField text = new JTextField(24);
    private final JLabel status = new JLabel();
    private final GlobalSearchResultsView results = new GlobalSearchResultsView();

    public GlobalSearchView()
    {
        setTitle(LangStringResources.getString("menuframe.item.global_search"));
        JButton search = new JButton(LangStringResources.getString("globalsearch.search"));
        // One listener is shared, so the button and Enter in the field run the same search.
        ActionListener run = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                search(text.getText());
            }
        };
        search.addActionListener(run);
        text.addActionListener(run);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        top.add(new JLabel(LangStringResources.getString("globalsearch.text")));
        top.add(text);
        top.add(search);
        top.add(status);
        JPanel content = new JPanel(new BorderLayout());
        content.add(top, BorderLayout.NORTH);
        content.add(results, BorderLayout.CENTER);
        addChild(content);
        getModel().addView(results);
    }

    /** @return the results view */
    public View getSelectedView()
    {
        return results;
    }

    public GlobalSearchResultsView getResultsView()
    {
        return results;
    }

    public JTextField getSearchField()
    {
        return text;
    }

    /**
     * Searches the site's item tree for the text (any case) and shows what it found.
     *
     * @return the number of items found
     */
    public int search(String wanted)
    {
        // Null is treated as empty. Trimming and lower-casing with Locale.ROOT make "  AHU-1 "
        // match "ahu-1" whatever the default locale is.
        String w = wanted == null ? "" : wanted.trim().toLowerCase(Locale.ROOT);
        List<NavNode> found = new ArrayList<NavNode>();
        // A null maximum means no limit (Integer.MAX_VALUE).
        Integer max = SystemPreferenceManager.getInstance().getMaxResultsInGlobalSearch();
        String site = FrameworkProperties.getRootNodeReference();
        NavNode root = site == null ? null : new DefaultNavNodeModel(site);
        NavNodeSource source = NavTreeView.getDefaultNavNodeSource();
        // Blank text, no site reference or no node source skip the walk: the table is emptied and
        // the status reads 0 found.
        if (w.length() > 0 && root != null && source != null)
        {
            try
            {
                collect(source, root, w, found, max == null ? Integer.MAX_VALUE : max.intValue());
            }
            catch (Exception e)
            {
                // On failure any partial matches are dropped, the table is emptied, and the status
                // shows the exception's message instead of a count.
                logger.error("Global search failed", e);
                found.clear();
                results.setResults(found);
                status.setText(e.getMessage());
                return 0;
            }
        }
        results.setResults(found);
        status.setText(found.size() + " " + LangStringResources.getString("globalsearch.found"));
        return found.size();
    }

    private static void collect(NavNodeSource source, NavNode node, String wanted, List<NavNode> found, int max) throws Exception
    {
        // The check runs before a node is tested, so the list never grows past max; with max 2,
        // once two matches exist every further call returns without fetching children. A max of 0
        // finds nothing.
        if (found.size() >= max)
        {
            return;
        }
        // String.valueOf turns a null name or reference into text instead of throwing.
        String name = String.valueOf(node.getDisplayValue()).toLowerCase(Locale.ROOT);
        String ref = String.valueOf(node.getReference()).toLowerCase(Locale.ROOT);
        if (name.contains(wanted) || ref.contains(wanted))
        {
            found.add(node);
        }
        // Children are fetched node by node from the source, so results come in pre-order, with a
        // parent before its descendants.
        NavNode[] children = source.getChildren(node);
        if (children != null)
        {
            for (NavNode c : children)
            {
                collect(source, c, wanted, found, max);
            }
        }
    }
}
