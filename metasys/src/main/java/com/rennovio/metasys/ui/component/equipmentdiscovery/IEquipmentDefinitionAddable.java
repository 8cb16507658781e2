package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * A view that takes an equipment definition dropped on it.
 */
public interface IEquipmentDefinitionAddable
{
    void setEquipmentDefinition(NavNode equipmentDefinition);
}
