/*
 * Rewrites outbound single sign on SOAP messages and captures the inbound result, using
 * SsoMediator as the shared store for both. On the way out, handleMessage rebuilds the body from
 * encrypted values held in the mediator, serializes the message, passes the inner body text to
 * ApacheSOAPDispatcher.createFriendHeader, then adds an FFI security header and a fixed
 * SOAPAction. On the way in, it cuts the ValidateSingleSignOnResult content out of the raw XML
 * text and stores it in the mediator as a small standalone document. The mediator's soap body,
 * cipher value and init vector must be set before an outbound message passes through, since the
 * builders read them directly.
 */
package com.rennovio.metasys.command.ldap.activedirectory.sso;

import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;

public class MseaSoapHandler implements SOAPHandler<SOAPMessageContext> {

	private static final String BODY = ":Body";
	
	private static final Logger logger = Logger.getLogger(MseaSoapHandler.class);
	
	 //Return list of headers handled in the handleMessage method else null
	@Override
	public Set<QName> getHeaders() {
		// Returning null declares no header names as understood by this handler.
		return null;
	}
	
	/**
	 * Finds the prefix in front of ":Body" by text search, e.g. "<S:Envelope><S:Header/><S:Body>"
	 * gives "S", so the caller can look for "<S:Body>" whatever prefix the runtime chose.
	 */
	private String deduceNamespaceForBody(String xml){
		int bodyIndex = xml.indexOf(BODY);
		String body = xml.substring(0,bodyIndex);
		
		// The end index is bodyIndex, which equals body's length, so the slice runs from just
		// after the last "<" to the colon.
		String namespace = body.substring(body.lastIndexOf("<")+1, bodyIndex);
		
		
		return namespace;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context) {
		
        // The outbound flag is read as text and parsed, so a missing property would fail here
        // rather than choose a branch.
        if (Boolean.parseBoolean(context.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY).toString())) 
        {//When the message is outbound
        	
        	// The body is rebuilt first so that the serialized text below already holds the new
        	// encrypted content.
        	createSOAPBody(context);
        	
        	String fullSoapString = getSOAPAsString(context);
        	
        	// getElementValue matches "<S:Body>" literally, so this only works when the Body start
        	// tag carries no attributes.
        	ApacheSOAPDispatcher.createFriendHeader(extractSOAPPart(fullSoapString, deduceNamespaceForBody(fullSoapString) + BODY));
        	
        	// The header is added only after the body text has been handed over, so that text
        	// contains only the rebuilt body.
        	createSOAPHeader(context);

        	logger.debug(getSOAPAsString(context));
        	
        }  
        else
        {
        	SsoMediator media = SsoMediator.getInstance();
        	
        	// The tag is matched without prefix or attributes, exactly as
        	// "<ValidateSingleSignOnResult>".
        	String tag = "ValidateSingleSignOnResult";
        	
        	String rawMessage = getSOAPAsString(context);

        	String extractedResult = extractSOAPPart(rawMessage, tag);
        	
        	// For extracted "abc" this stores "<?xml version="1.0"
        	// encoding="UTF-8"?><ValidateSingleSignOnResult>abc</ValidateSingleSignOnResult>".
        	String soapResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + tag + ">" + extractedResult + "</" + tag + ">";
        	
        	media.setResult(soapResult);
        	
        	logger.debug(getSOAPAsString(context));

        }
        // Returning true in both directions lets the handler chain and the exchange continue.
        return true ;  
	}
	
	protected void createSOAPHeader(SOAPMessageContext context) {
		try {
			 
			 SOAPFactory soapFactory = SOAPFactory.newInstance();
			 //Get the soap message
			 
			 SOAPMessage message = context.getMessage();
			 
			 //Get the mime headers
			 
			 MimeHeaders mimeHeaders  = message.getMimeHeaders();
			 
			 // addHeader appends rather than replaces, so any existing SOAPAction is dropped first
			 // to leave exactly one value.
			 if(mimeHeaders.getHeader("SOAPAction") != null && mimeHeaders.getHeader("SOAPAction").length > 0)
			 {
			  mimeHeaders.removeHeader("SOAPAction");
			 }
			 mimeHeaders.addHeader("SOAPAction", "http://johnsoncontrols.com/MetasysIII/WebServices/ActiveDirectory/ValidateSingleSignOn");
			 
			 //Get Soap envelope
			 
			 SOAPPart soapPart = message.getSOAPPart();
			 SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
			 
			 //Get header
			 
			 SOAPHeader soapHeader = soapEnvelope.getHeader();
			 // An envelope may have no Header element, so one is created before adding the FFI
			 // block.
			 if(soapHeader == null)
			  soapHeader = soapEnvelope.addHeader();
			 
			 // The FFI element gets an empty prefix, so its namespace from the mediator becomes
			 // the default namespace.
			 SOAPElement security = soapHeader.addHeaderElement(
	                            soapFactory.createName("FFI", "", SsoMediator.getInstance().getFfiNamespace()));
			 
			 SOAPElement encryptedFFIElement = security.addChildElement("EncryptedFFI"); 
			 encryptedFFIElement.addAttribute(soapFactory.createName("ID"), "Client");
			 
			 // The map is raw-typed, so values come back as Object and are turned into strings;
			 // the map must hold both "xmlns:ed" and "xmlns:ds".
			 encryptedFFIElement.addNamespaceDeclaration("ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 encryptedFFIElement.addNamespaceDeclaration("ds", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ds").toString());
	         
			 SOAPElement cipherDataElement = encryptedFFIElement.addChildElement("CipherData", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 
			 SOAPElement initVectorElement = cipherDataElement.addChildElement("InitVector", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 initVectorElement.addTextNode(SsoMediator.getInstance().getInitVectorValue());
			 
			 SOAPElement cipherValueElement = cipherDataElement.addChildElement("CipherValue", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 cipherValueElement.addTextNode(SsoMediator.getInstance().getCipherValue());
			 
		} catch (SOAPException e) {
			// Failures are only logged, so the message may go on with a partly built header.
			logger.error(e.getMessage(), e);
		}
	}
	
	protected void createSOAPBody(SOAPMessageContext context) {
		try {
			 
			 SOAPFactory soapFactory = SOAPFactory.newInstance();
			 //Get the soap message
			 
			 SOAPMessage message = context.getMessage();
			 
			 //Get Soap envelope
			 
			 SOAPPart soapPart = message.getSOAPPart();
			 SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
			 
			 
			 //Get body
			 
			 SOAPBody soapBody = soapEnvelope.getBody();

			 // Whatever body the client runtime produced is discarded and replaced entirely.
			 soapBody.removeContents();
			 
			 // The body gets ValidateSingleSignOn, then encryptedData, then an ed:EncryptedData
			 // element holding a KeyInfo branch and a CipherData branch.
			 SOAPElement validateSingleSignOnElement = soapBody.addChildElement(
	                            soapFactory.createName("ValidateSingleSignOn", 
	                                          "", "http://johnsoncontrols.com/MetasysIII/WebServices/ActiveDirectory/"));

			 SOAPElement encryptedDataElement = 
	        	               validateSingleSignOnElement.addChildElement("encryptedData");
			 
			 SOAPElement encryptedDataEncElement = encryptedDataElement.addChildElement("EncryptedData", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 encryptedDataEncElement.addAttribute(soapFactory.createName("ID"), "Client");
			 
			 encryptedDataEncElement.addNamespaceDeclaration("ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 encryptedDataEncElement.addNamespaceDeclaration("ds", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ds").toString());
			 
			 /*
			  * Build the KeyInfo Element hierarchy.
			  */
			 SOAPElement keyInfoElement = encryptedDataEncElement.addChildElement("KeyInfo", "ds", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ds").toString());
			 SOAPElement encryptedKeyElement = keyInfoElement.addChildElement("EncryptedKey", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 SOAPElement cipherDataElement = encryptedKeyElement.addChildElement("CipherData", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 // This CipherValue sits under KeyInfo, so it takes the first CipherValue found in the
			 // stored soap body.
			 SOAPElement cipherValueElement = cipherDataElement.addChildElement("CipherValue", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 cipherValueElement.addTextNode(SsoMediator.getInstance().getSoapBodyCipherValue1());
	         
			 /*
			  * Build the CipherData Element hierarchy.
			  */
			 SOAPElement cipherDataElementForEncryptedDataEncElement = encryptedDataEncElement.addChildElement("CipherData", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 
			 // The data branch gets the first InitVector from the stored soap body.
			 SOAPElement initVectorElement = cipherDataElementForEncryptedDataEncElement.addChildElement("InitVector", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 initVectorElement.addTextNode(SsoMediator.getInstance().getSoapBodyInitVector());
			 
			 SOAPElement cipherValueElementForEncryptedDataEncElement = cipherDataElementForEncryptedDataEncElement.addChildElement("CipherValue", "ed", SsoMediator.getInstance().getEncryptedFfiNamespaces().get("xmlns:ed").toString());
			 // The last CipherValue of the stored soap body goes here, matching its position after
			 // the key's CipherValue.
			 cipherValueElementForEncryptedDataEncElement.addTextNode(SsoMediator.getInstance().getSoapBodyCipherValue2());

	         
		} catch (SOAPException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	public String getSOAPAsString(SOAPMessageContext context) {
		String xml = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
       	StreamResult result=new StreamResult();

		try {
			result.setOutputStream(byteArrayOutputStream);
			// The message is written straight into the byte buffer, and the text is read back
			// through the StreamResult that wraps the same buffer.
			context.getMessage().writeTo(byteArrayOutputStream);
		    // ByteArrayOutputStream.toString decodes with the platform default charset.
		    xml = result.getOutputStream().toString();
		} catch (SOAPException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		
		// Returns null when serialization fails, after logging the error.
		return xml;
	}
	private String extractSOAPPart(String xml, String tag) {
		SsoMediator media = SsoMediator.getInstance();
    	
    	// Returns the text between the first "<tag>" and the first "</tag>"; a missing tag ends in
    	// a StringIndexOutOfBoundsException.
    	return media.getElementValue(xml, tag);
	}
	
	@Override
	public boolean handleFault(SOAPMessageContext context) {
		// Returning true lets fault processing go on down the chain unchanged.
		return true;
	}
	@Override
	public void close(MessageContext context) {
	}
	private void printSOAP(SOAPMessageContext context) {
		try {
			logger.info("SOAP Request Sent:");
			// Writes the whole serialized message to standard output in addition to the logger.
			context.getMessage().writeTo(System.out);
	        
        	logger.debug(context.getMessage());

		} catch (SOAPException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
	

}
