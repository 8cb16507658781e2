package com.rennovio.metasys.ui.component.searchitems;

import java.util.List;

/**
 * A search whose results are read once it completed.
 */
public interface ISearchProvider
{
    /** @return the items found, or null when the search failed */
    List<?> getSearchResults();
}
