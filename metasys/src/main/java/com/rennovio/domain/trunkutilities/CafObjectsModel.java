/*
 * Groups the configuration objects of one controller with its resource and controller references,
 * device instance and bus address, and serializes them through MmsCodec. encode writes the two
 * references, the two ints, then the object count and each CafObject in turn. decode reads them
 * back in that order and hands each object to CafObject.decode. The object list is never null, so
 * encode can count it without a check.
 */
package com.rennovio.domain.trunkutilities;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * The configuration objects of one controller: the reference of its CAF resource, the controller's
 * reference, its device instance and address on the field bus.
 */
public class CafObjectsModel extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;

	private String cafResourceFQR;
	private String cafControllerFQR;
	private int deviceInstance;
	private int deviceAddress;
	private List<CafObject> cafObjects = new ArrayList<CafObject>();

	/** An empty model, filled through the setters (a parameter definition file is read so). */
	public CafObjectsModel() {
	}

	public CafObjectsModel(String cafResourceFQR, String cafControllerFQR, int deviceInstance, int deviceAddress,
			List<CafObject> cafObjects) {
		this.cafResourceFQR = cafResourceFQR;
		this.cafControllerFQR = cafControllerFQR;
		this.deviceInstance = deviceInstance;
		this.deviceAddress = deviceAddress;
		// Makes a defensive copy and turns a null list into an empty one; for example, new
		// CafObjectsModel(r, c, 5, 12, null) encodes a zero count and no objects.
		this.cafObjects = cafObjects == null ? new ArrayList<CafObject>() : new ArrayList<CafObject>(cafObjects);
	}

	void encode(MmsCodec.Out out) {
		// The field order here is the wire layout and must match decode exactly; swapping
		// deviceInstance and deviceAddress would silently exchange them on the reading side, since
		// both are ints.
		out.writeString(cafResourceFQR).writeString(cafControllerFQR).writeInt(deviceInstance).writeInt(deviceAddress);
		out.writeInt(cafObjects.size());
		for (CafObject o : cafObjects) {
			o.encode(out);
		}
	}

	static CafObjectsModel decode(MmsCodec.In in) throws BACnetException {
		String resource = in.readString();
		String controller = in.readString();
		int instance = in.readInt();
		int address = in.readInt();
		int n = in.readInt();
		List<CafObject> objects = new ArrayList<CafObject>(n);
		for (int k = 0; k < n; k++) {
			objects.add(CafObject.decode(in));
		}
		return new CafObjectsModel(resource, controller, instance, address, objects);
	}

	public String getCafResourceFQR() { return cafResourceFQR; }
	public String getCafControllerFQR() { return cafControllerFQR; }
	public int getDeviceInstance() { return deviceInstance; }
	public int getDeviceAddress() { return deviceAddress; }

	/** @return the objects, changeable */
	public List<CafObject> getCafObjects() { return cafObjects; }

	public void setCafResourceFQR(String cafResourceFQR) { this.cafResourceFQR = cafResourceFQR; }
	public void setCafControllerFQR(String cafControllerFQR) { this.cafControllerFQR = cafControllerFQR; }
	public void setDeviceInstance(int deviceInstance) { this.deviceInstance = deviceInstance; }
	public void setDeviceAddress(int deviceAddress) { this.deviceAddress = deviceAddress; }

	public void setCafObjects(List<CafObject> cafObjects) {
		// Stores the caller's list without copying it, unlike the constructor.
		this.cafObjects = cafObjects == null ? new ArrayList<CafObject>() : cafObjects;
	}
}
