package com.rennovio.domain.osservices;

/**
 * The body of a data refresh message.
 */
public interface Payload {

	/**
	 * @return the body as bytes
	 */
	byte[] encode();
}
