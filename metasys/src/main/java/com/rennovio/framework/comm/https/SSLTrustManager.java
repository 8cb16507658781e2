package com.rennovio.framework.comm.https;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.DictionaryUtil;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Certificate Trust Manager implements the required interface methods to pass
 * the certificate validation. It also takes care of validating the certificate
 * for Expiry & chain-match (against the Windows root store or the Mac
 * keychain). self-signed and any untrusted certificates. The certificate is
 * taken from the list of Server certificates received during the https
 * handshake
 */
public class SSLTrustManager implements X509TrustManager {

	private static Logger logger = Logger.getLogger(SSLTrustManager.class.getName());
	private List<String> certificateInfo = new ArrayList<>();

	/**
	 * Accepts the client certificate chain without checks.
	 * 
	 * @param chain    X509Certificate Chain
	 * @param authType authentication type
	 * @throws CertificateException reading certificate failure
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	/**
	 * Checks the server certificate chain and records the resulting trust state.
	 * 
	 * @param chain    X509Certificate Chain
	 * @param authType authentication type
	 * @throws CertificateException reading certificate failure
	 */
	@Override
	public synchronized void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new IllegalArgumentException("null or zero-length certificate chain");
		}

		if (authType == null || authType.length() == 0) {
			throw new IllegalArgumentException("null or zero-length authentication type");
		}

		List<X509Certificate> chainList = new ArrayList<>();

		for (X509Certificate cert : chain) {
			chainList.add(cert);
		}

		certificateInfo.clear();
		X509Certificate receivedCertificate = chainList.get(0);

		boolean selfSigned = isSelfSigned(receivedCertificate);
		boolean expiryCheck = isExpired(receivedCertificate);
		boolean hostNameCheck = isValidHostName(FrameworkProperties.getHostName(), receivedCertificate);
		boolean chainCheck = isValidChain(chainList);

		LangStringResources.reloadLangStringResources();
		LangStringResources.reloadUIStrings();
		DictionaryUtil.clearDictionaryCache();

		if (!expiryCheck && hostNameCheck && chainCheck) {
			ConnectionQuality.setHttpsState(ConnectionQuality.HttpsState.HTTPS_TRUSTED);
		} else if (selfSigned && !expiryCheck && hostNameCheck) {
			ConnectionQuality.clearConnectionInfoList();
			ConnectionQuality.addConnectionInfoList(LangStringResources.getString("https.certificate.SelfSigned.detail"));
			ConnectionQuality.setHttpsState(ConnectionQuality.HttpsState.HTTPS_SELF_SIGNED);
		} else {
			if (selfSigned) {
				certificateInfo.add("&bull;  " + LangStringResources.getString("https.certificate.SelfSigned.detail"));

			}

			if (expiryCheck) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				String date1 = sdf.format(receivedCertificate.getNotBefore());
				String date2 = sdf.format(receivedCertificate.getNotAfter());
				certificateInfo
						.add(MessageFormat.format(LangStringResources.getString("https.certificate.Expired"), date1, date2));
			}

			if (!hostNameCheck) {
				certificateInfo.add(LangStringResources.getString("https.certificate.InvalidHostName"));
			}

			if (!chainCheck && !selfSigned && !expiryCheck) {
				certificateInfo.add(LangStringResources.getString("https.certificate.InvalidChain"));
			}
			ConnectionQuality.addConnectionInfoList(certificateInfo);
			ConnectionQuality.setHttpsState(ConnectionQuality.HttpsState.HTTPS_UNTRUSTED);
		}

	}

	/**
	 * Validates the server certificate chain against the system root keystore
	 * 
	 * @param chainList chain of certificates
	 * @return true or false
	 */
	private static boolean isValidChain(List<X509Certificate> chainList) {
		X509Certificate certificate = chainList.get(0);
		KeyStore sdkttrustStore;

		try {
			if (FrameworkProperties.isMac()) {
				sdkttrustStore = KeyStore.getInstance("KeyChainStore", "Apple");
				sdkttrustStore.load(null, null);
			} else {
				sdkttrustStore = KeyStore.getInstance("Windows-ROOT");
				sdkttrustStore.load(null, null);
			}

			X509CertSelector certSelector = new X509CertSelector();
			certSelector.setCertificate(certificate);

			PKIXBuilderParameters pkixBuilderParams = new PKIXBuilderParameters(sdkttrustStore, certSelector);
			pkixBuilderParams.setRevocationEnabled(false);

			CertStoreParameters intermediateCertStoreParams = new CollectionCertStoreParameters(chainList);

			CertStore intermediateCertStore = CertStore.getInstance("Collection", intermediateCertStoreParams);

			pkixBuilderParams.addCertStore(intermediateCertStore);

			CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");

			PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(pkixBuilderParams);

			logger.info("Certificate Chain Built successfully" + result.getCertPath());
			return true;
		} catch (CertPathBuilderException e) {
			return false;
		} catch (Exception e) {
			logger.error("Certificate parsing Exception" + e.getMessage());
			return false;
		}
	}

	/**
	 * Validates the certificate for expiry
	 * 
	 * @param receivedCertificate single X509Certificate
	 * @return true or false
	 */
	public static boolean isExpired(X509Certificate receivedCertificate) {
		Date notBefore = receivedCertificate.getNotBefore();
		Date notAfter = receivedCertificate.getNotAfter();
		Date now = new Date();

		if (now.before(notBefore)) {
			return true;
		}

		if (now.after(notAfter)) {
			return true;
		}

		return false;

	}

	/**
	 * Validate the certificate for self signed
	 * 
	 * @param receivedCertificate single X509Certificate
	 * @return true if self signed; otherwise false.
	 */
	public static boolean isSelfSigned(X509Certificate receivedCertificate) {
		try {

			receivedCertificate.verify(receivedCertificate.getPublicKey());
			return true;

		} catch (SignatureException e) {
			return false;
		} catch (InvalidKeyException e) {
			return false;
		} catch (Exception e) {
			logger.error("Exception Occured" + e.getMessage());
			return false;

		}

	}

	/**
	 * Validate the host name with certificate subject alternate names or common
	 * name.
	 * 
	 * @param hostName        host name
	 * @param certificateData single X509Certificate
	 * @return true or false
	 */
	public static boolean isValidHostName(final String hostName, X509Certificate certificateData) {

		try {

			Collection<List<?>> sANs = certificateData.getSubjectAlternativeNames();

			if (isIpv4Address(hostName)) {

				if (sANs != null) {
					for (List<?> sAN : sANs) {
						if (sAN.size() == 2) {
							if (((Integer) sAN.get(0)).intValue() == 7) {
								String ip = (String) sAN.get(1);
								if (hostName.equalsIgnoreCase(ip)) {
									return true;
								}
							}
						}

					}
					return false;
				} else {
					return false;
				}

			} else {

				boolean dns = false;

				if (sANs != null) {
					for (List<?> sAN : sANs) {
						if (sAN.size() == 2) {
							if (((Integer) sAN.get(0)).intValue() == 2) {
								dns = true;
								String dnsName = (String) sAN.get(1);
								if (matchHostName(hostName, dnsName)) {
									return true;
								}
							}
						}

					}
				}

				if (dns == false) {

					String cn = getCommonName(certificateData);
					if (cn != null) {
						if (matchHostName(hostName, cn)) {
							return true;
						} else {
							return false;
						}
					}

				} else {
					return false;
				}

			}

		} catch (CertificateParsingException e) {
			logger.error("Certificate Parsing Exception : " + e.getMessage());
			return false;
		}
		return false;

	}

	public static boolean isIpv4Address(String input) {

		String[] parts = input.split("\\.");
		if (parts.length != 4) {
			return false;
		}

		for (String s : parts) {
			try {
				int i = Integer.parseInt(s);
				if (i < 0 || i > 255) {
					return false;
				}
			} catch (NumberFormatException ex) {
				return false;
			}
		}

		return true;
	}

	public static boolean matchHostName(String host, String pattern) {
		if (pattern.startsWith("*.")) {
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equalsIgnoreCase(pattern.substring(1));
		}
		return host.equalsIgnoreCase(pattern);
	}

	/**
	 * Retrieve the CN (Common Name) of this certificate. If several are present,
	 * the last one is returned.
	 * 
	 * @return The CN of this cert, or null if none found
	 */
	public static String getCommonName(X509Certificate certificateData) {

		String name = certificateData.getSubjectX500Principal().getName();
		LdapName ldapDN;
		try {
			ldapDN = new LdapName(name);
			String cn = null;

			for (Rdn rdn : ldapDN.getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType()))
					cn = rdn.getValue().toString();
			}
			return cn;
		} catch (InvalidNameException e) {

			return null;
		}

	}

	/**
	 * @return the accepted issuers
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
