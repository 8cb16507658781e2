package com.rennovio.metasys.ui.component.tlm.common;

import com.rennovio.bacnet.BACnetDate;
import com.rennovio.bacnet.BACnetException;
import com.rennovio.bacnet.BACnetTime;
import com.rennovio.bacnet.ObjectIdentifier;
import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.framework.ui.component.tlm.mms.TLMReplyObject;
import com.rennovio.framework.ui.component.tlm.mms.TLMRequestObjectPayload;
import com.rennovio.metasys.ui.component.tlm.data.TLMSample;
import com.rennovio.metasys.ui.component.tlm.data.TLMSampleValue;

/**
 * Builds the trend log request and reads its reply. The reply's layout (MmsCodec): the number of
 * records, then each record's time (milliseconds), kind, event text and its items (count, then
 * each item's name, value text and whether it is a failure).
 */
public final class TLMDataHelper {

    private TLMDataHelper() {
    }

    public static TLMRequestObjectPayload encodeRequestObject(ObjectIdentifier objectID, String reference, BACnetDate fromDate,
            BACnetTime fromTime, BACnetDate toDate, BACnetTime toTime) {
        return new TLMRequestObjectPayload(objectID, reference, fromDate, fromTime, toDate, toTime);
    }

    /**
     * @throws BACnetException when the message has no reply (its type is then the error code) or
     *         cannot be read
     */
    public static TLMReplyObject decodeReplyObject(Message m) throws BACnetException {
        if (m == null || !(m.getTheContents() instanceof byte[])) {
            throw new BACnetException("No trend log reply (error " + (m == null ? "" : String.valueOf(m.getTheHeader().getMsgType())) + ")");
        }
        MmsCodec.In in = new MmsCodec.In((byte[]) m.getTheContents());
        TLMReplyObject reply = new TLMReplyObject();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            TLMSample s = new TLMSample(in.readLong(), in.readInt(), in.readString());
            int items = in.readInt();
            for (int j = 0; j < items; j++) {
                s.getTlmData().getTLMItems().add(new TLMSampleValue(in.readString(), in.readString(), Boolean.TRUE.equals(in.readBoolean())));
            }
            reply.getSamples().add(s);
        }
        return reply;
    }
}
