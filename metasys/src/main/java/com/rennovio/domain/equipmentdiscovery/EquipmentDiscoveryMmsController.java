/*
 * Holds a discovered controller's reference, user name, description and attribute list, and
 * serializes them with MmsCodec. encode writes the three strings, then an attribute count, then
 * each attribute in list order. decode reads the same sequence and rebuilds the list, so the two
 * methods must change together.
 */
package com.rennovio.domain.equipmentdiscovery;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * A controller found by equipment discovery: its reference, name, description and the attributes
 * mapped to its points.
 */
public class EquipmentDiscoveryMmsController {

	private String controllerFQR;
	private String controllerUserName;
	private String controllerDescription;
	/**
	 * The list is final and never replaced; callers fill it through getAttributes, and decode adds
	 * to it directly.
	 */
	private final List<EquipmentDiscoveryMmsAttributeRef> attributes = new ArrayList<EquipmentDiscoveryMmsAttributeRef>();

	public EquipmentDiscoveryMmsController() {
	}

	public EquipmentDiscoveryMmsController(String controllerFQR, String controllerUserName, String controllerDescription) {
		this.controllerFQR = controllerFQR;
		this.controllerUserName = controllerUserName;
		this.controllerDescription = controllerDescription;
	}

	void encode(MmsCodec.Out out) {
		out.writeString(controllerFQR).writeString(controllerUserName).writeString(controllerDescription);
		// The count tells decode how many attribute records follow; an empty list writes 0 and
		// nothing after it.
		out.writeInt(attributes.size());
		for (EquipmentDiscoveryMmsAttributeRef a : attributes) {
			a.encode(out);
		}
	}

	static EquipmentDiscoveryMmsController decode(MmsCodec.In in) throws BACnetException {
		EquipmentDiscoveryMmsController c = new EquipmentDiscoveryMmsController(in.readString(), in.readString(), in.readString());
		int n = in.readInt();
		// Reads exactly n records; for example, n = 2 consumes two attribute blocks and leaves the
		// input at whatever follows this controller.
		for (int k = 0; k < n; k++) {
			c.attributes.add(EquipmentDiscoveryMmsAttributeRef.decode(in));
		}
		return c;
	}

	public String getControllerFQR() { return controllerFQR; }
	public void setControllerFQR(String controllerFQR) { this.controllerFQR = controllerFQR; }
	public String getControllerUserName() { return controllerUserName; }
	public void setControllerUserName(String controllerUserName) { this.controllerUserName = controllerUserName; }
	public String getControllerDescription() { return controllerDescription; }
	public void setControllerDescription(String controllerDescription) { this.controllerDescription = controllerDescription; }

	/** @return the mapped attributes, changeable */
	public List<EquipmentDiscoveryMmsAttributeRef> getAttributes() { return attributes; }
}
