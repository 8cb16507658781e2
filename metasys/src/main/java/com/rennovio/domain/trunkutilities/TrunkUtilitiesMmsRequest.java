/*
 * Carries a read request for CAF parameters and converts it to and from bytes. encode writes the
 * archive name and the optional connection, then the CafObject list and the controller list, each
 * preceded by its count. decode reads the same sequence and hands the results to the constructor.
 * Both lists are copied on construction and never null, though the getters expose those copies
 * themselves.
 */
package com.rennovio.domain.trunkutilities;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.metasys.ui.component.rapidarchive.TrunkUtilityConnection;

/**
 * Reads CAF parameters of controllers: the objects and parameters wanted and the controllers to
 * read them from, in an archive (by name) or online through a trunk connection.
 */
public class TrunkUtilitiesMmsRequest {

	private final String archive;
	private final TrunkUtilityConnection connection;
	private final List<CafObject> cafObjects;
	private final List<ControllerObject> controllers;

	public TrunkUtilitiesMmsRequest(String archive, TrunkUtilityConnection connection, List<CafObject> cafObjects,
			List<ControllerObject> controllers) {
		this.archive = archive;
		this.connection = connection;
		// Null lists become empty so encode can write a zero count; for example, a request with no
		// controllers encodes its controller count as 0.
		this.cafObjects = cafObjects == null ? new ArrayList<CafObject>() : new ArrayList<CafObject>(cafObjects);
		this.controllers = controllers == null ? new ArrayList<ControllerObject>()
				: new ArrayList<ControllerObject>(controllers);
	}

	public String getArchive() { return archive; }
	public TrunkUtilityConnection getConnection() { return connection; }
	public List<CafObject> getCafObjects() { return cafObjects; }
	public List<ControllerObject> getControllers() { return controllers; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out().writeString(archive);
		TrunkConnectionCodec.encode(out, connection);
		out.writeInt(cafObjects.size());
		for (CafObject o : cafObjects) {
			o.encode(out);
		}
		out.writeInt(controllers.size());
		for (ControllerObject c : controllers) {
			// Each controller is written inline as its reference, instance number and MS/TP
			// number, since ControllerObject has no encoder of its own.
			out.writeString(c.reference).writeInt(c.InstanceNumber).writeInt(c.MSTPInstanceNumber);
		}
		return out.toByteArray();
	}

	public static TrunkUtilitiesMmsRequest decode(byte[] data) throws BACnetException {
		MmsCodec.In in = new MmsCodec.In(data);
		String archive = in.readString();
		TrunkUtilityConnection connection = TrunkConnectionCodec.decode(in);
		int n = in.readInt();
		List<CafObject> objects = new ArrayList<CafObject>(n);
		for (int k = 0; k < n; k++) {
			objects.add(CafObject.decode(in));
		}
		// The counter is reused for the controller section, which starts right after the last
		// CafObject.
		n = in.readInt();
		List<ControllerObject> controllers = new ArrayList<ControllerObject>(n);
		for (int k = 0; k < n; k++) {
			ControllerObject c = new ControllerObject();
			c.reference = in.readString();
			c.InstanceNumber = in.readInt();
			c.MSTPInstanceNumber = in.readInt();
			controllers.add(c);
		}
		return new TrunkUtilitiesMmsRequest(archive, connection, objects, controllers);
	}
}
