/*
 * Pairs a PayloadHeader with a payload that the constructor stores in encoded form, and converts
 * it to and from a BACnet byte stream. Equality and hashing compare byte-array payloads by
 * content. Encoder reads the header fields in a fixed order, followed by exactly the stated number
 * of raw payload bytes. encodeInternal writes the same fields in the same order, so the two
 * methods must be changed together.
 */
package com.rennovio.domain.osservices;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.bacnet.BACnetException;
import com.rennovio.bacnet.BACnetReader;
import com.rennovio.bacnet.BACnetWriter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * A message made of a payload header and its encoded payload.
 */
public class Message {
	
	private static Logger log = Logger.getLogger(Message.class);
	
	private final PayloadHeader header;
	/**
	 * This holds the encoded form when a Payload is passed in, and otherwise the object as given.
	 * The Encoder treats a non-null value as byte[].
	 */
	private final Object payload;
	
	public Message(PayloadHeader header, Object payload) {
		this.header = header;
		// Encoding happens once, here, so getTheContents returns the encoded form and never the
		// original Payload object.
		this.payload = payload instanceof Payload ? ((Payload) payload).encode() : payload; 
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Message other = (Message) obj;
		if (header == null) {
			if (other.header != null) {
				return false;
			}
		} else if (!header.equals(other.header)) {
			return false;
		}
		if (payload == null) {
			if (other.payload != null) {
				return false;
			}
		} else if (payload instanceof byte[] && other.payload instanceof byte[]) {
			return Arrays.equals((byte[]) payload, (byte[]) other.payload);
		} else if (!payload.equals(other.payload)) {
			return false;
		}
		return true;
	}
	
	public Object getTheContents() {
		return this.payload;
	}

	public PayloadHeader getTheHeader() {
		return this.header;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((header == null) ? 0 : header.hashCode());
		// Arrays.hashCode keeps the hash consistent with the content comparison in equals.
		result = prime * result + ((payload == null) ? 0
				: (payload instanceof byte[] ? Arrays.hashCode((byte[]) payload) : payload.hashCode()));
		return result;
	}

	public static class Encoder extends BACnetEncoder<Message> {
	
		public final static Encoder INSTANCE = new Encoder();
		
		@Override
		protected Message decodeInternal(BACnetReader reader) throws BACnetException {
			// The read order fixes the wire layout. The payload length comes before the direction
			// flag and the source fields, and the raw payload bytes follow msgType.
			final long requestTrackerId = reader.readUnsignedAP();
			final long sourceTaskId = reader.readEnumAP();
			final long destTaskId = reader.readEnumAP();
			final long destDeviceId = reader.readUnsignedAP();
			final boolean replyNeeded = reader.readBooleanAP();
			final boolean ackNeeded = reader.readBooleanAP();
			final long payloadLength = reader.readUnsignedAP();
			// The wire flag is the inverse of isRequest, and encodeInternal writes !isRequest to
			// match.
			final boolean request = !reader.readBooleanAP();
			final long sourceOSId = reader.readUnsignedAP();
			final long sourceDeviceId = reader.readUnsignedAP();
			final long msgType = reader.readEnumAP();
			
			final PayloadHeader header = new PayloadHeader();
			header.setSourceTaskId((int) sourceTaskId);
			header.setDestTaskId((int) destTaskId);
			// The sentinel read here becomes -1. The destination id stays a long, while the source
			// id below is cast to int.
			header.setDestDevId(destDeviceId == 0xFFFFFF01l ? -1 : destDeviceId);
			header.setIsReplyNeeded(replyNeeded);
			header.setIsAckNeeded(ackNeeded);
			header.setIsRequest(request);
			header.setsrcOSId((int) sourceOSId);
			header.setSrcDevId(sourceDeviceId == 0xFFFFFF01l ? -1 : (int) sourceDeviceId);
			header.setMsgType((int)msgType);
			
			header.setRequestTrackerId(requestTrackerId);
			// One tracker value fills both fields, with invokeId truncated to int. For example,
			// 4294967301 becomes invokeId 5.
			header.setInvokeId((int) requestTrackerId);
			
			// Exactly payloadLength bytes are read after the header; a length of 0 gives an empty
			// array.
			final byte[] payload = readPayload(reader, payloadLength);
			return new Message(header, payload);
		}

		private static byte[] readPayload(BACnetReader reader, long length) throws BACnetException {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The payload is read in steps of at most 8192 bytes, so no buffer of the declared
			// length is allocated in advance.
			final byte[] chunk = new byte[8192];
			long remaining = length;
			while (remaining > 0) {
				final int n = (int) Math.min(remaining, chunk.length);
				// Full steps reuse the chunk buffer, and only the final partial step gets an
				// exact-size array. For example, 20000 bytes are read as 8192, 8192 and 3616.
				final byte[] part = n == chunk.length ? chunk : new byte[n];
				reader.readRaw(part);
				out.write(part, 0, n);
				remaining -= n;
			}
			return out.toByteArray();
		}
		
		@Override
		protected void encodeInternal(Message item, BACnetWriter writer) {
			try {
				// These fields are written in the order decodeInternal reads them.
				writer.writeUnsignedAP(item.getTheHeader().getRequestTrackerId());
				
				writer.writeEnumAP(item.getTheHeader().getSourceTaskId());
				writer.writeEnumAP(item.getTheHeader().getDestTaskId());
				// A device id of -1 is written as 0xFFFFFF01, which decodeInternal reads back as -1.
				writer.writeUnsignedAP(item.getTheHeader().getDestDevId() == -1 ? 0xFFFFFF01l : item.getTheHeader().getDestDevId());
				writer.writeBooleanAP(item.getTheHeader().isReplyNeeded());
				writer.writeBooleanAP(item.getTheHeader().isAckNeeded());
				// A null payload is written as length 0, followed by an empty raw block, so it
				// decodes back as an empty byte array.
				if (item.payload != null) {
					writer.writeUnsignedAP(((byte[]) item.payload).length);
				} else {
					writer.writeUnsignedAP(0);
				}
				writer.writeBooleanAP(!item.getTheHeader().isRequest());
				// The mask turns the int id into its unsigned 32-bit value, so -1 is written as
				// 4294967295.
				writer.writeUnsignedAP(0xFFFFFFFFL & item.header.getsrcOSId());
				// Like the destination id, a source device id of -1 is written as the same
				// sentinel that decodeInternal maps back to -1.
				writer.writeUnsignedAP(item.getTheHeader().getSrcDevId() == -1 ? 0xFFFFFF01l : item.getTheHeader().getSrcDevId());
				writer.writeEnumAP(item.header.getMsgType());
				if (item.payload != null) {
					writer.writeRaw((byte[]) item.payload);
				} else {
					writer.writeRaw(new byte[0]);
				}
				
			} catch (Exception e) {
				// Exceptions are logged and rethrown unchecked, so the caller is told that encoding
				// failed.
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}
}
