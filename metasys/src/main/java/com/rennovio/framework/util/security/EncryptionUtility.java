package com.rennovio.framework.util.security;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;

public interface EncryptionUtility {
	
	/**
	 * This method will initialize or reinitialize the utility.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public void initialize() throws NoSuchAlgorithmException,
			NoSuchProviderException ;
	
	/**
	 * This method will initialize or reinitialize the utility from existing parameters.
	 * @param parameters
	 */
	public void initializeFromParameters(Hashtable parameters);
	
	/**
	 * This method will return the encrypted data using the current key.
	 * @param plainText 
	 * @return 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws UnsupportedEncodingException
	 */
	public EncryptedData encrypt(String plainText) throws Exception ;
	
	/**
	 * This method will decrypt the encrypted data using the current key.
	 * @param encryptedData
	 * @return 
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws UnsupportedEncodingException
	 */
	public String decrypt(EncryptedData encryptedData)  throws Exception ;

	/**
	 * This method will return a description of the algorithm in use.
	 * 
	 * @return  The cipher or hash specification.
	 */
	public String getDetails();
}
