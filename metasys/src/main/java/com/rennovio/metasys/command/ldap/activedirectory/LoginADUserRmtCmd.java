/*
 * Remote command that logs an Active Directory user in. The caller places the user data under
 * "data" or "encryptedData", and execute dispatches the command and stores the returned element as
 * the session token through MetasysProperties. isSuccessfull reports whether the last execute got
 * that far.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.metasys.MetasysProperties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class LoginADUserRmtCmd extends AbstractRemoteCommand
{
    private static final Logger logger = Logger.getLogger(LoginADUserRmtCmd.class.getName());
    
    /**
     * True only after the last execute stored a session token.
     */
    private boolean isSuccessfull = false;
    
    LoginADUserRmtCmd()
    {
        super();
    }

    public LoginADUserRmtCmd(java.util.Properties props)
    {
        super(props);
    }

    public boolean isSuccessfull()
    {
        return isSuccessfull;
    }

    public void execute() throws CommandExecutionException
    {
        if (logger.isDebugEnabled())
            logger.debug("Authenticating user: ");

        // Reset first so a failed rerun does not report an earlier success.
        isSuccessfull = false;
        
        Dispatcher dispatcher = null;
        // No catch: dispatch or token failures propagate to the caller, and the finally still
        // closes the dispatcher.
        try
        {
            DispatcherHome dispatcherHome = DispatcherHome.getInstance();
            dispatcher = dispatcherHome.getDispatcher();
            Element element = dispatcher.dispatch(this);
            dispatcher.setUseDefaultNamespace(true);
            logger.debug("Got Login Response! " + XmlUtil.getElementAsString(element));

            MetasysProperties.setSessionToken(element);
            // Set only after the token is stored, so a failure in setSessionToken leaves it false.
            isSuccessfull = true;
        }
        finally
        {
            if (null != dispatcher)
            {
                dispatcher.close();
            }
        }
    }
    
    /**
     * Key used when the login data is sent encrypted; setDataElement is the plain counterpart, and
     * ActiveDirectoryRemoteCommands picks one by its immediate flag.
     */
    public void setEncryptedDataElement(Object userNameNode)
    {
        put("encryptedData", userNameNode);
    }

    public void setDataElement(Object userNameNode)
    {
        put("data", userNameNode);
    }
}
