package com.rennovio.framework.ui.component.type;

import javax.swing.table.TableCellEditor;

/**
 * An editing component that tells its table's cell editor when editing ends.
 */
public interface CellEditorComponent
{
    void setCellEditor(TableCellEditor editor);
}
