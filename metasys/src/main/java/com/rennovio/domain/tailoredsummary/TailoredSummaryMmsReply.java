package com.rennovio.domain.tailoredsummary;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * The data-refresh answer to a tailored summary request; it carries the outcome (an error with a
 * code other than 0 when the summary could not be made).
 */
public class TailoredSummaryMmsReply {

	private Error error;

	public TailoredSummaryMmsReply() {
	}

	public TailoredSummaryMmsReply(Error error) {
		this.error = error;
	}

	public Error getError() {
		return error;
	}

	public byte[] encode() {
		return new MmsCodec.Out().writeError(error).toByteArray();
	}

	public static TailoredSummaryMmsReply decode(byte[] data) throws BACnetException {
		return new TailoredSummaryMmsReply(new MmsCodec.In(data).readError());
	}

	/** @return the summary as the tailored summary view takes it */
	public TSInfo convertToTSInfo() {
		TSInfo info = new TSInfo();
		info.setError(error);
		return info;
	}
}
