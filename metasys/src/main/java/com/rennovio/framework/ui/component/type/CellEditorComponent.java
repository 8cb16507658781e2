package com.rennovio.framework.ui.component.type;

import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;

/**
 * An editing component that tells its table's cell editor when editing ends.
 */
public interface CellEditorComponent
{
    void setCellEditor(DataTypeCellEditor editor);
}
