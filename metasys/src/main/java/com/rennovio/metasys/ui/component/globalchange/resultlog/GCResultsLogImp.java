package com.rennovio.metasys.ui.component.globalchange.resultlog;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the global changes made in this session (one line each); the logout empties it.
 */
public class GCResultsLogImp
{
    private static final GCResultsLogImp INSTANCE = new GCResultsLogImp();

    private final List<String> results = new ArrayList<String>();

    private GCResultsLogImp()
    {
    }

    public static GCResultsLogImp getInstance()
    {
        return INSTANCE;
    }

    public synchronized void add(String result)
    {
        results.add(result);
    }

    public synchronized List<String> getResults()
    {
        return new ArrayList<String>(results);
    }

    public synchronized void removeAll()
    {
        results.clear();
    }
}
