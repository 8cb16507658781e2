package com.rennovio.bacnet;

/**
 * Turns values of one type into BACnet-encoded bytes and back. A subclass writes and reads the
 * value's parts with a BACnetWriter and BACnetReader.
 *
 * @param <T> the type of the values
 */
public abstract class BACnetEncoder<T> {

	/**
	 * @return the encoded bytes of the value
	 * @throws IllegalArgumentException when the value cannot be encoded
	 */
	public byte[] encode(T value) {
		BACnetWriter w = new BACnetWriter();
		try {
			encodeInternal(value, w);
		} catch (BACnetException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return w.toByteArray();
	}

	/**
	 * @return the value the bytes encode
	 * @throws BACnetException when the bytes are no such value
	 */
	public T decode(byte[] data) throws BACnetException {
		return decodeInternal(new BACnetReader(data));
	}

	/**
	 * Writes the value's parts.
	 */
	protected void encodeInternal(T value, BACnetWriter writer) throws BACnetException {
		throw new BACnetException(getClass().getName() + " does not encode");
	}

	/**
	 * Reads a value's parts.
	 */
	protected T decodeInternal(BACnetReader reader) throws BACnetException {
		throw new BACnetException(getClass().getName() + " does not decode");
	}
}
