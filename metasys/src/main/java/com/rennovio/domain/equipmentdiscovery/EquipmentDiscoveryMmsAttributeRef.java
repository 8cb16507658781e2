/*
 * Holds one attribute id with its mapped point reference, user name and error, and writes or reads
 * them through MmsCodec as a fixed sequence of fields. The controller class calls encode and
 * decode for each of its attributes, so both methods must keep the same field order.
 */
package com.rennovio.domain.equipmentdiscovery;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * One attribute of a discovered controller: the attribute id, the point it maps to (reference and
 * name) or the error that kept it from mapping.
 */
public class EquipmentDiscoveryMmsAttributeRef {

	private int attributeId;
	private String mappedPointFQR;
	private String userName;
	private Error attributeError;

	public EquipmentDiscoveryMmsAttributeRef() {
	}

	public EquipmentDiscoveryMmsAttributeRef(int attributeId, String mappedPointFQR, String userName, Error attributeError) {
		this.attributeId = attributeId;
		this.mappedPointFQR = mappedPointFQR;
		this.userName = userName;
		this.attributeError = attributeError;
	}

	void encode(MmsCodec.Out out) {
		// Writes int, string, string, error in that order; decode reads the same order, so any
		// change must be made in both methods.
		out.writeInt(attributeId).writeString(mappedPointFQR).writeString(userName).writeError(attributeError);
	}

	static EquipmentDiscoveryMmsAttributeRef decode(MmsCodec.In in) throws BACnetException {
		// Java evaluates arguments from left to right, so the reads happen in the written order;
		// failures in MmsCodec reads propagate as BACnetException.
		return new EquipmentDiscoveryMmsAttributeRef(in.readInt(), in.readString(), in.readString(), in.readError());
	}

	public int getAttributeId() { return attributeId; }
	public void setAttributeId(int attributeId) { this.attributeId = attributeId; }
	public String getMappedPointFQR() { return mappedPointFQR; }
	public void setMappedPointFQR(String mappedPointFQR) { this.mappedPointFQR = mappedPointFQR; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public Error getAttributeError() { return attributeError; }
	public void setAttributeError(Error attributeError) { this.attributeError = attributeError; }
}
