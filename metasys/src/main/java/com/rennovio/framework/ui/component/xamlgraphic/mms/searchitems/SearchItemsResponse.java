/*
 * Carries the outcome of an item search. The factories make either an error response with an empty
 * result list or a results response with no error text, and the nested Encoder writes the error
 * text, the result count and each result in that order, then reads them back the same way.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The references a search found, or the error that stopped it.
 */
public class SearchItemsResponse
{
    private final List<String> searchResults;
    private final String errorMessage;

    private SearchItemsResponse(List<String> results, String errorMessage)
    {
        this.searchResults = results;
        this.errorMessage = errorMessage;
    }

    public static SearchItemsResponse createErrorResponse(String message)
    {
        // Uses a fresh empty list, so encoding an error response writes a count of 0.
        return new SearchItemsResponse(new ArrayList<String>(), message);
    }

    public static SearchItemsResponse createResultsResponse(List<String> references)
    {
        // The given list is stored without copying, and its size is what the encoder writes.
        return new SearchItemsResponse(references, null);
    }

    public List<String> getSearchResults() { return searchResults; }
    public String getErrorMessage() { return errorMessage; }

    public static class Encoder extends StreamEncoder<SearchItemsResponse>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, SearchItemsResponse v) throws IOException
        {
            writeString(out, v.errorMessage);
            out.writeInt(v.searchResults.size());
            for (String s : v.searchResults)
            {
                writeString(out, s);
            }
        }

        protected SearchItemsResponse read(DataInputStream in) throws IOException
        {
            String err = readString(in);
            // This count drives the loop below; a negative count runs it zero times and yields an
            // empty list.
            int n = in.readInt();
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < n; i++)
            {
                l.add(readString(in));
            }
            // read bypasses both factories, so a decoded response may carry both an error text and
            // results.
            return new SearchItemsResponse(l, err);
        }
    }
}
