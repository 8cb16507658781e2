/*
 * Decodes a byte array in order through one cursor, pos, that every read shares and moves past the
 * bytes it uses. Reads must therefore come in the same order the values were written. A wrong tag,
 * a bad length or reading past the end throws BACnetException.
 */
package com.rennovio.bacnet;

/**
 * Reads the BACnet application-tagged primitive values a BACnetWriter writes.
 */
public class BACnetReader {

	private final byte[] data;
	private int pos;

	public BACnetReader(byte[] data) {
		// A null array reads as empty, so the first read reports end of data.
		this.data = data == null ? new byte[0] : data;
	}

	private int next() throws BACnetException {
		if (pos >= data.length) {
			throw new BACnetException("Unexpected end of data at " + pos);
		}
		// The mask turns the signed byte into 0 to 255.
		return data[pos++] & 0xFF;
	}

	public boolean readBooleanAP() throws BACnetException {
		int t = next();
		// A set 0x08 bit is rejected; for example 0x11 reads as tag 1 with value true.
		if ((t >> 4) != BACnetWriter.BOOLEAN || (t & 0x08) != 0) {
			throw new BACnetException("Boolean expected at " + (pos - 1));
		}
		return (t & 0x07) != 0;
	}

	public long readUnsignedAP() throws BACnetException {
		return readNumber(BACnetWriter.UNSIGNED, "Unsigned");
	}

	public long readEnumAP() throws BACnetException {
		return readNumber(BACnetWriter.ENUMERATED, "Enumerated");
	}

	private long readNumber(int tag, String what) throws BACnetException {
		int t = next();
		if ((t >> 4) != tag || (t & 0x08) != 0) {
			throw new BACnetException(what + " expected at " + (pos - 1));
		}
		int length = t & 0x07;
		// A length of 5 means the real length is in the next octet.
		if (length == 5) {
			length = next();
		}
		// The upper bound of eight octets keeps the value inside a long; zero is refused.
		if (length < 1 || length > 8) {
			throw new BACnetException("Bad length " + length + " at " + (pos - 1));
		}
		long v = 0;
		for (int i = 0; i < length; i++) {
			// Big-endian: for 0x22 0x01 0x2C the tag is 2 and the length 2, giving v = 0x01<<8 |
			// 0x2C = 300.
			v = (v << 8) | next();
		}
		return v;
	}

	/** Fills the array with the next bytes as they are. */
	public void readRaw(byte[] into) throws BACnetException {
		// The check comes before the copy, so a failed read leaves pos unchanged.
		if (pos + into.length > data.length) {
			throw new BACnetException("Unexpected end of data at " + pos);
		}
		System.arraycopy(data, pos, into, 0, into.length);
		pos += into.length;
	}

	/** @return how many bytes are left */
	public int remaining() {
		return data.length - pos;
	}
}
