package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;

/**
 * Takes the replies of the equipment discovery requests.
 */
public interface EquipmentDiscoveryReplyListener
{
    void updateData(int requestId, EquipmentDiscoveryMmsReply reply);
}
