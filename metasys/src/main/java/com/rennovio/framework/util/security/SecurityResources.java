package com.rennovio.framework.util.security;

import com.rennovio.framework.util.JCIResourceBundle;

import org.apache.log4j.Logger;

public class SecurityResources {
	
	/*
	 * The default RC2 key size.
	 */
	private final static int DEFAULT_RC2_KEY_SIZE = 128;

	/*
	 * The default RSA key size.
	 */
	private final static int DEFAULT_RSA_KEY_SIZE = 1024;

	/*
	 * The security resource bundle keys.
	 */
	public static final String CIPHER_RC2_KEY = "cipher.rc2";
	public static final String CIPHER_RC2_KEYSIZE_KEY = "cipher.rc2.keysize";
	public static final String CIPHER_RSA_KEY = "cipher.rsa";
	public static final String CIPHER_RSA_KEYSIZE_KEY = "cipher.rsa.keysize";
	public static final String CIPHER_SHA_KEY = "cipher.sha";
	public static final String PROVIDER_RC2_IDENTIFIER_KEY = "provider.rc2.identifier";
	public static final String PROVIDER_RSA_IDENTIFIER_KEY = "provider.rsa.identifier";
	public static final String PROVIDER_SHA_IDENTIFIER_KEY = "provider.sha.identifier";

	/*
	 * Log that documents security processes.
	 */
	private static Logger logger = Logger.getLogger(SecurityResources.class);
	
	/**
	 * The security resource bundle.
	 */
	private static JCIResourceBundle resources = JCIResourceBundle.getBundle("com.rennovio.framework.util.security.Security", false);


	/**
	 * This will return a string resource from the resource bundle.
	 * 
	 * @param key
	 *            The key.
	 * @return the string associated with key.
	 */
	public static String getString(String key) {
		return resources.getString(key);
	}
	
	/**
	 * This will return an int resource from the resource bundle.
	 * 
	 * @param key
	 *            The key.
	 * @return the int associated with key.
	 */
	private static int getInt(String key) {
		return Integer.parseInt(getString(key));
	}

	/**
	 * This will return the RC2 key size resource.
	 * 
	 * @return the RC2 key size resource.
	 */
	public static int getRC2KeySize() {
		int key = DEFAULT_RC2_KEY_SIZE;
		try {
			key = getInt(CIPHER_RC2_KEYSIZE_KEY);
		}
		catch(Exception e) {
			logger.error("Failed to get RC2 key size from security resources. Using default key size.", e);
		}
		return key;
	}

	/**
	 * This will return the RSA key size resource.
	 * 
	 * @return the RSA key size resource.
	 */
	public static int getRSAKeySize() {
		int key = DEFAULT_RSA_KEY_SIZE;
		try {
			key = getInt(CIPHER_RSA_KEYSIZE_KEY);
		}
		catch(Exception e) {
			logger.error("Failed to get RSA key size from security resources. Using default key size.", e);
		}
		return key;
	}
}
