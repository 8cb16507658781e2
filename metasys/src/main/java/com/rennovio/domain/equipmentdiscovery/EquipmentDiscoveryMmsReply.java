package com.rennovio.domain.equipmentdiscovery;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * The answer to an equipment discovery request: the controllers found, or an error (code other
 * than 0).
 */
public class EquipmentDiscoveryMmsReply {

	private Error error;
	private final List<EquipmentDiscoveryMmsController> controllers = new ArrayList<EquipmentDiscoveryMmsController>();

	public EquipmentDiscoveryMmsReply() {
	}

	/** A reply that only carries an error. */
	public EquipmentDiscoveryMmsReply(Error error) {
		this.error = error;
	}

	public Error getError() { return error; }
	public void setError(Error error) { this.error = error; }

	/** @return the controllers found, changeable */
	public List<EquipmentDiscoveryMmsController> getControllers() { return controllers; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out();
		out.writeError(error);
		out.writeInt(controllers.size());
		for (EquipmentDiscoveryMmsController c : controllers) {
			c.encode(out);
		}
		return out.toByteArray();
	}

	public static EquipmentDiscoveryMmsReply decode(byte[] data) throws BACnetException {
		MmsCodec.In in = new MmsCodec.In(data);
		EquipmentDiscoveryMmsReply r = new EquipmentDiscoveryMmsReply(in.readError());
		int n = in.readInt();
		for (int k = 0; k < n; k++) {
			r.controllers.add(EquipmentDiscoveryMmsController.decode(in));
		}
		return r;
	}
}
