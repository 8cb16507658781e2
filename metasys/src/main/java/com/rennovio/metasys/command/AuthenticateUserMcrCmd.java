/*
 * Logs a user in to the server, using either an encrypted or a plain-text login. The static
 * getPublicKey asks the server once for its key parameters. It records in shared static flags
 * whether encryption is needed and whether the connection is trusted HTTPS, and every instance
 * reads these flags. On the encrypted path, execute builds the credentials through
 * setUserCredentials. That method hashes the password when needsHashing is set, and over trusted
 * HTTPS it returns the credentials element as is. Otherwise it wraps them as RC2 ciphertext plus
 * an RSA-encrypted RC2 key, and execute sends the result to the login call chosen by the domain
 * type.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.security.PrincipleCredentials;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.https.ConnectionQuality;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.framework.util.security.EncryptedData;
import com.rennovio.framework.util.security.EncryptionUtility;
import com.rennovio.framework.util.security.RC2Crypto;
import com.rennovio.framework.util.security.RC2EncryptedData;
import com.rennovio.framework.util.security.RSACrypto;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.SecurityConstants;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AuthenticateUserMcrCmd extends AbstractCommand {
	private static final String LOGIN_DEFAULT_NS = "http://vendor.example/MetasysIII/WebServices/Security/LoginService/";
	private static final Logger logger = Logger.getLogger(AuthenticateUserMcrCmd.class);

	/**
	 * All instances share one RC2 utility and one RSA utility. getPublicKey initializes them and
	 * registers them as CryptoHome's current utilities.
	 */
	private static final RC2Crypto rc2Crypto = (RC2Crypto)CryptoHome.getInstance("RC2");
	private static final RSACrypto rsaCrypto = (RSACrypto)CryptoHome.getInstance("RSA");

	/**
	 * hasKey becomes true only after a fetch in which the server answered keyNeeded true; while it
	 * is false, each getPublicKey call fetches again. keyFetchFailed records whether the last
	 * fetch threw, and execute uses it to decide on a retry.
	 */
	private static boolean hasKey = false;
	private static boolean keyFetchFailed = false;

	/**
	 * The local domain is the default, and execute sends it to the login service.
	 */
	private SecurityConstants.DomainType domainType = SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN;
	private String userName;
	private String networkDomain;
	private String rawPassword;
	private boolean successful = false;
	private String customerId;

	/**
	 * Each completed key fetch sets this, true only when the HTTPS state is trusted; while true,
	 * the password is neither hashed nor wrapped in RC2.
	 */
	public static boolean isSecureConnection = false; //use Https/Ssl

	/**
	 * Once a key is held, this does nothing. A missing keyNeeded entry counts as false. When the
	 * server wants encryption, the RSA utility is loaded from the returned parameters and the RC2
	 * utility is initialized. Fetch failures are logged and flagged, not thrown, so callers must
	 * check keyFetchFailed or hasKey.
	 */
	@SuppressWarnings("unchecked")
	public static void getPublicKey() {
		if (!hasKey) {
			try {
				Hashtable keys = LoginServiceRemoteCommands.getPublicKey();
				// The failure flag is cleared as soon as a fetch returns, so a later success
				// undoes an earlier failure.
				keyFetchFailed = false;
				Boolean keyNeededFlag = (Boolean) keys.get("keyNeeded");

				if (logger.isDebugEnabled()) {
					logger.debug("Used encrypted login = " + keyNeededFlag);
				}

				hasKey = keyNeededFlag != null ? keyNeededFlag.booleanValue() : false;

				// This is refreshed on every completed fetch, including those where no key is
				// needed.
				isSecureConnection = ConnectionQuality.getHttpsState() == ConnectionQuality.HttpsState.HTTPS_TRUSTED;

				if (hasKey) {
					rsaCrypto.initializeFromParameters(keys);
					rc2Crypto.initialize();
					CryptoHome.setCurrentSecretKeyUtility(rc2Crypto);
					CryptoHome.setCurrentRSAUtility(rsaCrypto);
				}
			} catch (CommandExecutionException e) {
				logger.error("Failed to get public key:", e);
				keyFetchFailed = true;
			}
		}
	}

	/**
	 * Encrypts data with the shared RC2 utility and keeps no result. With debug logging on, it
	 * decrypts the ciphertext again to check the round trip, and only logs a failure there.
	 */
	public void encrypt(String data) throws CommandExecutionException {
		RC2EncryptedData ed = encryptTheCredentials(rc2Crypto,data);
		if(logger.isDebugEnabled() ){
			try {
				rc2Crypto.decrypt(ed);
				logger.debug("Credentials encrypted and verified.");
			} catch (Exception e) {
				logger.debug("Exception dcrypting encryptedCredentials.",e);
			}
		}
	}
	/**
	 * Builds the credentials sent to login. isPasswordEncrypted is false over trusted HTTPS;
	 * otherwise it is the inverse of needsHashing. So a hashed local password is marked false, and
	 * a raw Active Directory or RADIUS password over plain HTTP is marked true. A null or empty
	 * customerId is left out.
	 */
	private Element setUserCredentials(String userName, String password, boolean needsHashing, String domain, String customerId)
	throws CommandExecutionException {
		Element encryptedData = null;

		getPublicKey();

		String plainData = needsHashing ? hashThePassword(password) : password;

		encryptedData = XmlUtil.createEncryptedDataElement();

		//create principal credentials
		PrincipleCredentials pc = new PrincipleCredentials();
		pc.setPassword(plainData);
		pc.setUserName(userName);
		pc.setDomain(domain);
		if(isSecureConnection) {
			pc.setIsPasswordEncrypted(false);
		} else {
			pc.setIsPasswordEncrypted(!needsHashing);
		}
		if(customerId!=null && !customerId.isEmpty()){
			pc.setCustomerId(customerId);
		}
		// The temporary element belongs to the same document as encryptedData, so the Credentials
		// node taken from it shares that owner document.
		Element ele = encryptedData.getOwnerDocument().createElement("temp");
		try {
			BusinessObjectFactory.serializeBusinessObject(pc, ele);
		} catch (Exception e) {
			logger.error("Failed to create principal credentials.",e);
			throw new CommandExecutionException("Failed to create principal credentials.");
		}

		// Only the first Credentials element produced by serialization is used. Its xmlns
		// attribute places it in the login service namespace.
		Node credNode = ele.getElementsByTagName("Credentials").item(0);
		((Element)credNode).setAttribute("xmlns", LOGIN_DEFAULT_NS);

		// Over trusted HTTPS, the plain credentials element is returned and the encryptedData
		// element is not used.
		if(isSecureConnection) {
			return (Element)credNode;
		} else {
			String dataToEncrypt = XmlUtil.getElementAsString((Element) credNode,true);
			RC2EncryptedData ed = encryptTheCredentials(rc2Crypto, dataToEncrypt);

			if (logger.isDebugEnabled() ) {
				try {
					rc2Crypto.decrypt(ed);
					logger.debug("Credentials encrypted and verified.");
				} catch (Exception e) {
					logger.debug("Exception dcrypting encryptedCredentials.",e);
				}
			}
			// ISO-8859-1 maps each byte 0 to 255 to the one character with the same value, so the
			// string given to RSA carries every key byte.
			byte[] binarySecretKey = ed.getEncodedSecretKey();
			EncryptedData rsaEncryptedKey = encrypt(rsaCrypto,new String(binarySecretKey, java.nio.charset.StandardCharsets.ISO_8859_1));

			// The RSA-wrapped key goes into the key info, and the RC2 ciphertext with its IV goes
			// into the cipher data of the same element.
			XmlUtil.keyInfoElement(encryptedData,rsaEncryptedKey.getEncodedEncryptedData());
			XmlUtil.cipherDataElement(encryptedData,ed.getEncodedEncryptedData(),ed.getEncodedIV());

			return encryptedData;
		}
	}

	public void execute() throws CommandExecutionException {
		long start = 0;
		if (logger.isDebugEnabled()) {
			start = System.currentTimeMillis();
		}

		// Any stored MVE password hash is cleared first, so it is set again only after a login
		// call returns.
		if (FrameworkProperties.useMVE) {
			MVEUtil.setHshprd(null);
		}

		// A retry happens only after a recorded failure. The encrypted branch below needs an
		// earlier successful getPublicKey to have set hasKey.
		if (!hasKey && keyFetchFailed) {
			getPublicKey();
			if (keyFetchFailed) {
				throw new CommandExecutionException("Failed to get public key.");
			}
		}

		if (hasKey) { // Controller supports cryptography
			// Example: a local domain over plain HTTP hashes the password, and the same domain
			// over trusted HTTPS sends it raw. Active Directory and RADIUS never hash.
			boolean needsHashing = ((domainType != SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN
							&&
							domainType != SecurityConstants.DomainType.RADIUS_DOMAIN)
							&&
							(!isSecureConnection));
			Element encryptedData = setUserCredentials(userName, rawPassword, needsHashing, networkDomain, customerId);
			if (logger.isDebugEnabled()) {
				long stop = System.currentTimeMillis() - start;
				logger.debug("Login encryption took " + stop + " milliseconds");
			}

			// Local and RADIUS logins go through the login service. Active Directory uses single
			// sign-on validation when that preference is on, otherwise the network-domain login if
			// AD authentication is enabled. Every other case throws.
			if (domainType == SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN
					|| domainType == SecurityConstants.DomainType.RADIUS_DOMAIN) { //Radius Authentication feature
				LoginServiceRemoteCommands.login(encryptedData, null, isSecureConnection);
			} else if (domainType == SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN) {
				if (SystemPreferenceManager.getInstance().getSingleSignOn()) {
					ActiveDirectoryRemoteCommands.validateSingleSignOnADUser(encryptedData, null, isSecureConnection);
				} else {
					if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()){
						ActiveDirectoryRemoteCommands.loginToNetworkDomain(encryptedData, isSecureConnection);
					} else {
						throw new CommandExecutionException("Invalid domain value.");
					}
				}
			} else {
				throw new CommandExecutionException("Unspecified domainType value.");
			}

			if (FrameworkProperties.useMVE) {
				// The hash of the raw password is stored whether or not this login hashed it.
				MVEUtil.setHshprd(hashThePassword(rawPassword));
			}
		} else {
			// No RC2 utility stays registered for a plain-text session.
			CryptoHome.setCurrentSecretKeyUtility(null);
			LoginServiceRemoteCommands.plainTextLogin(userName,rawPassword);
		}

		// This is reached only when no step threw, so isSuccessfull stays false after any failure.
		successful = true;
	}


	/**
	 * Any digest failure is logged and rethrown as CommandExecutionException.
	 */
	private String hashThePassword(String password) throws CommandExecutionException {
		String digestAndEncodedPassword = null;
		try {
			digestAndEncodedPassword=CryptoHome.digestAndEncode(password);
		} catch (Exception e) {
			logger.error("Failed to hash the password.", e);
			throw new CommandExecutionException("Failed to hash the password.");
		}
		return digestAndEncodedPassword;
	}

	/**
	 * The result of encrypt is cast to RC2EncryptedData. Any exception is logged and rethrown as
	 * CommandExecutionException.
	 */
	private RC2EncryptedData encryptTheCredentials(RC2Crypto crypto, String data)
	throws CommandExecutionException {
		RC2EncryptedData rc2ed = null;
		try {
			rc2ed = (RC2EncryptedData)crypto.encrypt(data);
		} catch (Exception e) {
			logger.error("Failed to encrypt the credentials.", e);
			throw new CommandExecutionException("Failed to encrypt the credentials.");
		}
		return rc2ed;
	}



	/**
	 * Wraps encryption through any EncryptionUtility; here it wraps the RC2 key with RSA.
	 */
	private EncryptedData encrypt(EncryptionUtility crypto, String data)
	throws CommandExecutionException {
		EncryptedData rsaed = null;
		try {
			rsaed = crypto.encrypt(data);
		} catch (Exception e) {
			logger.error("Failed to encrypt value.", e);
			throw new CommandExecutionException("Failed to encrypt value.");
		}
		return rsaed;
	}

	public void setRawPassword(String password) {
		rawPassword = password;
	}

	public void setUserName(String name) {
		userName = name;
	}

	public void setDomainType(SecurityConstants.DomainType domain) {
		domainType = domain;
	}

	public void setNetworkDomain(String domain) {
		networkDomain = domain;
	}

	public boolean isSuccessfull() {
		return successful;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
};
