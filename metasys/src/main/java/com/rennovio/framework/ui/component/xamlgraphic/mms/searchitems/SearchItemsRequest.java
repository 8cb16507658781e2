package com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The page asks for the items whose name matches a pattern (or for the parent of an item):
 * the text and the item the search starts from.
 */
public class SearchItemsRequest
{
    private final String searchText;
    private final String reference;

    public SearchItemsRequest(String searchText, String reference)
    {
        this.searchText = searchText;
        this.reference = reference;
    }

    public String getSearchText() { return searchText; }
    public String getReference() { return reference; }

    public static class Encoder extends StreamEncoder<SearchItemsRequest>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, SearchItemsRequest v) throws IOException
        {
            writeString(out, v.searchText);
            writeString(out, v.reference);
        }

        protected SearchItemsRequest read(DataInputStream in) throws IOException
        {
            return new SearchItemsRequest(readString(in), readString(in));
        }
    }
}
