/*
 * Writes and reads these bodies through two cursor classes: Out appends to an in-memory buffer,
 * and In consumes a byte array from the start. A reader must call the In methods in the same order
 * the writer called the Out methods, since the bytes carry no field names. Out wraps IOException
 * in IllegalStateException, while In turns a short body into BACnetException.
 */
package com.rennovio.domain.osservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.Error;

/**
 * The byte layout of the data-refresh request and reply bodies (rapid archive, equipment
 * discovery, trunk utilities, tailored summary): a version byte, then the fields in a fixed
 * order. Each optional value starts with a presence byte (0 = absent); strings are UTF-8;
 * numbers are big-endian; a list is its length followed by its elements.
 */
public final class MmsCodec {

	/** The layout version every body starts with. */
	public static final int VERSION = 1;

	private MmsCodec() {
	}

	/** Writes one body. */
	public static final class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Out() {
			// Every body starts with VERSION as a plain 4-byte int, which the In constructor
			// checks.
			writeInt(VERSION);
		}

		public Out writeString(String s) {
			try {
				if (s == null) {
					out.writeByte(0);
				} else {
					out.writeByte(1);
					// writeUTF puts a 2-byte length first and uses modified UTF-8, so a string
					// over 65535 encoded bytes throws, which surfaces here as
					// IllegalStateException.
					out.writeUTF(s);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Out writeInt(int v) {
			try {
				out.writeInt(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Out writeInteger(Integer v) {
			try {
				// For 7 this writes 01 00 00 00 07; for null it writes only 00.
				out.writeByte(v == null ? 0 : 1);
				if (v != null) {
					out.writeInt(v.intValue());
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Out writeLong(long v) {
			try {
				out.writeLong(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Out writeBoolean(Boolean v) {
			try {
				// Three states fit in one byte: 0 for null, 1 for false, 2 for true.
				out.writeByte(v == null ? 0 : (v.booleanValue() ? 2 : 1));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Out writeError(Error e) {
			// The presence flag goes through writeBoolean, so an absent error costs one byte 00,
			// and a present one writes 02 followed by its code and content.
			writeBoolean(Boolean.valueOf(e != null));
			if (e != null) {
				writeInteger(e.getCode());
				writeString(e.getContent());
			}
			return this;
		}

		public Out writeBACoid(BACoid b) {
			writeBoolean(Boolean.valueOf(b != null));
			if (b != null) {
				writeInteger(b.getId());
				writeString(b.getContent());
				writeString(b.getName());
			}
			return this;
		}

		public byte[] toByteArray() {
			return bytes.toByteArray();
		}
	}

	/** Reads one body; a short or foreign body gives BACnetException. */
	public static final class In {
		private final DataInputStream in;

		public In(byte[] data) throws BACnetException {
			if (data == null) {
				throw new BACnetException("No data to decode");
			}
			in = new DataInputStream(new ByteArrayInputStream(data));
			// The version is read before any field, so a body written with another VERSION fails
			// here rather than partway through.
			int version = readInt();
			if (version != VERSION) {
				throw new BACnetException("Unknown message layout " + version);
			}
		}

		public String readString() throws BACnetException {
			try {
				// Any nonzero marker byte counts as present.
				return in.readByte() == 0 ? null : in.readUTF();
			} catch (IOException e) {
				throw new BACnetException("Message ends early", e);
			}
		}

		public int readInt() throws BACnetException {
			try {
				return in.readInt();
			} catch (IOException e) {
				throw new BACnetException("Message ends early", e);
			}
		}

		public Integer readInteger() throws BACnetException {
			try {
				return in.readByte() == 0 ? null : Integer.valueOf(in.readInt());
			} catch (IOException e) {
				throw new BACnetException("Message ends early", e);
			}
		}

		public long readLong() throws BACnetException {
			try {
				return in.readLong();
			} catch (IOException e) {
				throw new BACnetException("Message ends early", e);
			}
		}

		public Boolean readBoolean() throws BACnetException {
			try {
				byte b = in.readByte();
				// Any nonzero byte other than 2 reads as false, including values Out never writes.
				return b == 0 ? null : Boolean.valueOf(b == 2);
			} catch (IOException e) {
				throw new BACnetException("Message ends early", e);
			}
		}

		public Error readError() throws BACnetException {
			// Only a marker of 2 means present; a marker of 1 is also read as absent, though Out
			// never writes it here.
			if (!Boolean.TRUE.equals(readBoolean())) {
				return null;
			}
			Error e = new Error();
			e.setCode(readInteger());
			e.setContent(readString());
			return e;
		}

		public BACoid readBACoid() throws BACnetException {
			if (!Boolean.TRUE.equals(readBoolean())) {
				return null;
			}
			// The fields are read in the order writeBACoid writes them: id, content, then name.
			Integer id = readInteger();
			String content = readString();
			String name = readString();
			return new BACoid(id, content, name);
		}
	}
}
