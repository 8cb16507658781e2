package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.ldap.activedirectory.sso.MSEAAuthenticator;

import java.net.Authenticator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Dispatches the single sign on request to the Metasys Security service and
 * stores the returned session token in <code>MetasysProperties</code>.
 * 
 * @see com.rennovio.metasys.MetasysProperties
 * 
 */
public class ValidateSingleSignOnADUserRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger.getLogger(ValidateSingleSignOnADUserRmtCmd.class);
    
    private boolean isSuccessful = false;

    
    ValidateSingleSignOnADUserRmtCmd() {
    	// Both constructors set HTTP 1.1, so any new constructor has to do the same.
    	setHttpVersion("1.1");
    }
    
    /**
     * Create the Command with the given properties for remote execution.
     * 
     * @param props the command properties
     */
    public ValidateSingleSignOnADUserRmtCmd(Properties props){
    	super(props);
    	setHttpVersion("1.1");
    }
    
    /**
     * Test to see if the command was successful.
     * 
     * @return true if the command completed successfully
     */
    private boolean isSuccessful(){
    	return isSuccessful;
    }
    
	/**
	 * Perform the security operation of sending the credentials to the Metasys
	 * Security service and store the returned session token in
	 * MetasysProperties.
	 */
	@Override
	public void execute() throws CommandExecutionException {
        if (logger.isDebugEnabled()) {
            logger.debug("Performing single sign on: ");
        }
        
        // Authenticator.setDefault is JVM-wide, so every HTTP connection in the process uses this
        // authenticator until the finally block resets it to null, including when dispatch throws.
        Authenticator.setDefault(new MSEAAuthenticator());
        
        // Reset first so that a failed dispatch leaves false rather than the result of an earlier
        // execute.
        isSuccessful = false;

        Dispatcher dispatcher = null;
        try {
        	dispatcher = DispatcherHome.getInstance().getDispatcher();

        	Object retval = null;
        	Element result = dispatcher.dispatch(this);


        	logger.debug("Got single sign on response! " + XmlUtil.getElementAsString(result));

            // The token is stored before the flag is set, so if storing throws, isSuccessful stays
            // false.
            MetasysProperties.setSessionToken(result);
            isSuccessful = true;

        } finally {
        	Authenticator.setDefault(null);
        	// The dispatcher is null when getDispatcher itself threw, so there is nothing to
        	// close.
        	if ( null != dispatcher) {
        		dispatcher.close();
        	}
        }
	}

	/**
	 * Add the encrypted data element which contains the login info for the
	 * purpose of retrieving the session token from the Metasys Security service.
	 * 
	 * @param encData the encrypted data element
	 */
	public void setEncryptedDataElement(Object encData) {
        put("encryptedData", encData);
    }

	public void setDataElement(Object encData) {
        put("data", encData);
    }
	
	/**
	 * Get the encrypted data element which was set using setEncryptedDataElement.
	 * 
	 */
	public Element getEncryptedDataElement() {
		// Throws ClassCastException if setEncryptedDataElement was given something other than an
		// Element.
		return (Element)get("encryptedData");
	}
    
    /**
     * Add the username which will be used in the single sign on query to the Metasys Security service.
     * @param username the user name
     */
    public void setUsername(String username){
    	put("username", username);
    }
    
    /**
     * Add the password which will be used in the single sign on query to the Metasys Security service.
     * @param password the encrypted password
     */
    public void setPassword(String password){
    	// Stored under the key "encryptedpassword", not "password"; the value is expected to be
    	// encrypted already.
    	put("encryptedpassword", password);
    }

    /**
     * Add the network domain which will be used in the single sign on query to the Metasys Security service.
     * @param networkDomain the domain name
     */
    public void setNetworkDomain(String networkDomain){
    	put("domainname", networkDomain);
    }
}
