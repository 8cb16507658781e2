/*
 * Holds the process-wide state shared by the single sign on SOAP handler: namespaces for the FFI
 * header, the header's cipher value and init vector, a stored soap body string and the last
 * result. The handler pulls encrypted body values out of the stored soap body by plain text search
 * and writes the inbound result back here. The instance is created lazily on first use.
 */
package com.rennovio.metasys.command.ldap.activedirectory.sso;

import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SsoMediator {
	 private static SsoMediator instance = null;
	 
	 private static final Logger logger = Logger.getLogger(SsoMediator.class);

     private String cipherValue;	
     
     private String ffiNamespace;
     
     private Map<String, String> encryptedFfiNamespaces = new TreeMap<String, String>();

     private String initVectorValue;

     private String soapBody;
	
     private String envelope;
     
     private String result;

	 
	 /**
	  * Seeds the defaults that the handler relies on, including the "xmlns:ds" and "xmlns:ed"
	  * entries it looks up by key.
	  */
	 protected SsoMediator() {
		 setFfiNamespace("http://johnsoncontrols.com/Security/ActiveDirectory/ValidateSingleSignOnADUser");
		 addEncryptedFfiNamespace("ID", "Client");
		 addEncryptedFfiNamespace("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
		 addEncryptedFfiNamespace("xmlns:ed", "http://www.w3.org/2001/04/xmlenc#");
	 }
	 
	 public static SsoMediator getInstance() {
	      // The first caller creates the instance, and later calls return that same object.
	      if (instance == null) {
	         instance = new SsoMediator();
	      }
	      return instance;
	 }
  

	public String getCipherValue() {
		return cipherValue;
	}

	public void setCipherValue(String cipherValue) {
		this.cipherValue = cipherValue;
	}

	/**
	 * Returns the live map, so changes made through it are seen by every later lookup.
	 */
	public Map getEncryptedFfiNamespaces() {
		return encryptedFfiNamespaces;
	}

	/**
	 * A replacement map must contain "xmlns:ed" and "xmlns:ds", or the handler's lookups return
	 * null.
	 */
	public void setEncryptedFfiNamespaces(Map<String, String> encryptedFfiNamespaces) {
		this.encryptedFfiNamespaces = encryptedFfiNamespaces;
	}

	public String addEncryptedFfiNamespace(String key, String value) {
		// Returns the value previously stored under the key, or null if there was none.
		return encryptedFfiNamespaces.put(key, value);
	}

	public String getFfiNamespace() {
		return ffiNamespace;
	}

	public void setFfiNamespace(String ffiNamespace) {
		this.ffiNamespace = ffiNamespace;
	}

	public String getInitVectorValue() {
		return initVectorValue;
	}

	public void setInitVectorValue(String initVectorValue) {
		this.initVectorValue = initVectorValue;
	}

	public String getSoapBody() {
		return soapBody;
	}

	public void setSoapBody(String soapBody) {
		this.soapBody = soapBody;
	}
	
	public String getSoapBodyCipherValue1() {
		// Uses the first "<ed:CipherValue>" in the soap body; setSoapBody must have been called
		// first.
		return getElementValue("ed:CipherValue");
	}
	
	// Returns the content of the last CipherValue element in the SOAP body.
	public String getSoapBodyCipherValue2() {
		String modifiedTagName = "ed:CipherValue";
		
		// The "+ 2" skips "<" and ">"; with body
		// "<ed:CipherValue>A</ed:CipherValue><ed:CipherValue>B</ed:CipherValue>" this finds B's
		// start tag and returns "B".
		int indOfFirst = soapBody.lastIndexOf("<"+ modifiedTagName + ">") + modifiedTagName.length() + 2;
		
		int indOfLast = soapBody.lastIndexOf("</"+ modifiedTagName + ">");
		
		String content = soapBody.substring(indOfFirst, indOfLast);
		
		return content;
	}
	
	public String getSoapBodyInitVector() {
		return getElementValue("ed:InitVector");
	}

	public String getElementValue(String xml, String tagName) {
		String rv = null;
		
		
		try {
			// For "<a><b>x</b></a>" and tag "b", indexOf gives 3, plus 1 plus 2 makes 6, and the
			// closing tag is at 7, giving "x".
			int indOfFirst = xml.indexOf("<"+ tagName + ">") + tagName.length() + 2;
			
			int indOfLast = xml.indexOf("</"+ tagName + ">");
			
			rv = xml.substring(indOfFirst, indOfLast);
			
		} catch (StringIndexOutOfBoundsException e) {
			// A missing or misordered tag makes substring throw; it is logged and rethrown to the
			// caller.
			logger.error("ERROR: Element Retrieval." + e.getMessage());
			throw e;
		}
		
		
		return rv;
	}
	
	public String getElementValue(String tagName) {
		// Searches the stored soap body, so setSoapBody must have been called first.
		return getElementValue(soapBody, tagName);
	}
	
	public String getEnvelope() {
		return envelope;
	}

	public void setEnvelope(String envelope) {
		this.envelope = envelope;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	

}
