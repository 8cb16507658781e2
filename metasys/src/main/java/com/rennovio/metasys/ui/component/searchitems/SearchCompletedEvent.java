package com.rennovio.metasys.ui.component.searchitems;

import java.util.EventObject;

/**
 * A search completed; its source holds the results.
 */
public class SearchCompletedEvent extends EventObject
{
    public SearchCompletedEvent(ISearchProvider source)
    {
        super(source);
    }

    @Override
    public ISearchProvider getSource()
    {
        return (ISearchProvider) super.getSource();
    }
}
