/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.converter.ConverterContext;

/** A table model whose columns can be header, regular or footer columns of several tables. */
public interface MultiTableModel extends TableModel
{
    int HEADER_COLUMN = 1;
    int REGULAR_COLUMN = 0;
    int FOOTER_COLUMN = 2;

    int getColumnType(int columnIndex);

    int getTableIndex(int columnIndex);

    Class<?> getCellClassAt(int rowIndex, int columnIndex);

    ConverterContext getConverterContextAt(int rowIndex, int columnIndex);

    EditorContext getEditorContextAt(int rowIndex, int columnIndex);
}
