package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director for the view of an equipment definition.
 */
public class EquipmentDefinitionEditorGetViewEvent extends EventObject
{
    public EquipmentDefinitionEditorGetViewEvent(Object source)
    {
        super(source);
    }
}
