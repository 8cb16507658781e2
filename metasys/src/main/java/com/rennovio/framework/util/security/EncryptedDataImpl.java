package com.rennovio.framework.util.security;

import org.apache.soap.encoding.soapenc.Base64;

public class EncryptedDataImpl implements EncryptedData {

	/*
	 *  The encrypted data instance.
	 */
	private byte[] encryptedData;
    
	/**
	 * This constructor will return a concrete instance of the EncryptedData interface.
	 * @param encryptedData  The encrypted data.
	 */
	public EncryptedDataImpl(byte[] encryptedData) {
		super();

		this.encryptedData = encryptedData;
	}

	/**
	 * This method will return the Base64 encoded version of the byte array.
	 * 
	 * @param data The data to encode.
	 * @return The encoded data.
	 */
	protected String encode(byte[] data) {

		return Base64.encode(data);

	}

	/**
	 * This method will return the String representation of the encrypted data.
	 */
	public String toString() {

		return getEncodedEncryptedData();

	}

/**
 * This method will return the encoded encrypted data.
 * 
 * @return  The Base64 encoded encrypted data.
 */
public String getEncodedEncryptedData() {

	return encode(encryptedData);

}

/**
 * This method will return the raw encrypted data.
 * 
 * @return	The raw data as a byte array.
 */
public byte[] getEncryptedData() {

	return encryptedData;

}

}
