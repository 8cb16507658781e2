package com.rennovio.framework.ui.component.xamlgraphic.searchitems;

import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.metasys.ui.component.searchitems.SearchCompletedEvent;

/**
 * Hears the results of a search the page asked for with the message.
 */
public interface ISearchResultsReceiver
{
    void receiveSearchResults(SearchCompletedEvent searchCompletedEvent, Message message);
}
