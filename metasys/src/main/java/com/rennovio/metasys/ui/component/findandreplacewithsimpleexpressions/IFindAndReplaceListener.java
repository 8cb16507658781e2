package com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions;

/**
 * The cells a find-and-replace dialog walks: next() gives the text of the next cell (null after
 * the last, and the walk starts over), replace(text) writes the cell next() gave last.
 */
public interface IFindAndReplaceListener
{
    String next();

    void replace(String replacement);
}
