/*
 * A tailored summary view: a table of the items under the view's item, with a Name column followed
 * by one column for each attribute of the summary definition chosen in the combo box. Loading asks
 * the NavNodeSource for the child items and queues every item and attribute pair in one
 * ReadPropertiesDirectable. It then reads them in a single batch and fills the table, and any
 * error text goes to the status label. The rows array keeps the child nodes in table model order,
 * so selected rows can be mapped back to items. Each finished selection change fires a
 * SetSelectionEvent.
 */
package com.rennovio.metasys.ui.component.tailoredsummary;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;

/**
 * The tailored summary of an item: a table of the items under it, one column for each attribute of
 * the selected summary definition. Rows selected in the table are the view's selected items.
 */
public class TSView extends BasicView
{
    private static final Logger logger = Logger.getLogger(TSView.class);

    /** A summary definition: its name and the attributes it shows (after the item's name). */
    public static final class Definition
    {
        final String name;
        final int[] attributes;
        /**
         * headings[i] titles attributes[i], so both arrays must be the same length, because the
         * loader builds its columns from headings and its cells from attributes.
         */
        final String[] headings;

        public Definition(String name, int[] attributes, String[] headings)
        {
            this.name = name;
            this.attributes = attributes;
            this.headings = headings;
        }

        /**
         * The combo box shows this text for the definition.
         */
        public String toString()
        {
            return name;
        }
    }

    private final NavNodeSource source;
    /**
     * The combo box index of a definition equals its index in this list, which is how the action
     * listener finds it.
     */
    private final List<Definition> definitions = new ArrayList<Definition>();
    private final JComboBox<Definition> definitionBox = new JComboBox<Definition>();
    /**
     * Returning false for every cell keeps the table read-only.
     */
    private final DefaultTableModel model = new DefaultTableModel()
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JLabel status = new JLabel(" ");
    /**
     * This is parallel to the table model's rows (rows[r] is model row r), and getSelectedNodes
     * relies on that.
     */
    private NavNode[] rows = new NavNode[0];

    public TSView(ViewDefinition definition)
    {
        // By default, items are read from the server.
        this(definition, new ServerNavNodeSource());
    }

    public TSView(ViewDefinition definition, NavNodeSource source)
    {
        super(definition);
        this.source = source;
        // the summary every item has: present value, units and description
        definitions.add(new Definition(LangStringResources.getString("tailoredsummary.definition.default"),
                new int[] { 85, 117, 28 },
                new String[] { LangStringResources.getString("tailoredsummary.column.value"),
                        LangStringResources.getString("tailoredsummary.column.units"),
                        LangStringResources.getString("tailoredsummary.column.description") }));
        // The listener is added after the items, so filling the box loads nothing; the table stays
        // empty until a definition is picked or refresh runs.
        for (Definition d : definitions)
        {
            definitionBox.addItem(d);
        }
        definitionBox.addActionListener(e -> getTailoredSummaryForSelectedDefinition(definitionBox.getSelectedIndex()));
        // the selected rows' items are what the menus act on (Action > Locate in tree, open)
        table.getSelectionModel().addListSelectionListener(e -> {
            // Events fired while a selection is still being dragged are skipped, so only one
            // SetSelectionEvent is fired for each finished change.
            if (!e.getValueIsAdjusting())
            {
                fireComponentChangedEvent(new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(this)));
            }
        });
        JPanel top = new JPanel(new BorderLayout());
        top.add(definitionBox, BorderLayout.WEST);
        top.add(status, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Reads the items under the view's item and the attributes of the definition at the index into
     * the table.
     */
    public void getTailoredSummaryForSelectedDefinition(int index)
    {
        // An index of -1 (nothing selected) or one past the list loads nothing and leaves the
        // table as it was.
        if (index < 0 || index >= definitions.size())
        {
            return;
        }
        Definition d = definitions.get(index);
        // For the default definition this gives four columns: Name, then value, units and
        // description.
        String[] columns = new String[d.headings.length + 1];
        columns[0] = LangStringResources.getString("tailoredsummary.column.name");
        System.arraycopy(d.headings, 0, columns, 1, d.headings.length);
        try
        {
            rows = source.getChildren(new DefaultNavNodeModel(getReference()));
        }
        catch (Exception e)
        {
            logger.error("The items under " + getReference() + " could not be read", e);
            rows = new NavNode[0];
            status.setText(e.getMessage());
        }
        Object[][] data = new Object[rows.length][columns.length];
        if (rows.length > 0)
        {
            // All item and attribute pairs are queued first and read in one call. For example, 10
            // items times 3 attributes makes 30 pairs in one read.
            ReadPropertiesDirectable read = MetasysComponentFactory.instance().createReadPropertiesDirectable();
            for (NavNode n : rows)
            {
                for (int a : d.attributes)
                {
                    read.addObjectAttr(n.getReference(), a);
                }
            }
            read.readTheAttributes();
            // A single space rather than empty text keeps the status label's height when there is
            // no error.
            status.setText(read.getErrorString() == null ? " " : read.getErrorString());
            for (int r = 0; r < rows.length; r++)
            {
                data[r][0] = rows[r].getName();
                // A negative index means the item is missing from the reply, so all of its
                // attribute cells are left blank.
                int at = read.getObjectIndex(rows[r].getReference());
                for (int c = 0; c < d.attributes.length; c++)
                {
                    Property p = at < 0 ? null : read.getReturnedProperty(at, d.attributes[c]);
                    // Cells are blank when the property or its data is missing; otherwise they
                    // show the data type's formatted text.
                    data[r][c + 1] = p == null || p.getData() == null ? ""
                            : DataTypeFactory.getDataType(p.getData()).getFormatedData();
                }
            }
        }
        // Both columns and rows are replaced, so the headings follow the chosen definition.
        model.setDataVector(data, columns);
    }

    /** @return the items of the selected rows */
    public NavNode[] getSelectedNodes()
    {
        int[] selected = table.getSelectedRows();
        NavNode[] nodes = new NavNode[selected.length];
        for (int i = 0; i < selected.length; i++)
        {
            // Selected indices are in view order; converting them to model order makes them valid
            // indices into rows even when the table is sorted.
            nodes[i] = rows[table.convertRowIndexToModel(selected[i])];
        }
        return nodes;
    }

    public JTable getTable()
    {
        return table;
    }

    public void refresh()
    {
        // With nothing selected, refresh loads the first definition.
        getTailoredSummaryForSelectedDefinition(Math.max(0, definitionBox.getSelectedIndex()));
    }
}
