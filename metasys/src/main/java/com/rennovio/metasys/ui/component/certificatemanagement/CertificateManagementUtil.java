/*
 * Helpers for a certificate-management screen: they turn XML attribute nodes into CSR and
 * SSLCertificate objects, follow issuer links among a list of certificates to judge whether a
 * chain ends, collect a device's certificates together with their issuing CA certificates, and
 * build HTTPS status icons and HTML tooltips. Every chain walk tests one link with
 * validateCertificateChain, and getCertificateStatus and getCertificateStatusTooltip reach it
 * through findMissingCertificate. Expiry warnings combine certificates from the controller with
 * per-site renewal periods read over the remote web service. Other methods export a certificate as
 * PEM or DER files and check an export password by trial decryption of a file.
 */
package com.rennovio.metasys.ui.component.certificatemanagement;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.navigationtreeeditor.NavigationTreeUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.io.pem.PemObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * Stateless static helpers; the logger is the only field and is used for failures that are
 * reported as false or skipped.
 */
public class CertificateManagementUtil 
{
	private static final Logger logger = Logger.getLogger(CertificateManagementUtil.class);
	
	/**
	 * Reads each node's attributes into a CSR. Every attribute named here must be present, because
	 * a missing one makes getNamedItem return null and the following getNodeValue call throws a
	 * NullPointerException that is not caught here.
	 */
	public static List<CSR> parseCSRs(NodeList nodes)
    {
		List<CSR> csrs = new ArrayList<CSR>();
    	for (int i = 0; i < nodes.getLength(); i++)
    	{
    		NamedNodeMap node = nodes.item(i).getAttributes();
    		// The Reference attribute becomes the CSR id, passed second to the constructor after
    		// the requested date.
    		String id = node.getNamedItem("Reference").getNodeValue();
    		String requestedDate = node.getNamedItem("requesteddate").getNodeValue();
    		String email = node.getNamedItem("email").getNodeValue();
    		String organizationName = node.getNamedItem("orgname").getNodeValue();
    		String organizationalUnit = node.getNamedItem("orgunit").getNodeValue();
    		String city = node.getNamedItem("city").getNodeValue();
    		String state = node.getNamedItem("state").getNodeValue();
    		String country = node.getNamedItem("country").getNodeValue();
    		csrs.add(new CSR(requestedDate, id, email, organizationName, organizationalUnit, city, state, country));
    	}
    	return csrs;
    }
	
	/**
	 * Builds one SSLCertificate per node. CertificateType, StartDate, EndDate, CertificateId,
	 * Issuer and Subject must be present. UsageCount, Reference, AKID and SKID may be absent;
	 * their absence surfaces as a NullPointerException from getNodeValue, which is caught and
	 * replaced with a default.
	 */
	public static List<SSLCertificate> parseCertificates(NodeList nodes)
    {
		List<SSLCertificate> certificates = new ArrayList<SSLCertificate>();
    	for (int i = 0; i < nodes.getLength(); i++)
    	{
    		NamedNodeMap node = nodes.item(i).getAttributes();
    		String type = node.getNamedItem("CertificateType").getNodeValue();
    		int usageCount = 0;
    		// Without a UsageCount attribute the count stays 0; a non-numeric value throws
    		// NumberFormatException, which this method does not catch.
    		try {
    			usageCount = Integer.parseInt(node.getNamedItem("UsageCount").getNodeValue());
    		} catch (NullPointerException e) {
    			// no usage count attribute: keep 0
    		}
    		
    		// deviceReference doubles as a usage label. A Server certificate carries its device
    		// reference, or None when the attribute is absent. Other types get None, Single or
    		// Multiple from the usage count, so UsageCount 3 gives Multiple. checkHostnamesMatch
    		// and getCertRenewalPeriod test for these literal labels.
    		String deviceReference = "";
    		if (type.equals("Server"))
    		{
    			try {
    				deviceReference = node.getNamedItem("Reference").getNodeValue();
    			} catch (NullPointerException e) {
    				deviceReference = "None";
    			}
    		}
    		else if (usageCount == 0)
    		{
    			deviceReference = "None";
    		}
    		else if (usageCount == 1)
    		{
    			deviceReference = "Single";
    		}
    		else if (usageCount > 1)
    		{
    			deviceReference = "Multiple";
    		}
    		
    		String startDateString = node.getNamedItem("StartDate").getNodeValue();
    		String endDateString = node.getNamedItem("EndDate").getNodeValue();
    		String id = node.getNamedItem("CertificateId").getNodeValue();
    		String issuer = node.getNamedItem("Issuer").getNodeValue();
    		String subject = node.getNamedItem("Subject").getNodeValue();
    		
    		String akid;
    		try {
    			akid = node.getNamedItem("AKID").getNodeValue();
    			// An AKID such as KeyID=ab12 becomes AB12, so it can equal an SKID in
    			// validateCertificateChain; values without the prefix are kept unchanged.
    			if (akid.startsWith("KeyID="))
        		{
        			akid = akid.substring(akid.indexOf("KeyID=") + "KeyID=".length(), akid.length()).toUpperCase();
        		}
    		} 
    		catch (NullPointerException e) 
    		{
    			// N/A is the marker that makes validateCertificateChain skip key-identifier
    			// matching.
    			akid = "N/A";
    		}
    		
			String skid;
			try {
				skid = node.getNamedItem("SKID").getNodeValue();
    		} catch (NullPointerException e) {
    			skid = "N/A";
    		}
    		
    		SSLCertificate certificate = new SSLCertificate(issuer, type, deviceReference, startDateString, endDateString, id, subject, akid, skid, usageCount, false, "", "", "");
    		certificate.getHostname();
    		certificates.add(certificate);
    	}
    	return certificates;
    }
	
	/**
	 * Check if a certificate is valid for the input hostname
	 * @param certificate
	 * @param hostname
	 * @return true if the certificate is valid at the hostname, OR the certificate is a trusted root/intermediate
	 */
	public static boolean checkHostnamesMatch(SSLCertificate certificate, String hostname)
	{
		// Certificates labelled None and all Intermediate or Root certificates pass without a
		// hostname test. Otherwise the comparison ignores case, so Host.Example matches
		// host.example.
		if (certificate.getDeviceReference().equals("None") || certificate.getType().equals("Intermediate") || certificate.getType().equals("Root"))
		{
			return true;
		}
		return certificate.getHostname().equalsIgnoreCase(hostname);
	}
	
	/**
	 * Callers pass a candidate issuer's subject and SKID as the first and third arguments, and the
	 * examined certificate's own issuer and AKID as the second and fourth. A true result therefore
	 * means the candidate issued that certificate. Example: an SKID of AB12 equal to an AKID of
	 * AB12 matches even when the names differ; when either identifier is N/A, only subject equal
	 * to issuer counts.
	 */
	public static boolean validateCertificateChain(String childSub, String parentIss, String childSki, String parentAki)
	{
		// when both key identifiers are known, match on the keys or on subject/issuer
		// otherwise fall back to matching the subject against the issuer
		if (!parentAki.equals("N/A") && !childSki.equals("N/A")) 
		{
			return parentAki.equals(childSki) || childSub.equals(parentIss);
		} 
		else 
		{
			return childSub.equals(parentIss);
		}
	}
	
	/**
	 * Follows issuer links upward, taking the first match in list order at each step. It is true
	 * once a Root-typed certificate is reached or a certificate matches itself as issuer, and
	 * false when no certificate in the list matches as issuer. Later candidates are not tried once
	 * one has matched.
	 */
	public static boolean isCertChainComplete(List<SSLCertificate> certs, SSLCertificate cert)
    {
    	// base case: trust store - valid stopping point
    	if (cert.getType().equals("Root"))
    	{
    		return true;
    	}
    	
    	// run through all certs trying to find an issuer match
    	String issuer = cert.getIssuer();
    	// The variable holds the certificate's AKID, which a candidate issuer's SKID must equal.
    	String skid = cert.getAkid();
        for (int i = 0; i < certs.size(); i++) 
        {
        	SSLCertificate c = certs.get(i);
            // if the keys or the issuer and subject match, it is the next link in the chain
            if (validateCertificateChain(c.getSubject(), issuer, c.getSkid(), skid)) 
            {
            	// A match with the same id means the certificate issued itself, which ends the
            	// walk as a complete chain.
            	if (c.getId().equals(cert.getId()))
            	{
            		// prevent circular loops, return as valid
            		return true;
            	}
            	else
            	{
            		return isCertChainComplete(certs, c);
            	}
            }
        }
        // did not find chain
        return false;
    }
	
	/**
	 * Checks the first Server-typed certificate of the device only. It returns null when that
	 * chain ends, the placeholder from findMissingCertificate when a link is absent, and a
	 * placeholder built from the text No Server Certificate when the device has no Server
	 * certificate.
	 */
	public static SSLCertificate getMissingCertificate(SecureDevice device)
	{
		List<SSLCertificate> certs = device.getCertificates();
		for (SSLCertificate cert : certs)
		{
			if (cert.getType().equals("Server"))
			{
				return findMissingCertificate(certs, cert);
			}
		}
		return new SSLCertificate("No Server Certificate", true);
	}
	
	/**
	 * 
	 * @param certs
	 * @param cert
	 * @return null if the chain is good, otherwise a missing-certificate placeholder for the first issuer not found
	 */
	private static SSLCertificate findMissingCertificate(List<SSLCertificate> certs, SSLCertificate cert)
    {
    	// next issuer
    	String issuer = cert.getIssuer();
    	// check if last in chain 
        if (cert.getSubject().equals(issuer)) 
        {
            // Equal subject and issuer mark the top of the chain. Unlike isCertChainComplete, the
            // Root type is not consulted, so a Root certificate whose subject differs from its
            // issuer is still searched for an issuer.
            return null;
        }
        String skid = cert.getAkid();
        for (int i = 0; i < certs.size(); i++) 
        {
            SSLCertificate c = certs.get(i);
            // As in isCertChainComplete, the first candidate in list order that matches decides
            // the result.
            if (validateCertificateChain(c.getSubject(), issuer, c.getSkid(), skid)) 
            {
            	if (c.getId().equals(cert.getId()))
            	{
            		// prevent circular loops, return as valid
            		return null;
            	}
            	else
            	{
            		// continue up the chain with the issuing cert
            		return findMissingCertificate(certs, c);
            	}
            }
        }
        // did not find chain
        return new SSLCertificate(issuer, true);
    }
	
	/**
	 * Get all of the certificates for a specific device - including all intermediate and root certificates
	 * @param certificates - all certificates to include for search
	 * @param deviceReference - reference id of the device to search for
	 * @return list of certificates for said device
	 */
	public static List<SSLCertificate> getAssociatedCertificates(List<SSLCertificate> certificates, String deviceReference)
	{
		// The result lists each certificate of the device followed by its ancestors. A CA shared
		// by two device certificates is added once for each, so duplicates can appear.
		List<SSLCertificate> assocCerts = new ArrayList<SSLCertificate>();
		
		// loop through all certificates looking for deviceReference
		for(SSLCertificate cert : certificates)
		{
			// Matching is exact, so passing a usage label such as Single selects every certificate
			// carrying that label.
			if(cert.getDeviceReference().equals(deviceReference))
			{
				// add this certificate to the associated certificates list
				assocCerts.add(cert);
				// add all certificates that this certificate is related to
				if(!cert.isSelfSigned())
				{
					// Self-signed certificates are their own issuer, so no ancestor search is made
					// for them.
					assocCerts.addAll(findAssociatedCertificates(certificates, cert));
				}
			}
		}
		
		return assocCerts;
	}
	
	/**
	 * recursively finds all certificates related to the passed in certificate
	 * @param certificates - all certificates to search through
	 * @param cert - start certificate
	 * @return list of all certs related to the passed in cert
	 */
	private static List<SSLCertificate> findAssociatedCertificates(List<SSLCertificate> certificates, SSLCertificate cert)
	{
		// Unlike findMissingCertificate, the search does not stop at the first match. Every
		// certificate that matches as issuer is added, followed by its own ancestors, which gives
		// a depth-first list over all ancestry paths.
		List<SSLCertificate> ancestorCerts = new ArrayList<SSLCertificate>();

		// next issuer
    	String issuer = cert.getIssuer();

        String skid = cert.getAkid();
        for (int i = 0; i < certificates.size(); i++) 
        {
            SSLCertificate c = certificates.get(i);
            
            if (validateCertificateChain(c.getSubject(), issuer, c.getSkid(), skid)) 
            {
            	// Skipping the self-match keeps a self-issued certificate from recursing on
            	// itself, and it is not added again.
            	if (c.getId().equals(cert.getId()))
            	{
            		// prevent circular loops
            	}
            	else
            	{
            		// continue up the chain with the issuing cert
            		ancestorCerts.add(c);
            		// make recursive call now
            		ancestorCerts.addAll(findAssociatedCertificates(certificates, c));
            	}
            }
        }
		
		return ancestorCerts;
	}
	
	/**
	 * Computes the indentation prefix for a certificate row. The given tabLevel is returned
	 * unchanged for missing placeholders, Root certificates and self-issued certificates.
	 * Otherwise the method recurses on the first device certificate that issued this one, with
	 * four spaces as the next level, and appends four spaces when no issuer is found. Example: a
	 * server certificate issued by a Root gives tabLevel plus four spaces.
	 */
	public static String getTabLevel(SecureDevice device, SSLCertificate certificate, String tabLevel)
    {
		String issuer = certificate.getIssuer();
		String skid = certificate.getAkid();
        
		// The last test is true when the certificate matches itself as issuer, that is, when it is
		// self-issued.
		if(certificate.isMissing() || certificate.getType().equals("Root") || validateCertificateChain(certificate.getSubject(), issuer, certificate.getSkid(), skid))
    	{
    		return tabLevel;
    	}
		else
	    {
	    	List<SSLCertificate> certs = device.getCertificates();
	        for (SSLCertificate cert : certs)
	        {
	        	if (validateCertificateChain(cert.getSubject(), issuer, cert.getSkid(), skid))
	        	{
	        		return tabLevel + getTabLevel(device, cert, "    ");
	        	}
	        }
	    }
		
		return tabLevel + "    ";
    }
	
	/**
	 * Verifies the certificate's expiry, chain and hostname.
	 * @param certificates
	 * @param certificate
	 * @param hostname
	 * @return 0 if the certificate is invalid and not trusted, 1 if the certificate
	 * is valid but self signed, and 2 if the certificate is trusted
	 * 
	 */
	public static int getCertificateStatus(List<SSLCertificate> certificates, SSLCertificate certificate, String hostname)
	{
		// All three checks must pass for a nonzero result. A null from findMissingCertificate
		// means the chain reached a certificate whose subject equals its issuer.
		if (!certificate.isExpired() && findMissingCertificate(certificates, certificate) == null && checkHostnamesMatch(certificate, hostname))
		{
			if (certificate.isSelfSigned()) 
			{
				return 1;
			}
			else 
			{
				return 2;
			}
		}
		else 
		{
			return 0;
		}
	}
	
	/**
	 * Gets the text for the tooltip of the SSL certificate status icon.
	 * @param certificates
	 * @param certificate
	 * @param hostname
	 * @return the text to be displayed in the tooltip
	 */
	public static String getCertificateStatusTooltip(List<SSLCertificate> certificates, SSLCertificate certificate, String hostname)
	{
		// Each failed check adds one line. When no check fails, the self-signed or trusted text is
		// used instead; failures get an untrusted headline and a closing contact line. The lines
		// are then joined with <br> into one HTML string.
		List<String> messages = new ArrayList<String>();
		String message = new String("<html>");
        if (certificate.isExpired())
        {
        	// The validity dates are formatted as MM/dd/yyyy in the default locale and passed to
        	// the localized Expired pattern as its first and second arguments.
        	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        	String certFrom = format.format(certificate.getValidFromDate());
        	String certTo = format.format(certificate.getValidToDate());
        	messages.add(MessageFormat.format(LangStringResources.getString("https.certificate.Expired"), new Object[] {certFrom, certTo}));
        }
        if (findMissingCertificate(certificates, certificate) != null)
        {
        	messages.add(LangStringResources.getString("https.certificate.InvalidChain"));
        }
        if (!checkHostnamesMatch(certificate, hostname))
        {
        	messages.add(LangStringResources.getString("https.certificate.InvalidHostName"));
        }
        if (messages.isEmpty())
        {
        	if (certificate.isSelfSigned()) // trusted and self signed
        	{
        		// The headline is appended before the joined lines without a <br>, while the
        		// detail text becomes the first joined line.
        		message += LangStringResources.getString("https.certificate.SelfSigned");
        		messages.add(LangStringResources.getString("https.certificate.SelfSigned.detail"));
        	}
        	else // trusted and not self signed
        	{
        		messages.add(LangStringResources.getString("https.certificate.Trusted"));
        	}
        }
        else // untrusted (red x)
        {
        	message += LangStringResources.getString("https.certificate.untrusted");
    		if (certificate.isSelfSigned())
    		{
    			// In the untrusted case the self-signed detail is prefixed with an HTML bullet
    			// entity so it lists under the headline.
    			messages.add("&bull;  " + LangStringResources.getString("https.certificate.SelfSigned.detail"));
    		}
        	messages.add(LangStringResources.getString("https.certificate.contact"));
        }
        for (int i = 0; i < messages.size(); i++)
        {
        	if (i > 0)
        	{
        		message += "<br>";
        	}
        	message += messages.get(i);
        }
		return message;
	}
	
	/**
	 * get all devices
	 * @param node
	 * @return all nodes in the tree that have device metadata
	 */
	public static List<Node> getAllDeviceNodes(Node node)
	{
		// Depth-first pre-order walk: a node is listed before its descendants, and a null child
		// list ends that branch.
		List<Node> deviceList = new ArrayList<Node>();
		if(NavigationTreeUtils.isDevice(node))
		{
			deviceList.add(node);
		}
		if (node.getNode() != null)
		{
			for (Node n : node.getNode())
			{
				deviceList.addAll(getAllDeviceNodes(n));
			}
		}
		return deviceList;
	}
	
	public static List<Node> getAllSiteNodes(Node node)
	{
		List<Node> siteList = new ArrayList<Node>();
		// Nodes of any other type are still descended into, so sites nested under non-site nodes
		// are found.
		if(node.getType().equals("site"))
		{
			siteList.add(node);
		}
		if(node.getNode() != null)
		{
			for(Node n : node.getNode())
			{
				siteList.addAll(getAllSiteNodes(n));
			}
		}
		return siteList;
	}
	
	/**
	 * Judges the password by decrypting the file. The file holds MIME-style Base64 text of
	 * AES-256-CBC data, and the password counts as valid when padded decryption finishes without a
	 * padding error. The decrypted bytes are discarded.
	 */
	public static boolean isPasswordValid(String password, String filePath)
    {
		// An empty password is rejected before any file access.
		if (password.isEmpty())
		{
			return false;
		}
		
    	try
    	{
	    	byte[] fileBytes = Files.readAllBytes(Paths.get(filePath));
	    	String base64String = new String(fileBytes);
	    	// The MIME decoder ignores line breaks and other characters outside the Base64
	    	// alphabet, so wrapped file content decodes.
	    	byte[] cipherData = Base64.getMimeDecoder().decode(base64String);
	    	byte[] saltBytes = "SALT_PLACEHOLDER".getBytes();
	    	SecretKeyFactory kf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	    	// PBKDF2 with HMAC-SHA1 and 1000 iterations yields 384 bits, which is 48 bytes:
	    	// exactly the 32 key bytes plus 16 IV bytes copied below.
	    	KeySpec ks = new PBEKeySpec(password.toCharArray(), saltBytes, 1000, 384);
	    	Key s = kf.generateSecret(ks);
	    	// derived bytes: 32-byte AES key followed by 16-byte IV
	    	byte[] aesKey = new byte[32];
	    	byte[] aesIV = new byte[16];
	    	System.arraycopy(s.getEncoded(), 0, aesKey, 0, 32);
	    	System.arraycopy(s.getEncoded(), 32, aesIV, 0, 16);
	    	PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
	    	CipherParameters ivAndKey = new ParametersWithIV(new KeyParameter(aesKey), aesIV);
	    	aes.init(false, ivAndKey);
	    	// getOutputSize leaves room for the whole input. doFinal then removes and checks the
	    	// padding, and a wrong key usually leaves invalid padding, which throws
	    	// InvalidCipherTextException.
	    	byte[] outBuf = new byte[aes.getOutputSize(cipherData.length)];
	    	int bytesProcessed = aes.processBytes(cipherData, 0, cipherData.length, outBuf, 0);
	    	aes.doFinal(outBuf, bytesProcessed);
    	}
    	catch (InvalidCipherTextException e)
    	{
    		// A padding failure means the password did not match, so it is not logged.
    		return false;
    	}
    	catch (Exception e)
    	{
    		// An unreadable file, bad Base64 or an unavailable algorithm is logged and also counts
    		// as invalid.
    		logger.error("Problem with password checker", e);
    		return false;
    	}
		return true;
    }
	
	/**
	 * Returns 0 without a dialog when nothing is expired or about to expire. Otherwise it returns
	 * the dialog choice: OK_OPTION is 0, CANCEL_OPTION is 2 and a closed dialog is -1, so 0 covers
	 * both no warning and OK pressed.
	 */
	public static int checkDownloadExpiration(JComponent parent, CertificateManagementController certificateController, List<NavNode> selectedNodes)
    {
        String warningMessage = getExpirationWarning(certificateController, selectedNodes);
        
        if (warningMessage != null)
        {
            warningMessage += LangStringResources.getString("certificatemanagement.expirationwarning.download");
            return JOptionPane.showConfirmDialog(parent, warningMessage, LangStringResources.getString("certificatemanagement.expirationwarning.title"), JOptionPane.OK_CANCEL_OPTION);
        }
        return 0;
    }
	
	/**
	 * Builds an HTML warning from the localized heading plus one entry for each expired or
	 * soon-to-expire certificate of each selected node, including issuing CA certificates found
	 * through getAssociatedCertificates. It returns null when nothing needs a warning. Renewal
	 * periods are read from the server once per call.
	 */
	public static String getExpirationWarning(CertificateManagementController certificateController, List<NavNode> selectedNodes)
    {
        String message = LangStringResources.getString("certificatemanagement.expirationwarning.message");
        boolean warn = false;
        
        List<SSLCertificate> allCerts = certificateController.getAllCertificates();
        HashMap<Node, Integer> certRenewalPeriods = CertificateManagementUtil.getCertRenewalPeriods();
        for (NavNode selectedNode : selectedNodes)
        {
        	boolean deviceLabelAppended = false;
        	String deviceReference = selectedNode.getReference();
        	for (SSLCertificate cert : getAssociatedCertificates(allCerts, deviceReference)) 
        	{
        		// Each certificate's renewal period is set from its device's site before the
        		// expiry tests below.
        		cert.setCertRenewalPeriod(getCertRenewalPeriod(certRenewalPeriods, cert.getDeviceReference()));
        		// show the device reference id if multiple devices selected 
                if(selectedNodes.size() > 1 && (cert.isExpired() || cert.isAboutToExpire()))
                {
                	if (!deviceLabelAppended)
                	{
                		deviceLabelAppended = true;
                		message += "<br><br>" + deviceReference + ":";
                	}
                }
                // List certs if only one device was selected
                else if(selectedNodes.size() == 1)
                {
                	message += "<br>";
                }
				// add warnings for expiring certificates
                if (cert.isExpired())
                {
                	warn = true;
                	message += MessageFormat.format(LangStringResources.getString("certificatemanagement.expirationwarning"), new Object[] { cert.getIssuedTo() });
                }
                else if (cert.isAboutToExpire()) 
                {
                	warn = true;
                	message += MessageFormat.format(LangStringResources.getString("certificatemanagement.abouttoexpirewarning"), new Object[] { cert.getIssuedTo() });
				}
			}
        }

        // warn is set only by an expired or about-to-expire certificate, so the heading alone is
        // never returned.
        return warn ? message : null;
    }
	
	/**
	 * Writes the optional private key and then the certificate into one PEM file named from the
	 * IssuedTo value. Any failure is logged and returns false.
	 */
	public static boolean createPemFile(SSLCertificate certificate, String exportDirectory)
    {
        try
        {
            X509Certificate cert = createX509Certificate(certificate.getCertificateInfo());
            // getExportBaseName drops directory parts, so a/b/host becomes host.
            String baseName = getExportBaseName(certificate.getIssuedTo());
            File f = new File(exportDirectory, baseName + ".pem");

            // Avoid overwriting existing files
            int suffix = 1;
            // Example: if host.pem exists, the loop tries host (1).pem, then host (2).pem, until a
            // name is free.
            while(f.exists())
            {
                f = new File(exportDirectory, baseName + " (" + suffix++ + ").pem");
            }
            try (FileWriter writer = new FileWriter(f);
                 JcaPEMWriter pemWriter = new JcaPEMWriter(writer))
            {
            Base64.Decoder decoder = Base64.getMimeDecoder();
            // An empty key string means only the certificate is written.
            if (!certificate.getKey().equals("")) 
            {
            	byte[] keyBuffer = decoder.decode(certificate.getKey());
            	try 
            	{
            		// The key is first read as PKCS#8 RSA; if that encoding is rejected, the raw
            		// bytes are written under an RSA PRIVATE KEY header.
            		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBuffer);
            		KeyFactory generator = KeyFactory.getInstance("RSA");
            		pemWriter.writeObject(generator.generatePrivate(keySpec));		
            	}
            	catch (InvalidKeySpecException e) 
            	{
            		// private key is not pkcs8 encoded - use pkcs1 instead
                	pemWriter.writeObject(new PemObject("RSA PRIVATE KEY", keyBuffer));
            	}
			}
            
            pemWriter.writeObject(cert);
            
            pemWriter.close();
            }
        }
        catch(Exception ex)
        {
            logger.error("Error creating pem file", ex);
            return false;
        }
        return true;
    }
    
    /**
     * Writes the DER encoding of the certificate, with no key and no PEM armour, to a .crt file.
     * Naming and numbering follow createPemFile.
     */
    public static boolean createCrtFile(SSLCertificate certificate, String exportDirectory)
    {
        try
        {
            X509Certificate certificateInfo = createX509Certificate(certificate.getCertificateInfo());
            String baseName = getExportBaseName(certificate.getIssuedTo());
            File certificateFile = new File(exportDirectory, baseName + ".crt");

            // Avoid overwriting existing files
            int suffix = 1;
            while(certificateFile.exists())
            {
                certificateFile = new File(exportDirectory, baseName + " (" + suffix++ + ").crt");
            }
            try (FileOutputStream outputStream = new FileOutputStream(certificateFile))
            {
            outputStream.write(certificateInfo.getEncoded());
            outputStream.flush();
            outputStream.close();
            }
        }
        catch(Exception ex)
        {
            logger.error("Error creating crt file", ex);
            return false;
        }
        return true;
    }
    
    /**
     * Example: CN/host.example yields host.example, because File.getName keeps the text after the
     * last separator.
     */
    private static String getExportBaseName(String issuedTo)
    {
        // keep only the last name component so the file stays in the export directory
        return new File(issuedTo).getName();
    }
    
    /**
     * Expects MIME Base64 of an encoded certificate. Bad Base64 throws IllegalArgumentException
     * and an unparsable certificate throws CertificateException, and both are caught by the export
     * methods.
     */
    private static X509Certificate createX509Certificate(String certificateString) throws Exception
    {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] encodedBytes = decoder.decode(certificateString);
        ByteArrayInputStream input = new ByteArrayInputStream(encodedBytes);
        return (X509Certificate)certificateFactory.generateCertificate(input);	
    }
    
    /**
     * Chooses an icon from status codes split by getByOrdinal. Trusted or self-signed is chosen
     * only when it is the sole code, null when UNDETERMINED appears anywhere, and the invalid icon
     * for every other list, including an empty one. Scaling redraws the icon at 17 by 19 pixels.
     */
    public static ImageIcon getHttpsIcon(List<Integer> dataValues, boolean scale)
	{
		String httpsIdBase = "https.icon";
		ImageIcon httpsIcon;
		
		// The sole-code tests run before the UNDETERMINED test, but a single UNDETERMINED code
		// matches neither of them, so it still yields null.
		if (dataValues.size() == 1 && dataValues.get(0).intValue() == MetasysCertVerificationStatus.TRUSTED.status)
		{
			httpsIcon = IconResources.getIcon(httpsIdBase + ".trusted");
		} 
		else if (dataValues.size() == 1 && dataValues.get(0).intValue() == MetasysCertVerificationStatus.SELF_SIGNED.status)
		{
			httpsIcon = IconResources.getIcon(httpsIdBase + ".selfsigned");
		}
		else if (dataValues.contains(CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status))
		{
			// no icon when the status is undetermined
			return null;
		}
		else 
		{
			httpsIcon = IconResources.getIcon(httpsIdBase + ".invalid");
		}
		if(scale)
		{
			httpsIcon = new ImageIcon(getScaledImage(httpsIcon.getImage(), 17, 19));
		}
		return httpsIcon;
	}
	
	/**
	 * Draws the source into a new ARGB image of exactly w by h with bilinear interpolation, so the
	 * aspect ratio is not kept.
	 */
	private static Image getScaledImage(Image srcImg, int w, int h)
	{
		BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = resizedImg.createGraphics();
	    
	    // for high quality icons
	    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

	    g2.drawImage(srcImg, 0, 0, w, h, null);
	    g2.dispose();
	    
	    return resizedImg;
	}
	
	/**
	 * Follows the same case order as getHttpsIcon, so the icon and tooltip agree. In the invalid
	 * case each flag that is present adds its localized text and a <br>, then the contact line is
	 * added.
	 */
	public static String getHttpsTooltipText(List<Integer> dataValues)
	{
		String message = "<html>";
		if (dataValues.size() == 1 && dataValues.get(0).intValue() == MetasysCertVerificationStatus.TRUSTED.status)
		{
			message += MetasysCertVerificationStatus.TRUSTED.displayString;
		} 
		else if (dataValues.size() == 1 && dataValues.get(0).intValue() == MetasysCertVerificationStatus.SELF_SIGNED.status)
		{
			message += LangStringResources.getString("https.certificate.SelfSigned");
			message += "&bull;  " + MetasysCertVerificationStatus.SELF_SIGNED.displayString;
		}
		else if (dataValues.contains(CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status))
		{
			// no tooltip when the status is undetermined
			return null;
		}
		else 
		{
			message += LangStringResources.getString("https.certificate.untrusted");
			if (dataValues.contains(MetasysCertVerificationStatus.SELF_SIGNED.status))
			{
				message += "&bull;  " + MetasysCertVerificationStatus.SELF_SIGNED.displayString + "<br>";
			}
			if (dataValues.contains(MetasysCertVerificationStatus.OUTSIDE_VALIDITY_PERIOD.status))
			{
				message += MetasysCertVerificationStatus.OUTSIDE_VALIDITY_PERIOD.displayString + "<br>";
			}
			if (dataValues.contains(MetasysCertVerificationStatus.HOSTNAME_MISMATCH.status))
			{
				message += MetasysCertVerificationStatus.HOSTNAME_MISMATCH.displayString + "<br>";
			}
			if (dataValues.contains(MetasysCertVerificationStatus.INCOMPLETE_CHAIN.status))
			{
				message += MetasysCertVerificationStatus.INCOMPLETE_CHAIN.displayString + "<br>";
			}
			if (dataValues.contains(MetasysCertVerificationStatus.REVOKED.status))
			{
				message += MetasysCertVerificationStatus.REVOKED.displayString + "<br>";
			}
			message += LangStringResources.getString("https.certificate.contact");
		}
		return message;
	}
	
	/**
	 * Status codes are bit flags, except TRUSTED, which is 0 and so means no flag is set. A
	 * combined value such as 2 + 16 = 18 marks a self-signed certificate with an incomplete chain.
	 * Display strings are looked up once, when the enum is initialized.
	 */
	public enum MetasysCertVerificationStatus
	{
		TRUSTED(0, LangStringResources.getString("https.certificate.Trusted")),
		UNDETERMINED(1, LangStringResources.getString("https.certificate.undetermined")),
		SELF_SIGNED(2, LangStringResources.getString("https.certificate.SelfSigned.detail")),
		OUTSIDE_VALIDITY_PERIOD(4, LangStringResources.getString("https.certificate.OutsideValidityPeriod")),
		HOSTNAME_MISMATCH(8, LangStringResources.getString("https.certificate.InvalidHostName")),
		INCOMPLETE_CHAIN(16, LangStringResources.getString("https.certificate.InvalidChain")),
		REVOKED(32, LangStringResources.getString("https.certificate.revoked"));
		
		MetasysCertVerificationStatus(int status, String displayString)
		{
			this.status = status;
			this.displayString = displayString;
		}
		public final int status;
		public final String displayString;
		
		/**
		 * Takes a combined status value, not an ordinal, and splits it into flag values. Example:
		 * 18 gives [2, 16], 0 gives [0], and bits above 32 are ignored.
		 */
		public static List<Integer> getByOrdinal(int ordinal)
		{
			List<Integer> returnEnums = new ArrayList<Integer>();
			if(ordinal == TRUSTED.status)
			{
				returnEnums.add(TRUSTED.status);
			}
			if ((ordinal & UNDETERMINED.status) > 0)
			{
				returnEnums.add(UNDETERMINED.status);
			}
			if ((ordinal & SELF_SIGNED.status) > 0) 
			{
				returnEnums.add(SELF_SIGNED.status);
			}
			if ((ordinal & OUTSIDE_VALIDITY_PERIOD.status) > 0)
			{
				returnEnums.add(OUTSIDE_VALIDITY_PERIOD.status);
			}
			if ((ordinal & HOSTNAME_MISMATCH.status) > 0)
			{
				returnEnums.add(HOSTNAME_MISMATCH.status);
			}
			if ((ordinal & INCOMPLETE_CHAIN.status) > 0)
			{
				returnEnums.add(INCOMPLETE_CHAIN.status);
			}
			if ((ordinal & REVOKED.status) > 0)
			{
				returnEnums.add(REVOKED.status);
			}
			return returnEnums;
		}
	}
	
	/**
	 * Reads and returns a map of site nodes to their cert renewal period setting
	 * @return map of site nodes to their cert renewal period
	 */
	public static HashMap<Node, Integer> getCertRenewalPeriods()
	{
		// Build the input for the readPropertyMultiple request
		ReadProperties readProperties = new ReadProperties();
		// One set of request objects is built here and filled for each site inside the loop below.
		List<ReadPropertiesProp> readProps = new ArrayList<ReadPropertiesProp>(1);
		List<ReadPropertiesInputs> readPropsInputs = new ArrayList<ReadPropertiesInputs>(1);
		ReadPropertiesInputs readPropInput = new ReadPropertiesInputs();
		ReadPropertiesProp readPropArg = new ReadPropertiesProp();
		HashMap<Node, Integer> certRenewalPeriods = new HashMap<Node, Integer>();
		
		try 
		{
			// The Hardware navigation view is fetched once; if that fetch throws
			// CommandExecutionException, the map stays empty.
			Node navView = ItemMonitoringAndCommandingWS.getNavView("", "Hardware", 52, 2, false, -1, "");
			for (Node site : CertificateManagementUtil.getAllSiteNodes(navView))
			{
				try 
				{
					// The part of the site reference before the first slash names the object whose
					// property is read.
					String siteRef = site.getReference().split("/")[0];
					// Get the default cert renewal period of the site (property id 32646)
					readPropArg.setId(32646);
					readProps.add(readPropArg);
					readPropInput.setName(siteRef);
					readPropInput.setReadProps(readProps);
					readPropsInputs.add(readPropInput);
					readProperties.setObjects(readPropsInputs);
					ReadPropertyMultipleResult result = null;
					result = ItemMonitoringAndCommandingWS.readPropertyMultiple(siteRef, readProperties);
					// Skip to the data for the property we're looking for
					if (result != null && result.getItems() != null) 
					{
						// Only the first item and its first property are read, matching the single
						// property requested.
						Item item = result.getItems().getItems().iterator().next();
						if (item.getObject() != null && item.getObject().getProperty() != null) 
						{
							Property property = item.getObject().getProperty().iterator().next();
							// Store the site's default cert renewal period
							if(property.getError() == null && property.getData() != null)
							{
								// A site whose read returns an error or no data is left out of the
								// map. An exception for one site is logged without stopping the
								// other sites.
								int certRenewalPeriod = property.getData().getUnsignedShort().getValue().intValue();
								certRenewalPeriods.put(site, certRenewalPeriod);
							}
						}
					}
				}
				catch (Exception ex)
				{
					logger.error("Error reading cert renewal period attr", ex);
				}
			}
		} 
		catch (CommandExecutionException ex) 
		{
			logger.error("Error reading cert renewal period attrs", ex);
		}
		
		return certRenewalPeriods;
	}
	
	public static int getCertRenewalPeriod(HashMap<Node, Integer> certRenewalPeriods, String deviceReference)
	{
		// For a usage label (None, Single, Multiple) or null, the smallest period across sites is
		// returned, so sites with 60 and 45 give 45. For a device reference, the period of the
		// first site in map iteration order whose subtree holds that device is returned. Otherwise
		// the result is 30.
		int certRenewalPeriod = 30;
		
		// no specific device: use the smallest cert renewal period across all sites
		if (deviceReference == null || deviceReference.equals("None") || deviceReference.equals("Single") || deviceReference.equals("Multiple"))
		{
			// 9999 marks no value found, so the result is 30 when the map is empty or no site has
			// a period below 9999.
			certRenewalPeriod = 9999;
			for (Node siteNode : certRenewalPeriods.keySet())
			{
				if (certRenewalPeriods.get(siteNode) < certRenewalPeriod)
				{
					certRenewalPeriod = certRenewalPeriods.get(siteNode);
				}
			}
			if (certRenewalPeriod == 9999)
			{
				certRenewalPeriod = 30;
			}
			else
			{
				return certRenewalPeriod;
			}
		}
		else
		{
			for (Node siteNode : certRenewalPeriods.keySet())
			{
				// Device references are compared exactly against every device node under the site,
				// found by a fresh tree walk for each site.
				for (Node deviceNode : getAllDeviceNodes(siteNode))
				{
					if (deviceNode.getReference().equals(deviceReference))
					{
						certRenewalPeriod = certRenewalPeriods.get(siteNode);
						return certRenewalPeriod;
					}
				}
			}
		}
		return certRenewalPeriod;
	}
}
