/*
 * Holds a found item's reference and name, both set once by the constructor and only read back
 * afterwards.
 */
package com.rennovio.framework.ui.component.searchitems;

/**
 * An item a search found.
 */
public class SearchResult
{
    private final String reference;
    private final String name;

    public SearchResult(String reference, String name)
    {
        this.reference = reference;
        this.name = name;
    }

    public String getReference()
    {
        return reference;
    }

    public String getName()
    {
        return name;
    }
}
