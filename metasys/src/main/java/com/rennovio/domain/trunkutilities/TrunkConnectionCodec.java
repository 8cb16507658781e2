/*
 * Writes a TrunkUtilityConnection into an MmsCodec stream and reads it back, with a presence flag
 * first so a null connection takes only one boolean. The field order in encode and decode must
 * stay the same.
 */
package com.rennovio.domain.trunkutilities;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.metasys.ui.component.rapidarchive.TrunkUtilityConnection;

/** Writes and reads the trunk connection an online CAF request goes through. */
final class TrunkConnectionCodec {

	private TrunkConnectionCodec() {
	}

	static void encode(MmsCodec.Out out, TrunkUtilityConnection c) {
		out.writeBoolean(Boolean.valueOf(c != null));
		if (c == null) {
			return;
		}
		// The connection type is sent by its enum name; decode turns an unknown name into a
		// BACnetException instead of an IllegalArgumentException.
		out.writeString(c.getType() == null ? null : c.getType().name()).writeInt(c.getTrunkNumber())
				.writeString(c.getHostName()).writeString(c.getUsername()).writeString(c.getPassword())
				.writeString(c.getIpAddress()).writeInt(c.getUdpPort()).writeInt(c.getNetworkNumber());
	}

	static TrunkUtilityConnection decode(MmsCodec.In in) throws BACnetException {
		// A false flag and a null flag both mean there is no connection, and nothing more is read.
		if (!Boolean.TRUE.equals(in.readBoolean())) {
			return null;
		}
		String type = in.readString();
		TrunkUtilityConnection.ConnectionType.ConnectionTypeEnum t;
		try {
			t = type == null ? null : TrunkUtilityConnection.ConnectionType.ConnectionTypeEnum.valueOf(type);
		} catch (IllegalArgumentException e) {
			throw new BACnetException("Unknown connection type " + type, e);
		}
		return new TrunkUtilityConnection(t, in.readInt(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readInt(), in.readInt());
	}
}
