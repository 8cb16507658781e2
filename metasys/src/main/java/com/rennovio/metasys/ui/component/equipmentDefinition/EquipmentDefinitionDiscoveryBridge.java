package com.rennovio.metasys.ui.component.equipmentDefinition;

import java.util.List;

import com.rennovio.domain.core.ObjRef;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryModel;
import com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryWizard;

/**
 * Goes from an equipment definition whose points were taken from existing objects to equipment
 * discovery: the discovery wizard opens on the definition with one new equipment whose attributes
 * are those objects (in the definition's point order), found below the item that holds them.
 */
public class EquipmentDefinitionDiscoveryBridge
{
    /** Class id of an equipment definition. */
    static final int EQUIPMENT_DEFINITION_CLASS_ID = 807;

    private final List<ObjRef> pointFqrs;
    private final String definitionReference;
    private final DisplayFrame displayFrame;

    /**
     * @param pointFqrs the objects the definition's points came from, one per point (empty: none)
     * @param definitionReference the equipment definition
     * @param displayFrame where the wizard opens
     */
    public EquipmentDefinitionDiscoveryBridge(List<ObjRef> pointFqrs, String definitionReference, DisplayFrame displayFrame)
    {
        this.pointFqrs = pointFqrs;
        this.definitionReference = definitionReference;
        this.displayFrame = displayFrame;
    }

    /** Opens the discovery wizard in the display frame's default panel. */
    public void openDiscovery()
    {
        if (displayFrame == null)
        {
            return;
        }
        DisplayPanel panel = displayFrame.getCurrentLayout().getDefaultDisplayPanel();
        if (panel == null)
        {
            return;
        }
        EquipmentDiscoveryWizard wizard = MetasysComponentFactory.instance().createEquipmentDiscoveryWizard();
        DefaultNavNodeModel definition = new DefaultNavNodeModel(definitionReference);
        definition.setClassId(Integer.valueOf(EQUIPMENT_DEFINITION_CLASS_ID));
        definition.setLabel(lastSegment(definitionReference));
        wizard.setEquipmentDefinition(definition);
        String holder = holderOf(pointFqrs);
        if (holder != null)
        {
            DefaultNavNodeModel location = new DefaultNavNodeModel(holder);
            location.setLabel(lastSegment(holder));
            wizard.addEquipment(location, EquipmentDiscoveryModel.State.NEW, lastSegment(holder), "", "", null, null, pointFqrs);
        }
        panel.addViewer(wizard.getTitle(), wizard);
        panel.revalidate();
        panel.repaint();
    }

    /** @return the item holding the first of the objects (its reference up to the last '.'), or null */
    static String holderOf(List<ObjRef> fqrs)
    {
        if (fqrs == null)
        {
            return null;
        }
        for (ObjRef r : fqrs)
        {
            String ref = r == null ? null : r.getObjRef();
            if (ref != null && ref.lastIndexOf('.') > 0)
            {
                return ref.substring(0, ref.lastIndexOf('.'));
            }
        }
        return null;
    }

    private static String lastSegment(String reference)
    {
        if (reference == null)
        {
            return "";
        }
        int i = Math.max(reference.lastIndexOf('.'), reference.lastIndexOf('/'));
        return reference.substring(i + 1);
    }
}
