package com.rennovio.framework.util.security;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.soap.encoding.soapenc.Base64;

public class CryptoHome implements SecurityConstants {
	private static final Logger logger = Logger.getLogger(CryptoHome.class);
    
	private static RSAPublicKey rsaPublicKey = null;
	private static RC2Crypto secretKeyUtility = null;
	private static RSACrypto rsaUtility = null;

	/**
	 * This method will return a new, uninitialized instance of an EncryptionUtility
	 * of the specific type indicated by cipherSpec.
	 * 
	 * @param cipherSpec The cipher type.  "RSA" and "SHA" select those utilities;
	 *                     any other value yields an RC2 utility.
	 * @return A reference to an EncryptionUtility instance, or null if one could not be created.
	 */
	public static EncryptionUtility getInstance(String cipherSpec) {
		try {
			if (cipherSpec.equals(RSA)) {
				return new RSACrypto();
			} else if (cipherSpec.equals(SHA)) {
				return new SHA1Crypto();
			} else {
				return new RC2Crypto();
			}
		} catch (Throwable thrown) {
			logger.debug("Very bad error trying to get security module");
			logger.error(thrown.getMessage());
			return null;
		}
	}
	
	/**
	 * This method will return the Base64 encoded SHA digest of the input.  In a cloud
	 * deployment the input is salted with the digest of the customer id first.
	 * 
	 * @return The Base64 encoded digest.
	 */
	public static String digestAndEncode(String input) throws Exception {
		if (FrameworkProperties.isCloudDeployment()) {
			return digest(digest(FrameworkProperties.customerId) + input);
		} 
		return digest(input);
	}
	
	private static String digest(String input) throws Exception {
		EncryptionUtility sha = CryptoHome.getInstance(SHA);
		sha.initialize();
		EncryptedData data =  sha.encrypt(input);
		return data.getEncodedEncryptedData();
	}
	
	/**
	 * This method will return the Base64 encoded RSA encryption of the UTF-8 value,
	 * using the public key supplied by the login service.
	 * @return The encoded encrypted string, or an empty string on failure.
	 */
	public static String encryptAndEncode(String input) {
		try {
			RSACrypto rsa = (RSACrypto) CryptoHome.getInstance(RSA); 
			
			if (null == rsaPublicKey) {
				Hashtable htMap = LoginServiceRemoteCommands.getPublicKey(); 
				rsaPublicKey = RSACrypto.createKey(htMap);
			}
		
			EncryptedData data =  rsa.encryptUTF8(input, rsaPublicKey);
			
			return data.getEncodedEncryptedData();
		} catch (Exception e) {
			logger.debug("Very bad error trying to encrypt string");
			logger.error("Failed to encrypt and Encode:", e);
		}		
		
		return "";
	}

	/**
	 * This method will return the stored RC2 symmetric cryptographic utility.
	 * 
	 * @return The stored RC2 cryptographic utility, or null if none was set.
	 */
	public static RC2Crypto getCurrentSecretKeyUtility() {
		return secretKeyUtility;
	}

	/**
	 * This method will set the RC2 symmetric cryptographic utility for reuse instead of
	 * instantiating a new one.  This should be used when the secret key value wishes to be
	 * maintained.
	 * 
	 * @param currentSecretKeyUtility The RC2 cryptographic utility to store.
	 */
	public static void setCurrentSecretKeyUtility(RC2Crypto currentSecretKeyUtility) {
		secretKeyUtility = currentSecretKeyUtility;
	}

	/**
	 * This method will set the RSA asymmetric cryptographic utility for reuse instead of
	 * instantiating a new one.  This should be used when the public key modulus and exponent
	 * value wishes to be maintained.
	 * 
	 * @param currentRSAUtility The RSA cryptographic utility to store.
	 */
	public static void setCurrentRSAUtility(RSACrypto currentRSAUtility) {
		rsaUtility = currentRSAUtility;
	}

	/**
	 * This method will return the stored RSA asymmetric cryptographic utility.
	 * 
	 * @return The stored RSA cryptographic utility, or null if none was set.
	 */
	public static RSACrypto getCurrentRSAUtility() {
		return rsaUtility;
	}

	/**
	 * This method generates the password response that can be passed to ConfigNxx.
	 * 
	 * @param password The password to convert.
	 * 
	 * @param encryptedUsingSHA True if the password should be hashed with SHA-1 and
	 * Base64 encoded before the UTF-16 conversion.
	 * 
	 * @return The UTF-16 encoded password response, including the byte order mark.
	 */
	public static byte[] generateConfigNxxPasswordResponse(char[] password,
			boolean encryptedUsingSHA) {
		if (encryptedUsingSHA) {
			return CryptoHome.hashPasswordWithSha1AndConvertToUTF16(password);
		}
		else {
			return convertPasswordToUTF16(password);
		}
	}

	/**
	 * This method converts a password character array to a UTF-16 encoded string
	 * and returns the result in a byte array.
	 * 
	 * @param password The authentication password used for this session.
	 * 
	 * @return A byte[] that represents the UTF-16 encoded password;
	 */
	private static byte[] convertPasswordToUTF16(char[] password) {
		// The byte array needs 2 extra bytes to account for the BOM and 2 bytes
		// per character in
		// the string to account for UTF-16.
		byte[] passwordSByte = new byte[password.length * 2 + 2];

		// Convert the password to a UTF-16 ByteBuffer
		ByteBuffer bb = Charset.forName("UTF-16").encode(CharBuffer.wrap(password));
		bb.get(passwordSByte, 0, passwordSByte.length);

		return passwordSByte;
	}

	/**
	 * This method hashes a password (SHA-1), encodes it to base 64, converts the
	 * base 64 password to UTF-16, and returns the result in a byte array.
	 * 
	 * @param password The password used for this session.
	 * 
	 * @return a byte[] that represents the UTF-16 encoded base 64 SHA-1 hashed
	 *         password.
	 */
	private static byte[] hashPasswordWithSha1AndConvertToUTF16(char[] password) {
		// Convert the password to UTF-8
		ByteBuffer passwordUtf8Buffer = Charset.forName("UTF-8").encode(CharBuffer.wrap(password));
		byte[] passwordUtf8SByte = new byte[passwordUtf8Buffer.remaining()];
		passwordUtf8Buffer.get(passwordUtf8SByte);

		// Remove any padding byte if present
		if ((passwordUtf8SByte.length > 0) && (passwordUtf8SByte[passwordUtf8SByte.length - 1] == 0)) {
			byte[] strippedBytes = new byte[passwordUtf8SByte.length - 1];

			for (int i = 0; i < strippedBytes.length; i++) {
				strippedBytes[i] = passwordUtf8SByte[i];
			}

			passwordUtf8SByte = strippedBytes;
		}

		try {
			// Get an instance of the SHA-1 algorithm from the pre-loaded
			// provider.
			MessageDigest mdSha1 = null;
			mdSha1 = MessageDigest.getInstance("SHA-1");

			// Digest the byte[] that represents the password and Base64 encode
			// the result.
			String passwordDigest = Base64.encode(mdSha1.digest(passwordUtf8SByte));

			// character array needs 2 extra bytes to account for the BOM and 2 bytes per character in
			// the string to account for UTF-16.
			byte[] passwordSHA1HashSByte = new byte[(passwordDigest.length() * 2) + 2];

			// Convert the digest to a UTF-16 ByteBuffer
			ByteBuffer bb = Charset.forName("UTF-16").encode(CharBuffer.wrap(passwordDigest));
			bb.get(passwordSHA1HashSByte, 0, passwordSHA1HashSByte.length);
			
			return passwordSHA1HashSByte;
		} catch (NoSuchAlgorithmException e) {
			// This shouldn't happen. JVM should be pre-configured to support
			// SHA-1.
			logger.error("The current Java implementation does not support SHA-1 message digesting.");
		}

		return new byte[0];
	}

	/**
	 * This method generates a challenge response to be used to register
	 * with ConfigNxx. 
	 * 
	 * @param sessionNonce The session nonce expected for this authentication session,
	 * represented as a byte array.
	 * @param passwordSByte The UTF-16 password response, including its leading
	 * byte order mark, represented as a byte array.
	 * 
	 * @return The MD5 digest of the password (without its BOM), two zero bytes
	 * and the nonce.
	 */
	public static byte[] generateConfigNxxChallengeResponse(byte[] sessionNonce, byte[] passwordSByte) {
		byte[] sAEChallengeReturn;
		byte[] toDigestAddendum = new byte[passwordSByte.length + sessionNonce.length];

		// the first two bytes of the password are its BOM and are skipped
		int bytesToSkip = 2;
		int i = 0;

		for (byte b : passwordSByte) {
			if (bytesToSkip > 0) {
				bytesToSkip--;
			} else {
				// append sData with password
				toDigestAddendum[i++] = b;
			}
		}

		// Leave two zero bytes in place of the BOM
		i++;
		i++;

		// Append sData with challenge
		for (byte b : sessionNonce) {
			toDigestAddendum[i++] = b;
		}

		try {
			// *MD5 Authorization Challenge
			MessageDigest mdMD5 = null;
			mdMD5 = MessageDigest.getInstance("MD5");

			// digest input
			sAEChallengeReturn =  mdMD5.digest(toDigestAddendum);
		} catch (NoSuchAlgorithmException e) {
			// This shouldn't happen. JVM should be pre-configured to support
			// MD5.
			sAEChallengeReturn = new byte[0];
			logger.error("Couldn't initialize an MD5 message digester.");
		}
		
		return sAEChallengeReturn;
	}

}
