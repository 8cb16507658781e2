package com.rennovio.framework.util.security;

public interface SecurityConstants {
	
	/*
	 * Represents the initialization vector (IV) parameter.
	 */
	String INIT_VECTOR = "IV";
	
	/*
	 * Represents q<sup>-1</sup> mod p value parameter.
	 */
	String INVERSE_Q_MOD_P = "inverseQ";
	
	/*
	 * Represents the key parameter that indicates a key is needed.
	 */
	String KEY_NEEDED = "keyNeeded";
	
	/*
	 * Represents the modulus parameter.
	 */
	String MODULUS = "modulus";
	
	/*
	 * Represents the p, a prime number parameter.
	 */
	String P = "P";
	
	/*
	 * Represents the private exponent parameter.
	 */
	String PRIVATE_EXPONENT = "privateExponent";
	
	/*
	 * Represents the public exponent parameter.
	 */
	String PUBLIC_EXPONENT = "publicExponent";
	
	/*
	 * Represents the q, a prime number parameter.
	 */
	String Q = "Q";
	
	/*
	 * Represents the secret key parameter.
	 */
	String SECRET_KEY = "secretKey";
	
	/*
	 * Represents the SHA1 cipher parameter.
	 */
	String SHA = "SHA";

	/*
	 * Represents the RC2 cipher parameter.
	 */
	String RC2 = "RC2";

	/*
	 * Represents the RSA cipher parameter.
	 */
	String RSA = "RSA";

}
