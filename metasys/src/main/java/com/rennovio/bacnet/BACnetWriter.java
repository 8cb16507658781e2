package com.rennovio.bacnet;

import java.io.ByteArrayOutputStream;

/**
 * Writes BACnet application-tagged primitive values (ASHRAE 135 clause 20.2): a tag octet with the
 * tag number in the high nibble and the length (or the boolean value) in the low three bits,
 * followed by the contents, big-endian in the fewest octets.
 */
public class BACnetWriter {

	static final int BOOLEAN = 1;
	static final int UNSIGNED = 2;
	static final int ENUMERATED = 9;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void writeBooleanAP(boolean value) {
		out.write((BOOLEAN << 4) | (value ? 1 : 0));
	}

	public void writeUnsignedAP(long value) {
		writeNumber(UNSIGNED, value);
	}

	public void writeEnumAP(long value) {
		writeNumber(ENUMERATED, value);
	}

	private void writeNumber(int tag, long value) {
		int length = 1;
		while (length < 8 && (value >>> (8 * length)) != 0) {
			length++;
		}
		if (length <= 4) {
			out.write((tag << 4) | length);
		} else {
			out.write((tag << 4) | 5);
			out.write(length);
		}
		for (int i = length - 1; i >= 0; i--) {
			out.write((int) (value >>> (8 * i)) & 0xFF);
		}
	}

	/** Writes the bytes as they are. */
	public void writeRaw(byte[] data) {
		out.write(data, 0, data.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
