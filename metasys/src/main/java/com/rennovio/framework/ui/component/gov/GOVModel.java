package com.rennovio.framework.ui.component.gov;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.rennovio.framework.type.DataType;

/**
 * The model of a generic object view: one row per attribute of the object, its label and its value.
 * Values can be edited in edit mode when the attribute is writable (in config mode: configurable).
 */
public class GOVModel extends AbstractTableModel
{
    public static final int LABEL_COLUMN = 0;
    public static final int VALUE_COLUMN = 1;

    /** One attribute shown. */
    public static class Row
    {
        final int propertyId;
        final String label;
        final DataType value;

        public Row(int propertyId, String label, DataType value)
        {
            this.propertyId = propertyId;
            this.label = label;
            this.value = value;
        }

        public int getPropertyId() { return propertyId; }
        public String getLabel() { return label; }
        public DataType getValue() { return value; }
    }

    protected final List<Row> rows = new ArrayList<Row>();
    private boolean editMode;
    private boolean configMode;

    public boolean isEditMode() { return editMode; }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        fireTableDataChanged();
    }

    public boolean isConfigMode() { return configMode; }

    public void setConfigMode(boolean configMode)
    {
        this.configMode = configMode;
        fireTableDataChanged();
    }

    public void addRow(Row row)
    {
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void clear()
    {
        rows.clear();
        fireTableDataChanged();
    }

    public Row getRow(int row) { return rows.get(row); }
    public List<Row> getRows() { return rows; }

    /** @return the rows whose value was changed since the model was filled */
    public List<Row> getModifiedRows()
    {
        List<Row> l = new ArrayList<Row>();
        for (Row r : rows)
        {
            if (r.value != null && r.value.isModified())
            {
                l.add(r);
            }
        }
        return l;
    }

    /** @return the row of an attribute, or -1 */
    public int findRow(int propertyId)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.get(i).propertyId == propertyId)
            {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return 2; }

    public String getColumnName(int column)
    {
        return column == LABEL_COLUMN ? "Attribute" : "Value";
    }

    public Object getValueAt(int row, int column)
    {
        Row r = rows.get(row);
        return column == LABEL_COLUMN ? r.label : r.value;
    }

    public boolean isCellEditable(int row, int column)
    {
        if (column != VALUE_COLUMN || !editMode)
        {
            return false;
        }
        DataType v = rows.get(row).value;
        return v != null && (configMode ? v.isConfigurable() || v.isWritable() : v.isWritable());
    }

    /**
     * Sets a value from its text; a value the data type refuses is left as it was.
     */
    public void setValueAt(Object value, int row, int column)
    {
        DataType v = rows.get(row).value;
        if (column != VALUE_COLUMN || v == null || value == null)
        {
            return;
        }
        if (value instanceof DataType)
        {
            fireTableCellUpdated(row, column);
            return;
        }
        String old = v.getData();
        if (v.setData(String.valueOf(value)))
        {
            if (old == null || !old.equals(v.getData()))
            {
                v.setModified(true);
            }
        }
        fireTableCellUpdated(row, column);
    }
}
