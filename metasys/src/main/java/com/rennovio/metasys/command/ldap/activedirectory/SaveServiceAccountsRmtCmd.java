/*
 * Remote command that sends updated Active Directory service account settings and reports whether
 * the service accepted them. setServiceAccounts serialises a ServiceAccounts object into the
 * serviceAccountDetails parameter. When isSecureConnection is false it is wrapped in an
 * EncryptedData/CipherData element; when true it is the object's own marshalled form. issueRequest
 * then runs execute, which reads a true or false answer into success. setServiceAccounts must
 * therefore be called before issueRequest, and instances come only from createDefaultCommand.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.domain.activedirectory.ServiceAccounts;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.framework.util.security.EncryptedData;
import com.rennovio.framework.util.security.RC2EncryptedData;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * Updating the service account details.
 *
 */
public class SaveServiceAccountsRmtCmd extends MVERemoteCommand 
{
	/** Logger for this class **/
	private static final Logger logger = Logger.getLogger(SaveServiceAccountsRmtCmd.class);

    private static final long serialVersionUID = 31L;
 	/**
 	 * Fixed when the class is initialised; setServiceAccounts reads the flag again on each call.
 	 */
 	private static final String PROPERTY_PATH = AuthenticateUserMcrCmd.isSecureConnection
 	 ? "saveserviceaccountsrmtcmdplain.properties" : "saveserviceaccountsrmtcmd.properties";
 	private static final java.util.Properties DEFAULT_PROPERTIES = 
 	   createDefaultProperties(SaveServiceAccountsRmtCmd.class, PROPERTY_PATH);
 	/**
 	 * Stays false unless the service replies "true", and is never reset, so a reused command keeps
 	 * an earlier success.
 	 */
 	private boolean success = false;
 	
	/**
	 * Construct the full Details.
	 */
	private SaveServiceAccountsRmtCmd(MVEData metasysValueExtension)
	{
        super(DEFAULT_PROPERTIES, metasysValueExtension);
	}
	
	public static SaveServiceAccountsRmtCmd createDefaultCommand(MVEData metasysValueExtension)
	{
        return new SaveServiceAccountsRmtCmd(metasysValueExtension);
	}
	
    public void issueRequest() throws RemoteException
    {
		try
		{
			execute();
		}
		catch (CommandExecutionException e)
		{
            throw new RemoteExecutionException(getErrorMessage(), e);
		}    	
    }
    
	/**
	 * Update Service account details.
	 */
	public void execute() throws CommandExecutionException
	{
		// Compares the value of the reply's first child node with "true", ignoring case; any other
		// text leaves success as it was. A reply with no child node fails with
		// NullPointerException.
		NodeList nodeList = dispatch().getChildNodes();
		if (nodeList.item(0).getNodeValue().compareToIgnoreCase("true") == 0)
		{
			success = true;
		}
	}
	
	/**
	 * Encrypt the account details.
	 * @param acctDetails
	 * @return the encrypted data, or null when no secret key utility is available
	 * @throws Exception
	 */
	private EncryptedData encrypt(String acctDetails) throws Exception
    {
		if (CryptoHome.getCurrentSecretKeyUtility() != null)
		{
	        return CryptoHome.getCurrentSecretKeyUtility().encrypt(acctDetails);
		}
		else
		{
			return null;
		}
    }
	
    private Element createCipherData(String acctDetails) throws Exception
    {
    	String encodedEncryptedData = null ;
    	String encodedIV = null;
	 	// The result is cast to RC2EncryptedData, so a key utility that returns another
	 	// EncryptedData type causes a ClassCastException.
	 	RC2EncryptedData rc2Data = (RC2EncryptedData)encrypt(acctDetails);

	 	if (rc2Data != null)
	 	{
	 		encodedEncryptedData = rc2Data.getEncodedEncryptedData();
	 		encodedIV = rc2Data.getEncodedIV();
	 	}
	 	else
	 	{
	 		// Without a key utility the serialised text goes out unchanged as the cipher value,
	 		// with the initialisation vector set to the marker "NONE".
	 		encodedEncryptedData = acctDetails;
	 		encodedIV = "NONE";
	 	}
	 	
	 	// Builds a fresh EncryptedData root and returns only its CipherData child, which still
	 	// belongs to that root's document.
	 	Element cipherDataNode = cipherDataElement(null, encodedEncryptedData, encodedIV);
	    
	 	return (Element) cipherDataNode.getElementsByTagName("CipherData").item(0);
    }
    
	/**
	 * Appends a CipherData element to encryptedDataElement, or to a new EncryptedData element when
	 * it is null, and returns the root. InitVector is added only for a non-null vector and comes
	 * before CipherValue.
	 */
	private Element cipherDataElement(Element encryptedDataElement, 
	        String cipherValue, String initVector)
	{
	    Element root = encryptedDataElement;
	    if (null == root)
	    {
	        root = XmlUtil.createEncryptedDataElement();
	    }
	    Document domDocument = root.getOwnerDocument();
	    Element cipherData = domDocument.createElement("CipherData");
	    root.appendChild(cipherData);
	    if ((null != initVector))
	    {
	        Element initVectorElement = domDocument.createElement("InitVector");
            initVectorElement.appendChild(domDocument.createTextNode(initVector));
            cipherData.appendChild(initVectorElement);
        }
        Element cipherValueElement = domDocument.createElement("CipherValue");
        cipherData.appendChild(cipherValueElement);
        cipherValueElement.appendChild(domDocument.createTextNode(cipherValue));
	    return root;
	}
	
	/**
	 * The serialised text is what gets encrypted; the secure branch sends
	 * accts.marshalBusinessObject() instead. Any failure becomes an IllegalStateException, since
	 * the method declares no checked exceptions.
	 */
	public void setServiceAccounts(ServiceAccounts accts) {
		
		 java.lang.Object cipherData = null;
		 
		 try 
		 {			
			 java.io.StringWriter writer = new java.io.StringWriter();
		     BusinessObjectFactory.serializeBusinessObject(accts, writer);
		  	
		     String serviceAcctDetails = writer.toString();
		    
		     if (!AuthenticateUserMcrCmd.isSecureConnection)
				 put("serviceAccountDetails", createCipherData(serviceAcctDetails));
			 else
				 put("serviceAccountDetails", accts.marshalBusinessObject());	  	
		 }
		 catch (Exception ex)
		 {
			 logger.error("Failed to serialize service accounts.", ex);
			 throw new IllegalStateException("Failed to serialize service accounts.", ex);
		 }
	}
	
	public boolean getSuccess()
	{
		return (this.success);
	}

}
