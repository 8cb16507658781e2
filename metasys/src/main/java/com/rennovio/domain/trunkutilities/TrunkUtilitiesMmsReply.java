package com.rennovio.domain.trunkutilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * The answer to a CAF write: the reference of the CAF written (empty when nothing was written),
 * the parameters that could not be written, and an error for the whole request.
 */
public class TrunkUtilitiesMmsReply {

	private static final Logger logger = Logger.getLogger(TrunkUtilitiesMmsReply.class);

	private String cafFqr;
	private List<CafProperty> cafWriteErrors;
	private Error error;

	public TrunkUtilitiesMmsReply(String cafFqr, List<CafProperty> cafWriteErrors) {
		this.cafFqr = cafFqr;
		this.cafWriteErrors = cafWriteErrors == null ? null : new ArrayList<CafProperty>(cafWriteErrors);
	}

	public String getCafFqr() { return cafFqr; }
	public List<CafProperty> getCafWriteErrors() { return cafWriteErrors; }
	public Error getError() { return error; }
	public void setError(Error error) { this.error = error; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out().writeString(cafFqr).writeError(error);
		List<CafProperty> errors = cafWriteErrors == null ? new ArrayList<CafProperty>() : cafWriteErrors;
		out.writeInt(errors.size());
		for (CafProperty p : errors) {
			p.encode(out);
		}
		return out.toByteArray();
	}

	/**
	 * Replaces this reply's content by the one in the bytes; bytes that do not decode are logged
	 * and leave the reply as it was.
	 */
	public void decode(byte[] data) {
		try {
			MmsCodec.In in = new MmsCodec.In(data);
			String fqr = in.readString();
			Error e = in.readError();
			int n = in.readInt();
			List<CafProperty> errors = new ArrayList<CafProperty>(n);
			for (int k = 0; k < n; k++) {
				errors.add(CafProperty.decode(in));
			}
			cafFqr = fqr;
			error = e;
			cafWriteErrors = errors;
		} catch (BACnetException ex) {
			logger.error("Failed to decode a trunk utilities reply", ex);
		}
	}
}
