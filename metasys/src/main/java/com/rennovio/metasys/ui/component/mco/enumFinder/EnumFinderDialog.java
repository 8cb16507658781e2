/*
 * A modal chooser of enumeration sets. EnumTableModel flattens the given set ids into rows through
 * DictionaryUtil, and a TableRowSorter sits between the model and the table. A
 * PatternHighlightingRenderer watches the two text fields and uses the factory below to make
 * EnumRowFilters. The constructor builds all of this and preselects a row; showDialog then blocks
 * until OK or Cancel hides the dialog, and returns the set id that OK stored in result.
 */
package com.rennovio.metasys.ui.component.mco.enumFinder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.IPatternFilterFactory;
import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.PatternHighlightingRenderer;
import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.PatternRowFilter;

/**
 * Finds an enumeration set by the texts of its members: one row per set member (set id, set name,
 * member text); the typed texts filter the rows (a set stays when every text matches one of its
 * members) and the matches are shown in bold. OK returns the selected row's set.
 */
public class EnumFinderDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final EnumTableModel model;
    private final JTable table;
    private final List<JTextComponent> texts = new ArrayList<JTextComponent>();
    /**
     * Holds the set id picked by OK; showDialog clears it first, so Cancel or closing the window
     * yields null.
     */
    private Integer result;

    public EnumFinderDialog(int[] setIds, Integer enumValue, FullyQualifiedReference frq)
    {
        setModal(true);
        setTitle(frq == null ? "Enum Finder" : "Enum Finder - " + frq);
        model = new EnumTableModel(setIds);
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final TableRowSorter<EnumTableModel> sorter = new TableRowSorter<EnumTableModel>(model);
        table.setRowSorter(sorter);
        // Zero rows means as many rows as needed; with two columns, each label sits beside its
        // field.
        JPanel filters = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int i = 0; i < 2; i++)
        {
            JTextField f = new JTextField(20);
            texts.add(f);
            filters.add(new JLabel("Text " + (i + 1)));
            filters.add(f);
        }
        // Only the set name and member columns are matched and bolded. The set id column has
        // Integer class, so JTable draws it with its Number renderer, not the renderer installed
        // below.
        final int[] cols = { 1, 2 };
        PatternHighlightingRenderer renderer = new PatternHighlightingRenderer(cols, sorter);
        // Makes the renderer build EnumRowFilters, which also receive the table model;
        // PatternFilterFactory would build PatternRowFilters without it.
        renderer.setIPatternFilterFactory(new IPatternFilterFactory()
        {
            public PatternRowFilter createFilter(Collection<JTextComponent> t, int[] c, AbstractTableModel m)
            {
                return new EnumRowFilter(t, c, m);
            }
        });
        renderer.addFilterTextComponents(texts);
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(String.class, renderer);
        // Preselects the first row of the given set. The model index is converted to a view index
        // because rows pass through the sorter; a set absent from the rows selects nothing.
        if (enumValue != null)
        {
            int row = model.firstRowOf(enumValue);
            if (row >= 0)
            {
                table.getSelectionModel().setSelectionInterval(table.convertRowIndexToView(row),
                        table.convertRowIndexToView(row));
            }
        }
        JButton ok = new JButton(LangStringResources.getString("common.ok"));
        JButton cancel = new JButton(LangStringResources.getString("common.cancel"));
        // With no selection, OK reports the error and keeps the dialog open; otherwise the view
        // row is mapped back to the model and its column 0 set id is kept.
        ok.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row < 0)
            {
                JOptionPane.showMessageDialog(this, "Select a row.", "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            result = (Integer) model.getValueAt(table.convertRowIndexToModel(row), 0);
            setVisible(false);
        });
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(filters, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** @return the chosen set id, or null when cancelled */
    public Integer showDialog()
    {
        // Reset so that a value left by an earlier showing is not returned.
        result = null;
        setLocationRelativeTo(getOwner());
        // The dialog is modal, so this call returns only after OK, Cancel or the window close
        // hides it.
        setVisible(true);
        dispose();
        return result;
    }

    JTable getTable() { return table; }

    List<JTextComponent> getTextComponents() { return texts; }

    /** rows: set id (Integer, column 0), set name, member text */
    static class EnumTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private final List<Object[]> rows = new ArrayList<Object[]>();

        EnumTableModel(int[] setIds)
        {
            for (int setId : setIds)
            {
                String setName = DictionaryUtil.getEnumSetName(setId);
                EnumDictionary d = DictionaryUtil.getEnumDictionary(setId);
                // A set without members still gets one row with empty member text, so it can be
                // found by its name. Example: set 5 with members On and Off gives rows (5, name,
                // On) and (5, name, Off), in the map's order.
                if (d.getItems().isEmpty())
                {
                    rows.add(new Object[] { setId, setName, "" });
                }
                for (Map.Entry<Integer, String> m : d.getItems().entrySet())
                {
                    rows.add(new Object[] { setId, setName, m.getValue() });
                }
            }
        }

        /**
         * Linear scan that compares boxed ids by value; returns -1 when no row has the set.
         */
        int firstRowOf(Integer setId)
        {
            for (int i = 0; i < rows.size(); i++)
            {
                if (rows.get(i)[0].equals(setId)) return i;
            }
            return -1;
        }

        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return 3; }
        public Object getValueAt(int r, int c) { return rows.get(r)[c]; }

        public String getColumnName(int c)
        {
            return c == 0 ? "Set" : c == 1 ? "Set Name" : "Member";
        }

        public Class<?> getColumnClass(int c)
        {
            // An Integer id column lets the sorter order ids numerically.
            return c == 0 ? Integer.class : String.class;
        }
    }
}
