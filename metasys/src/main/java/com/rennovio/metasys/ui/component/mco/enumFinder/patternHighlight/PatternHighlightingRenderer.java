/*
 * Renders table cells with the parts that match the current search patterns wrapped in bold HTML
 * tags, and keeps a TableRowSorter's filter in step with a set of search text fields. Each edit in
 * a registered field, and each added field, rebuilds a PatternRowFilter through the filter factory
 * from all fields' text, stores its patterns and installs it on the sorter. The same patterns
 * drive highlighting: findMatchIndices marks matched characters in a cell's text for the
 * configured columns, and getTableCellRendererComponent turns that mask into escaped HTML.
 * findMatchPercent scores how much of a string, ignoring spaces, the patterns cover.
 */
package com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

public class PatternHighlightingRenderer extends DefaultTableCellRenderer {
    /**
     * HTML placed around each run of matched characters; it can be replaced through the setters.
     */
    private String matchPrefix = "<b>";
    private String matchSuffix = "</b>";

    /**
     * Column indices whose cells are both filtered and highlighted.
     */
    private int[] colFilterIndices;

    private Collection<JTextComponent> filterTextComponents;
    /**
     * Null until the first updateFilter or setPatterns call; while null, nothing is highlighted.
     */
    private Collection<Pattern> patterns;
    private TableRowSorter<? extends AbstractTableModel> rowSorter;
    /**
     * Default factory; setIPatternFilterFactory replaces it but ignores null.
     */
    private IPatternFilterFactory filterFactory = new PatternFilterFactory();

    // listens to the filterTextComponents and updates the filter with the content in the Documents 
    private DocumentListener updateFilterDocListener;

    public PatternHighlightingRenderer(int[] colFilterIndices,
            TableRowSorter<? extends AbstractTableModel> rowSorter) {
        // Starts with no text fields; the sorter's filter is not touched until a field is added or
        // edited.
        this(colFilterIndices, new ArrayList<JTextComponent>(), rowSorter);
    }

    public PatternHighlightingRenderer(int[] colFilterIndices, JTextComponent textComp,
            TableRowSorter<? extends AbstractTableModel> rowSorter) {
        this(colFilterIndices, Arrays.asList(textComp), rowSorter);
    }

    public PatternHighlightingRenderer(int[] colFilterIndices,
            Collection<JTextComponent> textComps,
            TableRowSorter<? extends AbstractTableModel> rowSorter) {
        this.colFilterIndices = colFilterIndices;
        // Copied so later additions do not change the caller's collection; no filter is built
        // here, only when text changes or a field is added.
        this.filterTextComponents = new ArrayList<JTextComponent>(textComps);
        this.rowSorter = rowSorter;

        // A single shared listener, so an edit in any field rebuilds the filter from the text of
        // all fields.
        this.updateFilterDocListener = new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }
        };

        for (JTextComponent text : textComps) {
            text.getDocument().addDocumentListener(this.updateFilterDocListener);
        }
    }

    public void addFilterTextComponent(JTextComponent textComp) {
        // Adding a field rebuilds the filter at once, so the new field takes part even before
        // anything is typed into it.
        textComp.getDocument().addDocumentListener(this.updateFilterDocListener);
        this.filterTextComponents.add(textComp);
        updateFilter();
    }

    public void addFilterTextComponents(Collection<JTextComponent> textComps) {
        for (JTextComponent textComp : textComps) {
            addFilterTextComponent(textComp);
        }
    }

    protected void updateFilter() {
        // Patterns are read from the new filter before it is installed, so highlighting and
        // filtering follow the same text.
        PatternRowFilter rowFilter = createFilterFromText();
        this.patterns = rowFilter.getPatterns();
        setRowFilter(rowFilter);
    }

    protected PatternRowFilter createFilterFromText() {
        // Passes the sorter's model so the factory can inspect the table rows while building the
        // filter.
        return this.filterFactory.createFilter(this.filterTextComponents,
                this.colFilterIndices, this.rowSorter.getModel());
    }

    protected void setRowFilter(
            RowFilter<? super AbstractTableModel, ? super Integer> rowFilter) {
        // Exceptions from installing the filter are printed rather than thrown, so they do not
        // propagate out of the document listener while the user types.
        try {
            this.rowSorter.setRowFilter(rowFilter);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("filter: " + rowFilter + "\nrowSorter: " + this.rowSorter);
        }
    }

    public boolean shouldFilterOnIndex(int colIndex) {
        for (int filterIndex : this.colFilterIndices) {
            if (colIndex == filterIndex) {
                return true;
            }
        }
        return false;
    }

    public boolean[] findMatchIndices(int colIndex, String string) {
        if (string == null || this.patterns == null || this.patterns.isEmpty() ||
                !shouldFilterOnIndex(colIndex)) {
            // A one-element all-false mask stands for no highlighting, whatever the string length.
            return new boolean[]{false,};
        }

        // find all matches
        boolean[] isPartOfMatch = new boolean[string.length()];
        // Matches from all patterns are merged into one mask, and overlapping matches mark the
        // same characters again; for example, patterns ab and bc on abcd mark indices 0 to 2.
        for (Pattern pattern : this.patterns) {
            final Matcher matcher = pattern.matcher(string);
            while (matcher.find()) {
                for (int i = matcher.start(); i < matcher.end(); ++i) {
                    isPartOfMatch[i] = true;
                }
            }
        }

        return isPartOfMatch;
    }

    public float findMatchPercent(int colIndex, String string) {
        boolean[] matchIndices = findMatchIndices(colIndex, string);

        // Counts matched characters other than spaces.
        int totalNumberOfMatches = 0;
        for (int i = 0; i < matchIndices.length; ++i) {
            if (matchIndices[i] && string.charAt(i) != ' ') {
                ++totalNumberOfMatches;
            }
        }

        // A non-zero count implies at least one non-space character, so the division below never
        // divides by zero.
        if (totalNumberOfMatches == 0) {
            return 0f;
        }

        // Don't count spaces.  They're used in common strings for separating words.
        int numberOfChars = string.length();
        for (int i = 0; i < string.length(); ++i) {
            char charAt = string.charAt(i);
            if (charAt == ' ') {
                --numberOfChars;
            }
        }

        // Example: "red car" with the pattern car marks 3 non-space characters out of 6, giving
        // 50.
        final float matchPercent = 100f * totalNumberOfMatches / numberOfChars;
        return matchPercent;
    }

    // --------------------------------------------------------------------------
    // Inherited from DefaultTableCellRenderer
    // --------------------------------------------------------------------------

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // The superclass sets the plain text and colors; the text is read back afterwards, so
        // matching runs on the string as displayed rather than on value itself.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // highlight all matches
        final String label = getText();
        final boolean[] isPartOfMatch = findMatchIndices(column, label);
        boolean anyMatches = false;
        for (boolean b : isPartOfMatch) {
            if (b) {
                anyMatches = true;
                break;
            }
        }

        // set HTML to show the match prefix and suffix tags
        if (anyMatches) {
            // Only cells with a match switch to HTML; other cells keep their plain text unescaped.
            final String labelHtml = highlightMatches(label, isPartOfMatch, this.matchPrefix,
                    this.matchSuffix);
            setText(labelHtml);
        }

        return this;
    }

    // --------------------------------------------------------------------------
    // Private impl methods
    // --------------------------------------------------------------------------

    /**
     * Add all prefix and suffixes to <code>string</code> at all <code>true</code> indices in
     * <code>mask</code>.
     * <p/>
     * The string returned is wrapped in html tags.
     */
    private static String highlightMatches(String string, boolean[] mask, String prefix,
            String suffix) {
        // index to start highlighting or -1 if none are in process
        int startIdx = -1;
        int endIdx = -1;

        // Walks the mask from the end so each replacement lengthens sb only to the right of
        // positions still to be processed, keeping indices into sb equal to indices into string.
        final StringBuilder sb = new StringBuilder(string);
        for (int i = mask.length - 1; i >= 0; --i) {
            final boolean b = mask[i];
            if (b) {
                // character is matched.  watch for startIdx.
                if (endIdx == -1) {
                    endIdx = i;
                }
                startIdx = i;
            } else {
                // character is not matched.
                if (startIdx != -1) {
                    // end of a block of matches
                    String match = string.substring(startIdx, endIdx + 1);
                    sb.replace(startIdx, endIdx + 1, prefix + escapeHtml(match) + suffix);
                }

                // Each unmatched character is escaped on its own, in place.
                sb.replace(i, i + 1, escapeHtml(string.substring(i, i + 1)));

                // reset
                startIdx = -1;
                endIdx = -1;
            }
        }

        // finish any match left at start of string
        if (endIdx != -1) {
            // Example: mask {true,true,false} on ab< first escapes index 2 to give ab&lt;, then
            // wraps indices 0 to 1 here to give <b>ab</b>&lt;.
            String match = string.substring(startIdx, endIdx + 1);
            sb.replace(0, endIdx + 1, prefix + escapeHtml(match) + suffix);
        }

        // bracket with <html> tags
        sb.insert(0, "<html>");
        sb.append("</html>");

        // return
        return sb.toString();
    }

    /**
     * Replaces only <, > and & with entities; all other characters pass through unchanged.
     */
    private static String escapeHtml(String s) {
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public int getFilterTextCount() {
        return this.filterTextComponents.size();
    }

    public void setIPatternFilterFactory(IPatternFilterFactory filterFactory) {
        if (filterFactory != null) {
            this.filterFactory = filterFactory;
        }
    }

    public void setHtmlMatchPrefix(String prefix) {
        this.matchPrefix = prefix;
    }

    public void setHtmlMatchSuffix(String suffix) {
        this.matchSuffix = suffix;
    }

    public Collection<Pattern> getPatterns() {
        return patterns;
    }

    /**
     * Replaces the highlight patterns without touching the sorter's filter, so highlighting and
     * filtering can differ until the next text change.
     */
    public void setPatterns(Collection<Pattern> patterns) {
        this.patterns = patterns;
    }

    public int[] getColumnFilterIndices() {
        return colFilterIndices;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public Collection<JTextComponent> getTextComponents() {
        return filterTextComponents;
    }
}
