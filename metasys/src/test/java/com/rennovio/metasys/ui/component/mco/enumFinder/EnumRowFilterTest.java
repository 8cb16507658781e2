package com.rennovio.metasys.ui.component.mco.enumFinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.IPatternFilterFactory;
import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.PatternHighlightingRenderer;
import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.PatternRowFilter;

/**
 * The enum finder's filtering as its dialog joins it: typed texts rebuild the sorter's filter
 * through the highlighting renderer; a set stays only when every text matches one of its members;
 * a matched cell shows its text as written, its matches in bold.
 */
public class EnumRowFilterTest
{
    private final Object[][] rows = { { 1, "Colors", "Red" }, { 1, "Colors", "Green" }, { 2, "States", "Red alert" },
            { 2, "States", "Off" }, { 3, "Levels", "High" } };

    private final AbstractTableModel model = new AbstractTableModel()
    {
        public int getRowCount() { return rows.length; }
        public int getColumnCount() { return 3; }
        public Object getValueAt(int r, int c) { return rows[r][c]; }
    };

    private List<Integer> visibleSets(TableRowSorter<?> sorter)
    {
        List<Integer> sets = new ArrayList<Integer>();
        for (int i = 0; i < sorter.getViewRowCount(); i++)
        {
            sets.add((Integer) rows[sorter.convertRowIndexToModel(i)][0]);
        }
        return sets;
    }

    @Test
    public void everyTextMustMatchTheSet()
    {
        TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<AbstractTableModel>(model);
        JTextField t1 = new JTextField();
        JTextField t2 = new JTextField();
        PatternHighlightingRenderer renderer = new PatternHighlightingRenderer(new int[] { 1, 2 }, sorter);
        renderer.setIPatternFilterFactory(new IPatternFilterFactory()
        {
            public PatternRowFilter createFilter(Collection<JTextComponent> t, int[] c, AbstractTableModel m)
            {
                return new EnumRowFilter(t, c, m);
            }
        });
        renderer.addFilterTextComponents(Arrays.<JTextComponent>asList(t1, t2));
        assertEquals(5, sorter.getViewRowCount());

        t1.setText("red");
        // both sets hold a "red" member; the empty second text lets all through
        assertEquals(Arrays.asList(1, 2), visibleSets(sorter));

        t2.setText("gr?en");
        // only set 1 matches both texts; its rows that match one of them remain
        assertEquals(Arrays.asList(1, 1), visibleSets(sorter));
        assertArrayEquals(new boolean[] { true, true, true, true, true }, renderer.findMatchIndices(2, "Green"));

        t1.setText("nothing");
        assertEquals(0, sorter.getViewRowCount());
    }

    @Test
    public void aMatchedCellShowsItsTextAsWritten()
    {
        TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<AbstractTableModel>(model);
        JTextField t1 = new JTextField();
        PatternHighlightingRenderer renderer = new PatternHighlightingRenderer(new int[] { 1, 2 }, t1, sorter);
        t1.setText("red");
        JLabel cell = (JLabel) renderer.getTableCellRendererComponent(new JTable(model), "Red < 5 & up", false, false, 0, 2);
        assertEquals("<html><b>Red</b> &lt; 5 &amp; up</html>", cell.getText());
    }
}
