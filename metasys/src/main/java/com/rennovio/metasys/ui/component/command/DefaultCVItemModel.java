package com.rennovio.metasys.ui.component.command;

import javax.swing.table.DefaultTableModel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;

/**
 * The table of a command's items as the command view edits them: one row per parameter, its
 * label and its value (a data type). Tables that show values render enumerations in it at a fixed
 * width.
 */
public class DefaultCVItemModel extends DefaultTableModel
{
    private static final long serialVersionUID = 1L;

    public DefaultCVItemModel()
    {
        super(new Object[] {LangStringResources.getString("Wizard.Name"), LangStringResources.getString("report.column.value")}, 0);
    }

    public void addItem(String label, DataType value)
    {
        addRow(new Object[] {label, value});
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 1 && getValueAt(row, column) instanceof DataType && ((DataType) getValueAt(row, column)).isWritable();
    }
}
