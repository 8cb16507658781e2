package com.rennovio.domain.rapidarchive;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * The answer to a RapidArchiveMmsRequest: the integrations of the device with their field
 * controllers, or an error (code other than 0).
 */
public class RapidArchiveMmsReply {

	private Error error;
	private final List<RapidArchiveMmsIntegration> integrations = new ArrayList<RapidArchiveMmsIntegration>();

	public RapidArchiveMmsReply() {
	}

	/** A reply that only carries an error. */
	public RapidArchiveMmsReply(Error error) {
		this.error = error;
	}

	public Error getError() { return error; }
	public void setError(Error error) { this.error = error; }

	/** @return the integrations, changeable */
	public List<RapidArchiveMmsIntegration> getIntegrations() { return integrations; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out();
		out.writeError(error);
		out.writeInt(integrations.size());
		for (RapidArchiveMmsIntegration i : integrations) {
			i.encode(out);
		}
		return out.toByteArray();
	}

	public static RapidArchiveMmsReply decode(byte[] data) throws BACnetException {
		MmsCodec.In in = new MmsCodec.In(data);
		RapidArchiveMmsReply r = new RapidArchiveMmsReply(in.readError());
		int n = in.readInt();
		for (int k = 0; k < n; k++) {
			r.integrations.add(RapidArchiveMmsIntegration.decode(in));
		}
		return r;
	}
}
