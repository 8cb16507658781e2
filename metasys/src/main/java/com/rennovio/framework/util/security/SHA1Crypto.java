package com.rennovio.framework.util.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;

class SHA1Crypto implements EncryptionUtility {


	/*
	 *  HASH_ALGORITHM is the name of the configured hash algorithm.
	 */
	private static final String HASH_ALGORITHM = SecurityResources.getString(SecurityResources.CIPHER_SHA_KEY);
	
	/*
	 *  PROVIDER_IDENTIFIER is the name of the configured provider.
	 */
	private static final String PROVIDER_IDENTIFIER = SecurityResources.getString(SecurityResources.PROVIDER_SHA_IDENTIFIER_KEY);
	
	/*
	 * Flag that indicates whether the MessageDigest is initialized for use.
	 */
	private boolean initialized = false;
	
	/*
	 * The instance of MessageDigest used to hash operations.
	 */
	private MessageDigest sha;

	/**
	 * This method will initialize or reinitialize the utility.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public void initialize() throws NoSuchAlgorithmException,
			NoSuchProviderException {

		sha = MessageDigest.getInstance(HASH_ALGORITHM, PROVIDER_IDENTIFIER);
		initialized = true;

	}

	/**
	 * This method is not supported for SHA cryptographic utilities.
	 * @param  parameters
	 * The parameters used to initialize this instance.
	 */
	public void initializeFromParameters(Hashtable parameters) {
		throw new UnsupportedOperationException("Method not supported for SHA crypto.");
	}
	
	/**
	 * This method will throw a CloneNotSupportedException when invoked.  
	 * @return  Never returns.
	 * @throws  CloneNotSupportedException
	 * Always thrown.
	 */
	public Object clone() throws CloneNotSupportedException {

		throw new CloneNotSupportedException( "Cryptography objects may not be cloned");

	}

	/**
	 * Hashes cannot be decrypted; this method always throws.
	 * @param encryptedData
	 */
	public String decrypt(EncryptedData encryptedData) {

		throw new UnsupportedOperationException("Decrypt method not supported for SHA crypto.");

	}

	/**
	 * This method hashes the UTF-8 bytes of the text.
	 * @param plainText
	 * The data to be hashed.
	 * @return EncryptedData
	 * The digest.
	 */
	public EncryptedData encrypt(String plainText) {
		if (!initialized) 
			throw new RuntimeException("SHA1Crypto cannot encrypt.  Instance not initialized.");
		try {
			sha.update(plainText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sha.update(plainText.getBytes());
		}
		byte[] encryptedData = sha.digest();
		return new EncryptedDataImpl(encryptedData);
	}

	/**
	 * This method will return the hash algorithm name.
	 * 
	 * @return  The hash algorithm.
	 */
	public String getDetails() {
		return HASH_ALGORITHM;
	}
}
