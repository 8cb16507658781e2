package com.rennovio.framework.ui.component.type;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;

/**
 * The dialog that changes a list value: its entries in a table (text edited through each entry's
 * data type, which refuses what it does not take), Add (an empty entry of the list's item type, up
 * to the list's limit), Remove (the selected entries). OK keeps the changes; Cancel puts the list
 * back as it was.
 */
public class ListOfModificationPane extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final ListOfInterface listOf;
    private final DataTypeCellEditor cellEditor;
    private final int tableRow;
    private final ValueList before;
    private final EntriesModel entries = new EntriesModel();
    private final JTable table = new JTable(entries);
    private boolean accepted;

    /**
     * @param listOf the list value
     * @param cellEditor the cell editor the list is edited in
     * @param tableRow the row of the list in its table
     */
    public ListOfModificationPane(ListOfInterface listOf, DataTypeCellEditor cellEditor, int tableRow)
    {
        super(JOptionPane.getRootFrame(), LangStringResources.getString("listOf.modify"), true);
        this.listOf = listOf;
        this.cellEditor = cellEditor;
        this.tableRow = tableRow;
        this.before = copy(domainList());
        JButton add = new JButton(LangStringResources.getString("listOf.add"));
        JButton remove = new JButton(LangStringResources.getString("listOf.remove"));
        JButton ok = new JButton(LangStringResources.getString("common.ok"));
        JButton cancel = new JButton(LangStringResources.getString("gov.cancel"));
        add.addActionListener(e -> addEntry());
        remove.addActionListener(e -> removeSelected());
        ok.addActionListener(e -> {
            if (table.isEditing())
            {
                table.getCellEditor().stopCellEditing();
            }
            accepted = true;
            dispose();
        });
        cancel.addActionListener(e -> {
            restore();
            dispose();
        });
        boolean editable = listOf instanceof ListOfDataType && (listOf.isWritable() || listOf.isConfigurable());
        add.setEnabled(editable);
        remove.setEnabled(editable);
        entries.editable = editable;
        entries.reload();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(420, 300);
    }

    public int getTableRow()
    {
        return tableRow;
    }

    public DataTypeCellEditor getCellEditor()
    {
        return cellEditor;
    }

    /** @return true when the user closed the pane with OK */
    public boolean isAccepted()
    {
        return accepted;
    }

    void addEntry()
    {
        Integer limit = listOf.getLimit();
        if (limit != null && listOf.getDataTypes().length >= limit.intValue())
        {
            JOptionPane.showMessageDialog(this, LangStringResources.getString("listOf.full") + " " + limit, getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        ((ListOfDataType) listOf).addElement();
        entries.reload();
    }

    void removeSelected()
    {
        int[] rows = table.getSelectedRows();
        ValueList l = domainList();
        if (rows.length == 0 || l == null)
        {
            return;
        }
        for (int i = rows.length - 1; i >= 0; i--)
        {
            remove(l, rows[i]);
        }
        listOf.setModified(true);
        entries.reload();
    }

    /** Removes entry i of the list (the entries of its one item kind, as the list data type lists them). */
    private static void remove(ValueList l, int i)
    {
        l.setObjref(without(l.getObjref(), i));
        l.setString(without(l.getString(), i));
        l.setStruct(without(l.getStruct(), i));
        l.setEnum(without(l.getEnum(), i));
        l.setAttrref(without(l.getAttrref(), i));
        l.setUnsignedByte(without(l.getUnsignedByte(), i));
        l.setUnsignedShort(without(l.getUnsignedShort(), i));
    }

    private static <T> T[] without(T[] a, int i)
    {
        if (a == null || i < 0 || i >= a.length)
        {
            return a;
        }
        T[] r = java.util.Arrays.copyOf(a, a.length - 1);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }

    private ValueList domainList()
    {
        return listOf instanceof ListOfDataType ? ((ListOfDataType) listOf).getDomainData().getListof() : null;
    }

    /** A copy of the list that shares nothing with it (written out and read back). */
    private static ValueList copy(ValueList l)
    {
        if (l == null)
        {
            return null;
        }
        StringWriter w = new StringWriter();
        try
        {
            BusinessObjectFactory.serializeBusinessObject(l, w);
            return (ValueList) BusinessObjectFactory.createBusinessObject(ValueList.class, new StringReader(w.toString()), true);
        }
        catch (java.io.IOException e)
        {
            return null;
        }
    }

    private void restore()
    {
        if (before == null || !(listOf instanceof ListOfDataType))
        {
            return;
        }
        ListOfDataType l = (ListOfDataType) listOf;
        l.getDomainData().setListof(before);
        try
        {
            l.setDomainObject(l.getDomainData(), l.getPropMap());
        }
        catch (InvalidPropertyException e)
        {
            // the list as it was read before is valid
        }
    }

    /** The entries of the list: text shown and edited through each entry's data type. */
    private class EntriesModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private DataType[] types = new DataType[0];
        private boolean editable;

        void reload()
        {
            types = listOf.getDataTypes();
            fireTableDataChanged();
        }

        public int getRowCount()
        {
            return types.length;
        }

        public int getColumnCount()
        {
            return 1;
        }

        public String getColumnName(int column)
        {
            return LangStringResources.getString("listOf.entries");
        }

        public Object getValueAt(int row, int column)
        {
            return types[row].getData();
        }

        public boolean isCellEditable(int row, int column)
        {
            return editable;
        }

        public void setValueAt(Object value, int row, int column)
        {
            String text = value == null ? "" : value.toString();
            if (text.equals(types[row].getData()))
            {
                return;
            }
            if (types[row].setData(text))
            {
                listOf.setModified(true);
            }
            else
            {
                JOptionPane.showMessageDialog(ListOfModificationPane.this, LangStringResources.getString("listOf.refused") + " " + text,
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            reload();
        }
    }
}
