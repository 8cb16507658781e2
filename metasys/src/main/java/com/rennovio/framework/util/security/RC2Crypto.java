package com.rennovio.framework.util.security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.RC2ParameterSpec;

import org.apache.log4j.Logger;

public class RC2Crypto implements EncryptionUtility {


	/*
	 *  The provider and the cipher transformation used for RC2, and the effective
	 *  key size, all read from the security resources.
	 */
	private static final String PROVIDER_IDENTIFIER = SecurityResources.getString(SecurityResources.PROVIDER_RC2_IDENTIFIER_KEY);
	private static final String RC2_CIPHER_SPECIFICATION = SecurityResources.getString(SecurityResources.CIPHER_RC2_KEY);
	public static final int RC2_KEY_SIZE = SecurityResources.getRC2KeySize();
	
	/*
	 * Log that documents security processes.
	 */
	private static Logger logger = Logger.getLogger(RC2Crypto.class);

	/*
	 * RC2 instances used to encrypt and decrypt data
	 */ 
	private Cipher encryptingCipher, decryptingCipher;

	/*
	 * Flag to determine whether the RC2 cryptographic utility is initialized.
	 */ 
	private boolean initialized = false;

	/*
	 * The secret key used for the RC2 encryption and decryption.
	 */ 
	private SecretKey key;

	RC2Crypto() {

	}

	/**
	 * This method will initialize or reinitialize the utility.
	 */
	public void initialize() {

		try {

			// Generate the RC2 secretKey
			key = this.generateRC2SecretKey();

			encryptingCipher = Cipher.getInstance(RC2_CIPHER_SPECIFICATION, PROVIDER_IDENTIFIER);
			decryptingCipher = Cipher.getInstance(RC2_CIPHER_SPECIFICATION, PROVIDER_IDENTIFIER);
			initialized = true;
		} catch (Throwable e) {
			logger.warn("RC2 initialization error.", e);
		}

	}

	/**
	 * This method is not supported for RC2 cryptographic utilities.
	 * @param  parameters
	 * The parameters used to initialize this instance.
	 */
	public void initializeFromParameters(Hashtable parameters) {
		throw new UnsupportedOperationException("Method not supported for RC2 crypto.");
	}
	
	/**
	 * This method will throw a CloneNotSupportedException when invoked.  
	 * @return  Never returns.
	 * @throws  CloneNotSupportedException
	 * Always thrown.
	 */
	public Object clone() throws CloneNotSupportedException {

		throw new CloneNotSupportedException( "Security classes may not be cloned");

	}
	
	/**
	 * This method will decrypt a byte array.
	 * @param encryptedData
	 *                The data to be decrypted.
	 * @param iv
	 *                The initialization vector (IV) to use for the decryption operation. 
	 * @return  The decrypted data.
	 * @throws  IllegalBlockSizeException
	 * Used to indicate that the length of the supplied input to a cipher is invalid.
	 * @throws  BadPaddingException
	 * Used to indicate that the input data is not bounded by the appropriate padding bytes.
	 * @throws  InvalidKeyException
	 * Used to indicate that a key is inappropriate for its intended use.
	 * @throws  NoSuchAlgorithmException
	 * Thrown when a particular cryptographic algorithm is requested but is not available.
	 * @throws  NoSuchPaddingException
	 * Used to indicate that a requested padding scheme does not exist.
	 * @throws  UnsupportedEncodingException
	 * Unsupported character encoding.
	 */
	public String decrypt( byte[] encryptedData, byte[] iv ) throws Exception {

			// Build an encryptedData instance.
			EncryptedData ed = new RC2EncryptedDataImpl( encryptedData, iv, this.getKey());
			// Decrypt and return the data.
			return decrypt(ed);

	}
	
	/**
	 * This method will decrypt RC2 encrypted data.  Data that is not RC2 encrypted
	 * yields null.
	 * @param encryptedData
	 *                The data to be decrypted.
	 * @return  The decrypted data.
	 * @throws  BadPaddingException
	 * Used to indicate that the input data is not bounded by the appropriate padding bytes.
	 * @throws  InvalidAlgorithmParameterException
	 * Used to indicate invalid or inappropriate algorithm parameters.
	 * @throws  InvalidKeyException
	 * Used to indicate that a key is inappropriate for its intended use.
	 * @throws  NoSuchAlgorithmException
	 * Thrown when a particular cryptographic algorithm is requested but is not available.
	 * @throws  NoSuchPaddingException
	 * Used to indicate that a requested padding scheme does not exist.
	 * @throws  NoSuchProviderException
	 * Thrown when a particular security provider is requested but is not available.
	 * @throws  UnsupportedEncodingException
	 * Unsupported character encoding.
	 */
	public String decrypt(EncryptedData encryptedData )
	throws Exception {
		if (!initialized) 
			throw new RuntimeException("RC2Crypto cannot decrypt.  Instance not initialized.");
		byte[] decrypted = null;
		String returnString = null;
		if (encryptedData instanceof RC2EncryptedData)
		{
			RC2EncryptedData ed = (RC2EncryptedData)encryptedData;

			SecretKey sk = ed.getSecretKey() == null ? this.key : ed.getSecretKey();
			decrypted = decryptRC2(ed.getEncryptedData(),sk, ed.getRC2ParameterSpec());
			returnString = new String(decrypted);
		}
		return returnString;

	}

	/**
	 * This method does the RC2 decryption with the given key and parameters.
	 * @return  The decrypted bytes.
	 * @throws  BadPaddingException
	 * Used to indicate that the input data is not bounded by the appropriate padding bytes.
	 * @throws  IllegalBlockSizeException
	 * Used to indicate that the length of the supplied input to a cipher is invalid.
	 * @throws  InvalidAlgorithmParameterException
	 * Used to indicate invalid or inappropriate algorithm parameters.
	 * @throws  InvalidKeyException
	 * Used to indicate that a key is inappropriate for its intended use.
	 */
	private synchronized byte[] decryptRC2( byte[] encyptedData,SecretKey sk, RC2ParameterSpec ivps )
		throws Exception {

		decryptingCipher.init(Cipher.DECRYPT_MODE, sk, ivps);
		return  decryptingCipher.doFinal(encyptedData);


	}

	/**
	 * This method will return the encrypted data using the current RC2 key.
	 * @param message
	 * The data to be encrypted.
	 * @return  The encrypted data.
	 * @throws  IllegalBlockSizeException
	 * Used to indicate that the length of the supplied input to a cipher is invalid.
	 * @throws  InvalidAlgorithmParameterException
	 * Used to indicate invalid or inappropriate algorithm parameters.
	 * @throws  BadPaddingException
	 * Used to indicate that the input data is not bounded by the appropriate padding bytes.
	 * @throws  InvalidKeyException
	 * Used to indicate that a key is inappropriate for its intended use.
	 * @throws  NoSuchAlgorithmException
	 * Thrown when a particular cryptographic algorithm is requested but is not available.
	 * @throws  NoSuchPaddingException
	 * Used to indicate that a requested padding scheme does not exist.
	 * @throws  NoSuchProviderException
	 * Thrown when a particular security provider is requested but is not available.
	 * @throws  UnsupportedEncodingException
	 * Unsupported character encoding.
	 */
	public EncryptedData encrypt(String message) throws Exception {
		
		if (!initialized) 
			throw new RuntimeException("RC2Crypto cannot encrypt.  Instance not initialized.");
		return encryptRC2(message.getBytes(), this.getKey());
	}

	/**
	 * This method does the RC2 encryption with the given key and a random IV.
	 * @return  The encrypted data together with its IV and key.
	 * @throws  BadPaddingException
	 * Used to indicate that the input data is not bounded by the appropriate padding bytes.
	 * @throws  IllegalBlockSizeException
	 * Used to indicate that the length of the supplied input to a cipher is invalid.
	 * @throws  InvalidAlgorithmParameterException
	 * Used to indicate invalid or inappropriate algorithm parameters.
	 * @throws  InvalidKeyException
	 * Used to indicate that a key is inappropriate for its intended use.
	 */
	private synchronized EncryptedData encryptRC2(byte[] plainText,SecretKey sk)
		throws Exception {

		// Generate initialization vector.
		SecureRandom sr = new SecureRandom();
		byte[] ivArray = new byte[8];
		sr.nextBytes(ivArray);
		// Build the parameter spec.
		RC2ParameterSpec ivps = new RC2ParameterSpec(RC2_KEY_SIZE, ivArray);

		encryptingCipher.init(Cipher.ENCRYPT_MODE, sk, ivps);
		byte[] encryptedData = encryptingCipher.doFinal(plainText);
		return new RC2EncryptedDataImpl(encryptedData, ivArray, sk);

	}

	/**
	 * This method will generate the RC2 secret key.
	 * @return The secretKey
	 * @throws NoSuchAlgorithmException
	 */
	private synchronized SecretKey generateRC2SecretKey() throws NoSuchAlgorithmException {

		KeyGenerator keyGenerator = KeyGenerator.getInstance("RC2");
		keyGenerator.init(RC2_KEY_SIZE, new SecureRandom());
		return keyGenerator.generateKey();
	
	}

	/**
	 * This method will return the RC2 cipher specification.
	 * 
	 * @return  The cipher specification.
	 */
	public String getDetails() {
		
		return RC2_CIPHER_SPECIFICATION;
		
	}

	/**
	 * @return Returns the key.
	 */
	private SecretKey getKey() {
		return key;
	}
}
