package com.rennovio.framework.util.security;

public interface EncryptedData {

	/**
	 * This method will return the encoded encrypted data.
	 * 
	 * @return  The Base64 encoded encrypted data.
	 */
	public abstract String getEncodedEncryptedData();

	/**
	 * This method will return the raw encrypted data.
	 * 
	 * @return	The raw data as a byte array.
	 */
	public abstract byte[] getEncryptedData();

}
