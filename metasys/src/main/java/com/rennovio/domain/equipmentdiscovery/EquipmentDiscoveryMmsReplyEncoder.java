/*
 * Adapts an EquipmentDiscoveryMmsReply to the Payload interface, producing bytes through the
 * reply's own encode and rebuilding a reply from bytes through its static decode. Both directions
 * share one reply field: decode replaces it, and encode reads whichever reply is held.
 */
package com.rennovio.domain.equipmentdiscovery;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.Payload;

import org.apache.log4j.Logger;

public class EquipmentDiscoveryMmsReplyEncoder implements Payload {
	private static final Logger logger = Logger.getLogger(EquipmentDiscoveryMmsReplyEncoder.class);

	private EquipmentDiscoveryMmsReply reply;

	public EquipmentDiscoveryMmsReplyEncoder(EquipmentDiscoveryMmsReply equipmentDiscoveryMmsReply)
			throws IllegalArgumentException {

		if (equipmentDiscoveryMmsReply == null) {
			throw new IllegalArgumentException("Ivalid data in UserDictionaryMsgEncoder.");
		}

		reply = equipmentDiscoveryMmsReply;
	}

	public EquipmentDiscoveryMmsReplyEncoder() {
		reply = null;
	}

	public EquipmentDiscoveryMmsReply getEquipmentDiscoveryMmsReply() {
		return reply;
	}

	@Override
	public void decode(byte[] bytes) {
		try {
			reply = EquipmentDiscoveryMmsReply.decode(bytes);
		} catch (BACnetException bae) {
			logger.error("Failed to decode EquipmentDiscoveryMmsReply", bae);
			// After a failed decode the reply is cleared, so the getter returns null rather than
			// the earlier reply.
			reply = null;
		}
	}

	@Override
	public byte[] encode() {
		return reply.encode();
	}

}
