/*
 * Remote command that reads the Active Directory service account settings and turns them into a
 * ServiceAccounts object. The static isSecureConnection flag decides which properties resource the
 * class loads and how the reply is read. When it is false the text is decrypted from InitVector
 * and CipherValue; when it is true the text is taken from the ADServiceAccounts element. Either
 * way the resulting XML text is parsed again and handed to BusinessObjectFactory. Instances come
 * only from createDefaultCommand, and callers run issueRequest before reading getServiceAccounts.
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
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.apache.soap.encoding.soapenc.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Getting service account details.
 *
 */
public class GetServiceAccountsRmtCmd extends MVERemoteCommand 
{
	/** Logger for this class **/
	private static final Logger logger = Logger.getLogger(GetServiceAccountsRmtCmd.class);

    private static final long serialVersionUID = 31L;
 	/**
 	 * Evaluated once when the class is initialised, so a later change to isSecureConnection does
 	 * not switch the resource, while execute reads the flag on each call.
 	 */
 	private static final String PROPERTY_PATH = AuthenticateUserMcrCmd.isSecureConnection 
 	? "getserviceaccountsrmtcmdplain.properties" : "getserviceaccountsrmtcmd.properties";
 	/**
 	 * Loaded once and shared by every instance through the constructor.
 	 */
 	private static final java.util.Properties DEFAULT_PROPERTIES = 
 	createDefaultProperties(GetServiceAccountsRmtCmd.class, PROPERTY_PATH);

 	/**
 	 * Stays null until a successful execute, and also when no detail text was found.
 	 */
 	private ServiceAccounts accts = null;
 	
	/**
	 * Construct the command with the default properties.
	 */
	private GetServiceAccountsRmtCmd(MVEData metasysValueExtension)
	{
        super(DEFAULT_PROPERTIES, metasysValueExtension);
	}
	
	public static GetServiceAccountsRmtCmd createDefaultCommand(MVEData metasysValueExtension)
	{
        return new GetServiceAccountsRmtCmd(metasysValueExtension);
	}
	
    /**
     * Rewraps a CommandExecutionException as a RemoteExecutionException that carries the command's
     * error message.
     */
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
	 * Perform getting service account details.
	 */
	@SuppressWarnings("deprecation")
	public void execute() throws CommandExecutionException
	{
		 Element response = dispatch();

		 String acctDetails = null;
		 
		 // Reads the flag on each call, unlike PROPERTY_PATH, which was fixed when the class
		 // loaded.
		 if (!AuthenticateUserMcrCmd.isSecureConnection)
		 {
			 try
			 {
				String initVector = ((Element) response.getElementsByTagName("InitVector").item(0)).getFirstChild().getNodeValue();
				String cipherValueStr = ((Element) response.getElementsByTagName("CipherValue").item(0)).getFirstChild().getNodeValue();
	
				// Both values arrive Base64 encoded; the decoded initialisation vector and cipher
				// bytes go to the current secret key utility.
				byte[] initVectorBytes = Base64.decode(initVector);
				byte[] cipherValue = Base64.decode(cipherValueStr);
				
				acctDetails = CryptoHome.getCurrentSecretKeyUtility().decrypt(cipherValue, initVectorBytes);
			 } catch (Exception ex)
			 {
				 logger.error("Failed to decrypt contents of GetServiceAccounts", ex);
				 // Missing elements, bad Base64 and decryption failures all end here.
				 throw new CommandExecutionException("Failed to decrypt contents of GetServiceAccounts", ex);
			 }
        }
		 
		 else
		 {
			 // In this mode the service sends the accounts as XML, which is turned back into a
			 // string so both branches share the parse step below.
			 acctDetails = XmlUtil.getElementAsCleanedString((Element) response.
							getElementsByTagName("ADServiceAccounts").item(0)); 
		 }
		 
		 // A null detail string ends the call without error, leaving accts unchanged.
		 if (acctDetails == null)
			 return;
		 
		 try
		 {
			 // The text is turned back into bytes as UTF-8 and parsed into a new document whose
			 // root element becomes the ServiceAccounts object.
			 Document result = XmlUtil.createDocumentFromStream(new 
					 ByteArrayInputStream(acctDetails.getBytes("UTF-8")));
			   
			 Element rootElement = result.getDocumentElement();

			 accts = (ServiceAccounts)BusinessObjectFactory.createBusinessObject(
			 ServiceAccounts.class, rootElement);
		 }
		 catch (Exception ex)
		 {
			 logger.error("Failed to parse decrypted contents of GetServiceAccounts", ex);
			 throw new CommandExecutionException("Failed to parse decrypted contents of GetServiceAccounts", ex);
		 }
	}
	
	public ServiceAccounts getServiceAccounts() {
		return (accts);
	}

}
