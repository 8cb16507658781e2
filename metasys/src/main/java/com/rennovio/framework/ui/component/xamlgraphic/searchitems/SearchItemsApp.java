/*
 * Runs two synchronous walks over a navigation tree supplied by a NavNodeSource and reports each
 * outcome to the ISearchResultsReceiver together with the caller's Message. requestSearch gathers,
 * depth first, every descendant of the request's node whose lower-cased name contains the
 * lower-cased search text. findParent scans from a root model for the node whose children include
 * the requested reference. Both build a list, swap it for null if any exception escapes the walk,
 * and hand it to complete, so the receiver gets either a list (possibly empty) or null for a
 * failure.
 */
package com.rennovio.framework.ui.component.xamlgraphic.searchitems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.searchitems.SearchResult;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsRequest;
import com.rennovio.metasys.ui.component.searchitems.ISearchProvider;
import com.rennovio.metasys.ui.component.searchitems.SearchCompletedEvent;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;

/**
 * Searches the site's navigation tree for the graphic: items whose name holds the search text
 * (ignoring case) under the request's item (the whole tree when it names none), or the parent of
 * the request's item. The results go to the receiver with the request's message.
 */
public class SearchItemsApp
{
    private static final Logger logger = Logger.getLogger(SearchItemsApp.class);

    private final ISearchResultsReceiver receiver;
    private final NavNodeSource source;

    public SearchItemsApp(ISearchResultsReceiver receiver)
    {
        // The two-argument constructor accepts any NavNodeSource in place of this
        // ServerNavNodeSource.
        this(receiver, new ServerNavNodeSource());
    }

    public SearchItemsApp(ISearchResultsReceiver receiver, NavNodeSource source)
    {
        this.receiver = receiver;
        this.source = source;
    }

    public void requestSearch(Message message, SearchItemsRequest request)
    {
        List<SearchResult> found = new ArrayList<SearchResult>();
        // A null search text becomes "", which every name contains, so collect then lists every
        // node under the start. Both sides are lowered with Locale.ROOT, so "AHU" becomes "ahu"
        // and matches "Ahu-1" whatever the default locale is.
        String text = request.getSearchText() == null ? "" : request.getSearchText().toLowerCase(Locale.ROOT);
        try
        {
            // The request's reference only seeds the start model; the start node's own name is
            // never tested, only its descendants' names.
            collect(new DefaultNavNodeModel(request.getReference()), text, found);
        }
        catch (Exception e)
        {
            logger.error("Item search failed", e);
            // Null rather than an empty list tells the receiver the search failed, as opposed to
            // finding nothing; any partial results are dropped.
            found = null;
        }
        complete(found, message);
    }

    public void findParent(Message message, SearchItemsRequest request)
    {
        List<SearchResult> found = new ArrayList<SearchResult>();
        try
        {
            // The walk starts from the model built with an empty reference; if no node reached
            // from it has the requested reference as a child, found stays empty.
            NavNode parent = parentOf(new DefaultNavNodeModel(""), request.getReference());
            if (parent != null)
            {
                found.add(new SearchResult(parent.getReference(), parent.getName()));
            }
        }
        catch (Exception e)
        {
            logger.error("Parent search failed", e);
            found = null;
        }
        complete(found, message);
    }

    private void collect(NavNode node, String text, List<SearchResult> found) throws Exception
    {
        for (NavNode child : source.getChildren(node))
        {
            // A null name counts as "", so such a node matches only an empty search text.
            String name = child.getName() == null ? "" : child.getName();
            if (name.toLowerCase(Locale.ROOT).contains(text))
            {
                found.add(new SearchResult(child.getReference(), name));
            }
            // The walk descends whether or not the child matched, and a match is added before its
            // children, so results come out in pre-order.
            collect(child, text, found);
        }
    }

    private NavNode parentOf(NavNode node, String reference) throws Exception
    {
        NavNode[] children = source.getChildren(node);
        for (NavNode child : children)
        {
            // A null reference never matches, so findParent then reports an empty list.
            if (reference != null && reference.equals(child.getReference()))
            {
                return node;
            }
        }
        // All direct children are checked before any subtree is entered, so a match at this level
        // wins over a deeper one; the first parent found is returned.
        for (NavNode child : children)
        {
            NavNode parent = parentOf(child, reference);
            if (parent != null)
            {
                return parent;
            }
        }
        return null;
    }

    private void complete(final List<SearchResult> found, Message message)
    {
        // The list is wrapped in an anonymous ISearchProvider that returns this same list; found
        // is final so the inner class can capture it.
        receiver.receiveSearchResults(new SearchCompletedEvent(new ISearchProvider()
        {
            public List<?> getSearchResults()
            {
                return found;
            }
        }), message);
    }
}
