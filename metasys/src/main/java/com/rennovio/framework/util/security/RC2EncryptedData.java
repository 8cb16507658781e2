package com.rennovio.framework.util.security;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public interface RC2EncryptedData extends EncryptedData {

	/**
	 * This method will return the Base64 encoded initialization vector (IV).
	 * 
	 * @return  The encoded initialization vector (IV) used for RC2 encryption.
	 */
	public abstract String getEncodedIV();

	/**
	 * This method will return the initialization vector (IV) that is
	 * represented as a 64-bit block.
	 * 
	 * @return  The initialization vector (IV) used for RC2 encryption.
	 */
	public abstract byte[] getIV();

	/**
	 * This method will return the initialization vector (IV) as an
	 * IvParameterSpec.
	 * 
	 * @return  The IV parameter spec for the initialization vector.
	 */
	public abstract IvParameterSpec getIVParameterSpec();

	/**
	 * This method will return the RC2 parameter spec built from the
	 * effective key size and the initialization vector (IV).
	 * 
	 * @return  The RC2 parameter spec used for RC2 encryption.
	 */
	public abstract RC2ParameterSpec getRC2ParameterSpec();

	/**
	 * This method will return the RC2 secret key encoded as a byte array.
	 * @return  The encoded secret key used for RC2 encryption.
	 */
	public abstract byte[] getEncodedSecretKey();
	
	/**
	 * This method will return the RC2 secret key.
	 * @return  The secret key used for RC2 encryption.
	 */
	public abstract SecretKey getSecretKey();
}
