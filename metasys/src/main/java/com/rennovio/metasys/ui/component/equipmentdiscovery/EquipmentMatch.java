package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.framework.util.similarity.Match;

/**
 * The space an equipment's device (or its supervisory device) was matched to in the spaces tree:
 * the match, whether the name or the description matched, and the text that matched.
 */
class EquipmentMatch
{
    Match match;
    String matchType;
    String matchValue;
}
