package com.rennovio.framework.comm.https;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

/**
 * This Class is a Factory class for SSLContext for use with HTTPS transport.
 */
public class SSLContextFactory {

	private static Logger logger = Logger.getLogger(SSLContextFactory.class.getName());

	private static SSLContext sslContext = null;

	private SSLContextFactory() {
	}

	/**
	 * This method initializes the SSLContext provided it has respective trust
	 * managers to trust or not the management station
	 * 
	 * @param verifier     public interface HostnameVerifier as reference
	 * @param trustManager TrustManager list as reference
	 */
	private static void initialize(HostnameVerifier verifier, TrustManager[] trustManager) {
		HostnameVerifier hv = new SSLHostNameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
		try {
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, trustManager, new SecureRandom());
			SSLParameters sslParams = sslContext.getDefaultSSLParameters();
			List<String> cipherSuitesList = new ArrayList<>(Arrays.asList(sslParams.getCipherSuites()));
			cipherSuitesList.retainAll(Arrays.asList(new String[] { "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
					"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_CBC_SHA256" }));
			String[] filteredCipherSuitesArray = cipherSuitesList.toArray(new String[cipherSuitesList.size()]);
			sslParams.setCipherSuites(filteredCipherSuitesArray);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(verifier);

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

	}

	/**
	 * This method initializes the SSLContext with predominant default hostname
	 * verifier in the libraries and the Trust manager which trusts all the
	 * management station certificates which come its way
	 */
	public static void initialize() {
		HostnameVerifier verifier = new SSLHostNameVerifier();
		TrustManager[] trustManager = new TrustManager[] { new SSLTrustManager() };
		initialize(verifier, trustManager);
	}
}
