/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.table.AbstractTableModel;

import com.jidesoft.converter.ConverterContext;

/** A multi-table model whose columns are all regular columns of one table. */
public abstract class AbstractMultiTableModel extends AbstractTableModel implements MultiTableModel
{
    public int getColumnType(int columnIndex) { return REGULAR_COLUMN; }
    public int getTableIndex(int columnIndex) { return 0; }
    public Class<?> getCellClassAt(int rowIndex, int columnIndex) { return getColumnClass(columnIndex); }
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) { return null; }
    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) { return null; }
}
