package com.rennovio.framework.ui.component.tlm.mms;

import com.rennovio.bacnet.BACnetDate;
import com.rennovio.bacnet.BACnetTime;
import com.rennovio.bacnet.ObjectIdentifier;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.domain.osservices.Payload;

/**
 * The request for a trend log multiple's samples: the log object (identifier and reference) and
 * the time span, in the message layout (MmsCodec): object type, instance, reference, then the
 * start and the end as year, month, day, hour, minute, second, hundredths.
 */
public class TLMRequestObjectPayload implements Payload {

	private ObjectIdentifier objectId;
	private String reference;
	private BACnetDate fromDate;
	private BACnetTime fromTime;
	private BACnetDate toDate;
	private BACnetTime toTime;

	public TLMRequestObjectPayload(ObjectIdentifier objectId, String reference, BACnetDate fromDate, BACnetTime fromTime,
			BACnetDate toDate, BACnetTime toTime) {
		this.objectId = objectId;
		this.reference = reference;
		this.fromDate = fromDate;
		this.fromTime = fromTime;
		this.toDate = toDate;
		this.toTime = toTime;
	}

	public String getReference() {
		return reference;
	}

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out();
		out.writeInt(objectId.getObjectType()).writeInt(objectId.getInstance()).writeString(reference);
		write(out, fromDate, fromTime);
		write(out, toDate, toTime);
		return out.toByteArray();
	}

	private static void write(MmsCodec.Out out, BACnetDate d, BACnetTime t) {
		out.writeInt(d.getYear()).writeInt(d.getMonth()).writeInt(d.getDay());
		out.writeInt(t.getHour()).writeInt(t.getMinute()).writeInt(t.getSecond()).writeInt(t.getHundredths());
	}

	/** A request is only sent, never received. */
	public void decode(byte[] data) {
		throw new UnsupportedOperationException("A trend log request is not received by the client");
	}
}
