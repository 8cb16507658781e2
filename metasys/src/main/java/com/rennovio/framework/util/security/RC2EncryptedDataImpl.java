package com.rennovio.framework.util.security;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2EncryptedDataImpl extends EncryptedDataImpl implements
		RC2EncryptedData {

	private byte[] iv;
	private SecretKey key;
    
	/**
	 * This constructor will return a concrete instance of the RC2EncryptedData interface.
	 * @param encrypteddData
	 *                The encrypted data.
	 * @param iv
	 *                The initialization vector (IV).
	 * @param key
	 *                The RC2 secret key.
	 */
	public RC2EncryptedDataImpl(byte[] encrypteddData, byte[] iv,SecretKey key) {
		super(encrypteddData);

		this.iv = iv;
		this.key = key;
	}

	/**
	 * This method will return the Base64 encoded initialization vector (IV).
	 * @return  The encoded initialization vector (IV) used for RC2 encryption.
	 */
	public String getEncodedIV()
	{
		return encode(this.iv);
	}

	/**
	 * This method will return the initialization vector (IV) that is
	 * represented as a 64-bit block.
	 * @return  The initialization vector (IV) used for RC2 encryption.
	 */
	public byte[] getIV()
	{
		return this.iv;
	}

	/**
	 * This method will return the initialization vector (IV) as an IvParameterSpec.
	 * 
	 */
	public IvParameterSpec getIVParameterSpec() {
		return new IvParameterSpec( this.getIV());
	}

	/**
	 * This method will return the RC2 parameter spec for the initialization vector (IV).
	 * 
	 */
	public RC2ParameterSpec getRC2ParameterSpec() {
		return new RC2ParameterSpec( RC2Crypto.RC2_KEY_SIZE, this.getIV());
	}

	/**
	 * This method encode the RC2 secret key and return it as a byte array.
	 * @return  The encoded secret key used for RC2 encryption.
	 */
	public byte[] getEncodedSecretKey()
	{
		return this.key.getEncoded(); 
	}
	
	public SecretKey getSecretKey()
	{
		return this.key;
	}
}
