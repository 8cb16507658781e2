/*
 * Adapts an EquipmentDiscoveryMmsRequest to the Payload interface in the same way: the held
 * request is written out through its own encode and replaced by decoding incoming bytes.
 */
package com.rennovio.domain.equipmentdiscovery;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.Payload;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;

import org.apache.log4j.Logger;

public class EquipmentDiscoveryMmsRequestEncoder implements Payload {

	private static final Logger logger = Logger.getLogger(EquipmentDiscoveryMmsRequestEncoder.class);

	private EquipmentDiscoveryMmsRequest request;

	public EquipmentDiscoveryMmsRequestEncoder(EquipmentDiscoveryMmsRequest equipmentDiscoveryMmsRequest)
			throws IllegalArgumentException {

		if (equipmentDiscoveryMmsRequest == null) {
			throw new IllegalArgumentException("Ivalid data in EquipmentDiscoveryMmsRequestEncoder.");
		}

		request = equipmentDiscoveryMmsRequest;
	}

	/**
	 * An encoder built this way holds no request until decode succeeds, so the getter returns null
	 * and encode has nothing to write.
	 */
	public EquipmentDiscoveryMmsRequestEncoder() {
		request = null;
	}

	public EquipmentDiscoveryMmsRequest getEquipmentDiscoveryMmsRequest() {
		return request;
	}

	@Override
	public void decode(byte[] bytes) {
		try {
			request = EquipmentDiscoveryMmsRequest.decode(bytes);
		} catch (BACnetException | FullyQualifiedReferenceFormatException bfe) {
			logger.error("Failed to decode EquipmentDiscoveryMmsRequest", bfe);
			request = null;
		}
	}

	@Override
	public byte[] encode() {
		return request.encode();
	}
}
