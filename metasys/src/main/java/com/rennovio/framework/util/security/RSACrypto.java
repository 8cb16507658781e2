package com.rennovio.framework.util.security;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.apache.soap.encoding.soapenc.Base64;

public class RSACrypto implements EncryptionUtility {


	/*
	 *  The provider and the cipher transformation used for RSA, and the key size,
	 *  all read from the security resources.
	 */
	private static final String PROVIDER_IDENTIFIER = SecurityResources.getString(SecurityResources.PROVIDER_RSA_IDENTIFIER_KEY);
	public static final String RSA_CIPHER = SecurityResources.getString(SecurityResources.CIPHER_RSA_KEY);
	public static final int RSA_KEY_SIZE = SecurityResources.getRSAKeySize();
	
	/*
	 * Log that documents security processes.
	 */
	private static Logger logger = Logger.getLogger(RSACrypto.class);

	
	/*
	 * Flag that states whether the instance has been initialized.
	 */
	private boolean initialized = false;
	
	/*
	 * The KeyPair of RSA public and private keys. 
	 */
	private KeyPair keyPair;
	
	/*
	 * The RSA private key. 
	 */
	private RSAPrivateKey privateKey;
	
	/*
	 * The RSA public key. 
	 */
	private RSAPublicKey publicKey;
	
	RSACrypto() {

	}

	/**
	 * This method will generate a random RSA keypair of the configured key size.
	 * @return KeyPair
	 * @throws  NoSuchAlgorithmException
	 * Thrown when the RSA algorithm is not available.
	 */
	private KeyPair generateRSAKeyPair() throws NoSuchAlgorithmException {

	    // Create a secure random number generator
	    SecureRandom sr = new SecureRandom();

	    // Draw some bytes so the generator seeds itself
		byte[] seedArray = new byte[20];
		sr.nextBytes(seedArray);
	    
	    // Get an RSA key pair generator
	    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

	    // Initialize the key generator for the configured key size
	    kpg.initialize(RSA_KEY_SIZE, sr);
	    return kpg.generateKeyPair();

	}

	/**
	 * This method will initialize or reinitialize the utility.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public void initialize() throws NoSuchAlgorithmException {
	    
		keyPair = this.generateRSAKeyPair();
		this.privateKey = (RSAPrivateKey)keyPair.getPrivate();
		this.publicKey = (RSAPublicKey)keyPair.getPublic();
		initialized = true;

	}

	/**
	 * This method will initialize or reinitialize the utility from existing parameters.
	 * @param parameters
	 */
	public void initializeFromParameters(Hashtable parameters) {
		publicKey = RSACrypto.createKey(parameters);
		initialized = (publicKey != null);
	}
	
	/**
	 * This method builds an RSA public key from the Base64 encoded "modulus" and
	 * "publicExponent" entries of the parameters.
	 * @param parameters
	 */
	public static RSAPublicKey createKey(Hashtable parameters) {
		BigInteger modulus = null;
		BigInteger publicExponent = null;
		String sModulus = (String)parameters.get("modulus");
		String sExponent = (String)parameters.get("publicExponent");
		if (null != sModulus) {
			modulus = new BigInteger(1, Base64.decode(sModulus));
		}
		if (null != sExponent) {
			publicExponent = new BigInteger(Base64.decode(sExponent));
		}
		return RSACrypto.makePublicKey(modulus, publicExponent); 
	}
	
	/**
	 * This method generates the RSAPublicKey from a modulus and public exponent.
	 * 
	 * @param modulus The public key's modulus.
	 * @param publicExponent The public key's exponent.
	 * @return An RSAPublicKey generated from the supplied inputs, or
	 * null if one couldn't be generated.
	 */
	private static RSAPublicKey makePublicKey(BigInteger modulus, BigInteger publicExponent) {

		RSAPublicKeySpec keySpec;
		RSAPublicKey publicKey = null;
		try {
			keySpec =  new RSAPublicKeySpec(modulus,publicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			logger.fatal("Failed to create RSA public key.", e);
		}

		return publicKey;  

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
	 * This method will decrypt data with the private key.
	 * @param encryptedData
	 *                The data to be decrypted.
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
	 * @throws  NoSuchProviderException
	 * Thrown when a particular security provider is requested but is not available.
	 */
	public String decrypt(EncryptedData encryptedData)
		throws Exception {
		if (!initialized) 
			throw new RuntimeException("RSACrypto cannot decrypt.  Instance not initialized.");
		byte[] decryptedBytes = decryptRSA(encryptedData.getEncryptedData(),privateKey);
		return new String(decryptedBytes);
	}
	
	/**
	 * This method does the RSA decryption function.
	 * @param encryptedData
	 *                The data to be decrypted.
	 * @param pk
	 *                The key used for decryption. 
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
	 * @throws  NoSuchProviderException
	 * Thrown when a particular security provider is requested but is not available.
	 */
	private byte[] decryptRSA(byte[] encryptedData,Key pk)
		throws Exception {

		Cipher cipher = Cipher.getInstance(RSA_CIPHER, PROVIDER_IDENTIFIER);  
		cipher.init(Cipher.DECRYPT_MODE, pk);
		return  cipher.doFinal(encryptedData);

	}

	// encrypt the plain text using the public key
	
	/**
	 * This method will encrypt a string.
	 * @param cleartext
	 * 			The string to encrypt
	 * 
	 * @return The encrypted data
	 * 
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchProviderException
	 */
	public EncryptedData encrypt(String cleartext) throws Exception {
		if (!initialized) 
			throw new RuntimeException("RSACrypto cannot encrypt.  Instance not initialized.");
		byte[] encryptedData = encryptRSA(cleartext.getBytes(),this.publicKey);
		return new EncryptedDataImpl( encryptedData);   
	}
	
	/**
	 * This method will encrypt a string with a key.
	 * @param cleartext
	 * 				The string to encrypt
	 * @param pk
	 * 				The key to use.
	 * @return The encrypted data
	 * @throws Exception
	 */
	public EncryptedData encrypt(String cleartext, Key pk) throws Exception {
		byte[] encryptedData = encryptRSA(cleartext.getBytes(),pk);
		return new EncryptedDataImpl( encryptedData);   
	}
	
	/**
	 * Use this method to protect against any issues around the representation of cleartext
	 * as a byte array.
	 * @param cleartext
	 * @return The encrypted data
	 * @throws Exception
	 */
	public EncryptedData encryptUTF8(String cleartext) throws Exception {
		if (!initialized) 
			throw new RuntimeException("RSACrypto cannot encrypt.  Instance not initialized.");
		byte[] encryptedData = encryptRSA(cleartext.getBytes("UTF-8"),this.publicKey);
		return new EncryptedDataImpl( encryptedData);   
	}
	
	public  EncryptedData encryptUTF8(String cleartext, Key pk) throws Exception {
		byte[] encryptedData = encryptRSA(cleartext.getBytes("UTF-8"),pk);
		return new EncryptedDataImpl( encryptedData);   
	}
	
	/**
	 * This method does the RSA encryption function.
	 * @param cleartext
	 *                The data to be encrypted.
	 * @param pk
	 *                The key used for encryption. 
	 * @return  The encrypted data.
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
	 * @throws  NoSuchProviderException
	 * Thrown when a particular security provider is requested but is not available.
	 */
	public byte[] encryptRSA(byte[] cleartext, Key pk)
		throws Exception {
		
		Cipher cipher = Cipher.getInstance(RSA_CIPHER, PROVIDER_IDENTIFIER); 
   		cipher.init(Cipher.ENCRYPT_MODE, pk);
		return  cipher.doFinal(cleartext);

	}

	/**
	 * This method will return the RSA cipher specification.
	 * 
	 * @return  The cipher specification.
	 */
	public String getDetails() {
		return RSA_CIPHER;
	}
}
