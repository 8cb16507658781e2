package com.rennovio.domain.osservices;

import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.tailoredsummary.TSInfo;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;

/**
 * Builds and reads the bodies of data-refresh messages. These are the decoders whose types are
 * all domain objects.
 */
public interface DomainServices {

	/** A body that does not decode gives a TSInfo with error 520. */
	TSInfo decodeTailoredSumResponsePayload(Object data);

	/** A body that does not decode gives a reply with error -1. */
	EquipmentDiscoveryMmsReply decodeEquipmentDiscoveryResponsePayload(Object data);

	/** A body that does not decode gives a reply with error -1. */
	RapidArchiveMmsReply decodeRapidArchiveResponsePayload(Object data);

	/** A body that does not decode gives an empty model (no controllers). */
	CafModel decodeCafModelResponsePayload(Object data);

	/** A body that does not decode gives an empty reply. */
	TrunkUtilitiesMmsReply decodeCafModelReplyPayload(Object data);

	/** @return the header bytes followed by the body bytes */
	byte[] doPackaging(byte[] header, byte[] body);
}
