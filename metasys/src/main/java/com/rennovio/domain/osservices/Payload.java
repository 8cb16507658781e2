package com.rennovio.domain.osservices;

/**
 * The body of a data refresh message.
 */
public interface Payload {

	/**
	 * @return the body as bytes
	 */
	byte[] encode();

	/**
	 * Fills this payload from the bytes of a received message.
	 */
	void decode(byte[] data);
}
