/*
 * Pairs one of BACnetWriter's tag numbers with a long. The three factories are the only way to
 * build one, and encode sends the value to the writer method that matches its tag.
 */
package com.rennovio.bacnet;

/**
 * A BACnet primitive value to write, kept with its kind.
 */
public class BACnetValue {

	private final int tag;
	private final long value;

	private BACnetValue(int tag, long value) {
		this.tag = tag;
		this.value = value;
	}

	public static BACnetValue fromUnsigned(long value) {
		return new BACnetValue(BACnetWriter.UNSIGNED, value);
	}

	public static BACnetValue fromEnumerated(long value) {
		return new BACnetValue(BACnetWriter.ENUMERATED, value);
	}

	public static BACnetValue fromBoolean(boolean value) {
		// true is stored as 1 and false as 0; encode reads any nonzero value back as true.
		return new BACnetValue(BACnetWriter.BOOLEAN, value ? 1 : 0);
	}

	public long getValue() {
		return value;
	}

	public void encode(BACnetWriter w) {
		if (tag == BACnetWriter.BOOLEAN) {
			w.writeBooleanAP(value != 0);
		} else if (tag == BACnetWriter.ENUMERATED) {
			w.writeEnumAP(value);
		} else {
			w.writeUnsignedAP(value);
		}
	}
}
