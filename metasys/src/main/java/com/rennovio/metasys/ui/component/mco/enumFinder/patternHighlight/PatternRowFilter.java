package com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Row filter over the texts typed into filter fields: each non-empty text becomes a case-blind
 * pattern ('*' matches any characters, '?' one character) looked for in the filter columns. A row
 * passes when any text's pattern is found in one of its filter columns, or when no text is typed.
 * Each text component has its own filter (an empty text lets every row through).
 */
public class PatternRowFilter extends RowFilter<AbstractTableModel, Integer>
{
    private final Collection<JTextComponent> textComponents;
    private final int[] filterColIndices;
    private final List<Pattern> patterns = new ArrayList<Pattern>();
    private final List<RowFilter<AbstractTableModel, Integer>> textCompRowFilters =
            new ArrayList<RowFilter<AbstractTableModel, Integer>>();

    public PatternRowFilter(Collection<JTextComponent> textComponents, int[] filterColIndices)
    {
        this.textComponents = textComponents;
        this.filterColIndices = filterColIndices;
        for (JTextComponent text : textComponents)
        {
            String t = text.getText();
            final Pattern p = t == null || t.trim().length() == 0 ? null : toPattern(t.trim());
            if (p != null)
            {
                patterns.add(p);
            }
            textCompRowFilters.add(new RowFilter<AbstractTableModel, Integer>()
            {
                public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> entry)
                {
                    return p == null || matches(p, entry);
                }
            });
        }
    }

    /** the typed text as a pattern: '*' and '?' are wildcards, all else is literal */
    static Pattern toPattern(String text)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
        {
            if (c == '*') sb.append(".*?");
            else if (c == '?') sb.append('.');
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private boolean matches(Pattern p, Entry<? extends AbstractTableModel, ? extends Integer> entry)
    {
        for (int col : filterColIndices)
        {
            if (col < entry.getValueCount())
            {
                Object v = entry.getValue(col);
                if (v != null && p.matcher(v.toString()).find())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> entry)
    {
        if (patterns.isEmpty())
        {
            return true;
        }
        for (Pattern p : patterns)
        {
            if (matches(p, entry))
            {
                return true;
            }
        }
        return false;
    }

    public Collection<Pattern> getPatterns() { return patterns; }

    public int[] getFilterColIndices() { return filterColIndices; }

    public Collection<JTextComponent> getTextComponents() { return textComponents; }

    /** one filter per text component, in their order */
    public List<RowFilter<AbstractTableModel, Integer>> getTextCompRowFilters() { return textCompRowFilters; }
}
