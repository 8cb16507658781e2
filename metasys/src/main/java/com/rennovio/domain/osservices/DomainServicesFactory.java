/*
 * Provides the single DomainServices instance, a Decoders object built once when the class loads.
 * Each decode method casts its argument to byte[] and hands it to the matching reply type. The
 * three reply decoders catch BACnetException, log it and return a result carrying an Error instead
 * of throwing. The CafModel and trunk-utilities decoders build an empty object and let it fill
 * itself, and doPackaging joins two arrays.
 */
package com.rennovio.domain.osservices;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.tailoredsummary.TSInfo;
import com.rennovio.domain.tailoredsummary.TailoredSummaryMmsReply;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;

/**
 * Hands out the one DomainServices of the client.
 */
public final class DomainServicesFactory {

	private static final Logger logger = Logger.getLogger(DomainServicesFactory.class);

	private static final DomainServices INSTANCE = new Decoders();

	private DomainServicesFactory() {
	}

	public static DomainServices getDomainServices() {
		return INSTANCE;
	}

	/** The decoders, with the outcomes DomainServicesImpl gives for bodies that do not decode. */
	static final class Decoders implements DomainServices {

		@Override
		public TSInfo decodeTailoredSumResponsePayload(Object data) {
			try {
				// The cast throws ClassCastException for any argument that is not byte[]; only
				// BACnetException is caught below.
				TailoredSummaryMmsReply reply = TailoredSummaryMmsReply.decode((byte[]) data);
				// A null reply passes through as null rather than being converted.
				return reply == null ? null : reply.convertToTSInfo();
			} catch (BACnetException e) {
				logger.error("Exception occurred while decoding Tailored Summary reply: " + e.getMessage());
				TSInfo info = new TSInfo();
				// The failed decode becomes a TSInfo carrying error code 520 and the exception
				// message.
				info.setError(new Error(520, e.getMessage()));
				return info;
			}
		}

		@Override
		public EquipmentDiscoveryMmsReply decodeEquipmentDiscoveryResponsePayload(Object data) {
			try {
				return EquipmentDiscoveryMmsReply.decode((byte[]) data);
			} catch (BACnetException e) {
				logger.error("Exception occurred while decoding Equipment Discovery reply: ", e);
				return new EquipmentDiscoveryMmsReply(new Error(-1, e.getMessage()));
			}
		}

		@Override
		public RapidArchiveMmsReply decodeRapidArchiveResponsePayload(Object data) {
			try {
				return RapidArchiveMmsReply.decode((byte[]) data);
			} catch (BACnetException e) {
				logger.error("Exception occurred while decoding Rapid Archive reply: ", e);
				return new RapidArchiveMmsReply(new Error(-1, e.getMessage()));
			}
		}

		@Override
		public CafModel decodeCafModelResponsePayload(Object data) {
			// No exception is caught here, so whatever model.decode does with a bad body decides
			// the result.
			CafModel model = new CafModel(null, null);
			model.decode((byte[]) data);
			return model;
		}

		@Override
		public TrunkUtilitiesMmsReply decodeCafModelReplyPayload(Object data) {
			TrunkUtilitiesMmsReply reply = new TrunkUtilitiesMmsReply(null, null);
			reply.decode((byte[]) data);
			return reply;
		}

		@Override
		public byte[] doPackaging(byte[] header, byte[] body) {
			// For a 3-byte header and a 5-byte body the result has 8 bytes, the header at 0 to 2
			// and the body at 3 to 7; a null argument throws NullPointerException.
			byte[] all = new byte[header.length + body.length];
			System.arraycopy(header, 0, all, 0, header.length);
			System.arraycopy(body, 0, all, header.length, body.length);
			return all;
		}
	}
}
