/*
 * Holds an archive name, an equipment definition reference, search locations and attribute ids,
 * and converts them to and from bytes with MmsCodec. encode writes the two strings, then a count
 * and each location as text, then a count and each id. decode reads that sequence back and parses
 * each location with FullyQualifiedReference.parse.
 */
package com.rennovio.domain.equipmentdiscovery;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;

/**
 * Asks for the controllers below the given search locations (fully qualified references) that
 * match an equipment definition, with the attributes to map.
 */
public class EquipmentDiscoveryMmsRequest {

	private String archiveName;
	private String equipmentDefinitionFQR;
	private final List<FullyQualifiedReference> searchLocations = new ArrayList<FullyQualifiedReference>();
	private final List<Integer> attributeIds = new ArrayList<Integer>();

	public EquipmentDiscoveryMmsRequest() {
	}

	public EquipmentDiscoveryMmsRequest(String archiveName, String equipmentDefinitionFQR,
			List<FullyQualifiedReference> searchLocations, List<Integer> attributeIds) {
		this.archiveName = archiveName;
		this.equipmentDefinitionFQR = equipmentDefinitionFQR;
		// Copies the given lists into the final fields, so later changes to the caller's lists
		// don't affect this request; a null list leaves the field empty.
		if (searchLocations != null) {
			this.searchLocations.addAll(searchLocations);
		}
		if (attributeIds != null) {
			this.attributeIds.addAll(attributeIds);
		}
	}

	public String getArchiveName() { return archiveName; }
	public String getEquipmentDefinitionFQR() { return equipmentDefinitionFQR; }
	public List<FullyQualifiedReference> getSearchLocations() { return searchLocations; }
	public List<Integer> getAttributeIds() { return attributeIds; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out().writeString(archiveName).writeString(equipmentDefinitionFQR);
		out.writeInt(searchLocations.size());
		for (FullyQualifiedReference f : searchLocations) {
			// Locations are sent as their toString text, so decode relies on parse accepting that
			// same text.
			out.writeString(f.toString());
		}
		out.writeInt(attributeIds.size());
		for (Integer id : attributeIds) {
			// Uses writeInteger for the boxed id, which readInteger matches in decode.
			out.writeInteger(id);
		}
		return out.toByteArray();
	}

	public static EquipmentDiscoveryMmsRequest decode(byte[] data) throws BACnetException, FullyQualifiedReferenceFormatException {
		MmsCodec.In in = new MmsCodec.In(data);
		EquipmentDiscoveryMmsRequest r = new EquipmentDiscoveryMmsRequest();
		r.archiveName = in.readString();
		r.equipmentDefinitionFQR = in.readString();
		int n = in.readInt();
		for (int k = 0; k < n; k++) {
			// A location text that does not parse stops decoding with
			// FullyQualifiedReferenceFormatException.
			r.searchLocations.add(FullyQualifiedReference.parse(in.readString()));
		}
		n = in.readInt();
		for (int k = 0; k < n; k++) {
			r.attributeIds.add(in.readInteger());
		}
		return r;
	}
}
