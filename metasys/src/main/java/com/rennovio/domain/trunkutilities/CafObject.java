/*
 * Holds one configuration object of a controller and writes it to or reads it from an MmsCodec
 * stream. encode writes the name, the identifier and the description, then a count followed by
 * each CafProperty. decode reads the same fields in the same order and rebuilds the object through
 * the full constructor. The property list is never null, because both the constructor and the
 * setter turn null into an empty list.
 */
package com.rennovio.domain.trunkutilities;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * One object of a controller's configuration (CAF): its name, BACnet object identifier,
 * description and parameters.
 */
public class CafObject extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;

	private String objectName;
	private BACoid bacoid;
	private List<CafProperty> cafProperties = new ArrayList<CafProperty>();
	private String description;

	/** An empty object, filled through the setters (a parameter definition file is read so). */
	public CafObject() {
	}

	public CafObject(String objectName, BACoid bacoid, List<CafProperty> cafProperties, String description) {
		this.objectName = objectName;
		this.bacoid = bacoid;
		// Copies the list so the caller's list and this object stay separate; null becomes empty
		// so encode can always take its size.
		this.cafProperties = cafProperties == null ? new ArrayList<CafProperty>() : new ArrayList<CafProperty>(cafProperties);
		this.description = description;
	}

	void encode(MmsCodec.Out out) {
		out.writeString(objectName).writeBACoid(bacoid).writeString(description);
		out.writeInt(cafProperties.size());
		for (CafProperty p : cafProperties) {
			p.encode(out);
		}
	}

	static CafObject decode(MmsCodec.In in) throws BACnetException {
		String name = in.readString();
		BACoid b = in.readBACoid();
		String description = in.readString();
		// The count read here decides how many properties follow; it must come right after the
		// description, as encode writes it.
		int n = in.readInt();
		List<CafProperty> props = new ArrayList<CafProperty>(n);
		for (int k = 0; k < n; k++) {
			props.add(CafProperty.decode(in));
		}
		return new CafObject(name, b, props, description);
	}

	public String getObjectName() { return objectName; }
	public BACoid getBacoid() { return bacoid; }

	/** @return the parameters, changeable */
	public List<CafProperty> getCafProperties() { return cafProperties; }
	public String getDescription() { return description; }

	public void setObjectName(String objectName) { this.objectName = objectName; }
	public void setBacoid(BACoid bacoid) { this.bacoid = bacoid; }
	public void setDescription(String description) { this.description = description; }

	public void setCafProperties(List<CafProperty> cafProperties) {
		// Unlike the constructor, this keeps the given list itself, so later changes by the caller
		// show up here.
		this.cafProperties = cafProperties == null ? new ArrayList<CafProperty>() : cafProperties;
	}
}
