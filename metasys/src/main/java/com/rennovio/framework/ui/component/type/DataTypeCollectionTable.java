package com.rennovio.framework.ui.component.type;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;

/**
 * Shows the entries of a list value, one per row (read only: the list is changed in its
 * modification pane). It is in edit mode when the cell editor it works for is.
 */
public class DataTypeCollectionTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private final boolean showHeader;
    private DataType[] entries = new DataType[0];
    private DataTypeCellEditor cellEditor;

    /** @param showHeader whether the column's name shows above the entries */
    public DataTypeCollectionTable(boolean showHeader)
    {
        this.showHeader = showHeader;
        setModel(new AbstractTableModel()
        {
            private static final long serialVersionUID = 1L;

            public int getRowCount()
            {
                return entries.length;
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
                return entries[row] == null ? "" : entries[row].getData();
            }
        });
        if (!showHeader)
        {
            setTableHeader(null);
        }
        setRowSelectionAllowed(false);
    }

    public boolean isShowHeader()
    {
        return showHeader;
    }

    /** Shows the entries of the list (nothing when the value is no list). */
    public void setDataType(DataType dt, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        entries = dt instanceof ListOfInterface ? ((ListOfInterface) dt).getDataTypes() : new DataType[0];
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    public void setCellEditor(DataTypeCellEditor editor)
    {
        this.cellEditor = editor;
    }

    /** @return true when the list's cell is being edited in edit mode */
    public boolean isEditMode()
    {
        return cellEditor != null && cellEditor.isEditMode();
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
