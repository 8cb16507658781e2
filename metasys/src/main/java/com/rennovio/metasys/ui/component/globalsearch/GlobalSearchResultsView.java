/*
 * Shows a list of tree nodes in a two-column table whose inner model reads the shared results list
 * directly. setResults replaces that list and tells the table to re-read it. Each settled
 * selection change fires a SetSelectionEvent naming this view, and receivers then read the
 * selection back through getSelectedNodes, getSelectedNode or getSelectedData. Those methods map
 * the selected row indexes straight into the results list.
 */
package com.rennovio.metasys.ui.component.globalsearch;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * The items a global search found, one a row (name, reference); the selected ones are the view's
 * nodes (Action &gt; Selected item, annotations, the wizards that take items).
 */
public class GlobalSearchResultsView extends BasicView
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared by the table model and the selection methods: table row i is element i of this list.
     */
    private final List<NavNode> results = new ArrayList<NavNode>();
    private final ResultsModel model = new ResultsModel();
    private final JTable table = new JTable(model);

    private class ResultsModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        public int getRowCount()
        {
            return results.size();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName(int column)
        {
            // Column 0 is the name; any other column index is treated as the reference.
            return LangStringResources.getString(column == 0 ? "globalsearch.name" : "globalsearch.reference");
        }

        public Object getValueAt(int row, int column)
        {
            NavNode n = results.get(row);
            return column == 0 ? n.getDisplayValue() : n.getReference();
        }
    }

    public GlobalSearchResultsView()
    {
        super(null);
        setTitle(LangStringResources.getString("globalsearch.results"));
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Only settled changes fire, so a drag across several rows sends one event rather
                // than one per intermediate step.
                if (!e.getValueIsAdjusting())
                {
                    fireComponentChangedEvent(new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(GlobalSearchResultsView.this)));
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows the items found (replacing the ones shown). */
    public void setResults(List<NavNode> found)
    {
        results.clear();
        // The model holds no copy of its own, so the table must be told that all data changed to
        // re-read the row count; a full data change also clears the JTable's selection, so stale
        // row indexes are not kept.
        results.addAll(found);
        model.fireTableDataChanged();
    }

    public int getResultCount()
    {
        return results.size();
    }

    public JTable getTable()
    {
        return table;
    }

    /** @return the items of the selected rows */
    public NavNode[] getSelectedNodes()
    {
        // These are view indexes. This class sets no row sorter, so they equal model indexes and
        // therefore list positions.
        int[] rows = table.getSelectedRows();
        NavNode[] nodes = new NavNode[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            nodes[i] = results.get(rows[i]);
        }
        return nodes;
    }

    /** @return the item of the one row selected, or null */
    public NavNode getSelectedNode()
    {
        NavNode[] sel = getSelectedNodes();
        // Both no selection and two or more selected rows give null.
        return sel.length == 1 ? sel[0] : null;
    }

    /** SELECTED_OBJ_REF: the reference of the one item selected (null otherwise). */
    public Object getSelectedData(String key)
    {
        NavNode[] sel = getSelectedNodes();
        // Any other key, or any selection other than exactly one row, gives null.
        if ("SELECTED_OBJ_REF".equals(key) && sel.length == 1)
        {
            return sel[0].getReference();
        }
        return null;
    }
}
