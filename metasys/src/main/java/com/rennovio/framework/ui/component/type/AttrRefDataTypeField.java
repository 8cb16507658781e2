package com.rennovio.framework.ui.component.type;

import javax.swing.table.TableCellEditor;

/**
 * Edits an attribute reference (an object reference with the attribute it names) in a table: the
 * item is picked as in ObjRefDataTypeField. The table cell editor that is editing one is kept in
 * dtCellEditor (cleared by an editor that edits anything else), so a pick can stop that edit.
 */
public class AttrRefDataTypeField extends ObjRefDataTypeField
{
    private static final long serialVersionUID = 1L;

    /** The cell editor now editing an attribute reference, or null. */
    public static TableCellEditor dtCellEditor;

    @Override
    public void setObjRef(com.rennovio.framework.ui.component.tree.NavNode node)
    {
        super.setObjRef(node);
        TableCellEditor editor = dtCellEditor;
        if (editor != null)
        {
            editor.stopCellEditing();
        }
    }
}
