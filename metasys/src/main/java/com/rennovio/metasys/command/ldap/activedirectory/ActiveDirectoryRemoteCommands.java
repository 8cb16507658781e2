/*
 * Static entry points that run the Active Directory remote commands: domain lookup, user login,
 * single sign-on validation, feature status, and reading or saving the AD configuration and
 * service accounts. The older commands are built from a properties resource that sits next to
 * their class. Immediate callers get the Plain resource with a plain data element, and the rest
 * get the encrypted resource and element. Those methods bracket each call with startTime and
 * endTime, which share two static fields, so each logged duration is measured from the most recent
 * startTime call. The configuration and service-account methods instead use each command's
 * createDefaultCommand factory and issueRequest.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.domain.activedirectory.ServiceAccounts;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.metasys.util.DateTimeUtil;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.ws.WebServiceException;

import org.apache.log4j.Logger;

public class ActiveDirectoryRemoteCommands
{

    private static final Logger logger = Logger.getLogger(ActiveDirectoryRemoteCommands.class);
    /**
     * Held as double so the division in endTime keeps fractional seconds.
     */
    private static double startTime;
    private static double endTime;

    /**
     * Records the start mark that the next endTime call measures from.
     */
    static void startTime()
    {
        startTime = System.currentTimeMillis();
    }

    static void endTime(String msg)
    {
        endTime = System.currentTimeMillis();
        // Milliseconds become seconds: a start of 1000 and an end of 3500 logs 2.5 seconds.
        logger.debug("Performance: " + msg + " Web Service executed in " + ((endTime - startTime) / 1000)
                + " seconds.");
    }

    /**
     * Reads a properties resource, found relative to cls, into properties. The finally closes the
     * stream even when load fails, and only when the resource was found.
     */
    private static void loadProperties(java.util.Properties properties, Class<?> cls, String name) throws IOException
    {
        java.io.InputStream in = cls.getResourceAsStream(name);
        try
        {
            properties.load(in);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }
    
    /**
     * Returns the domain names the remote service lists. An IOException is logged before it is
     * wrapped; any other exception is wrapped without logging, and in both cases only the message
     * survives in the CommandExecutionException.
     */
    public static String[] getDomains() throws CommandExecutionException
    {
	    try
	    {
			startTime();
		    java.util.Properties properties = new java.util.Properties();
		    loadProperties(properties, GetDomainsRmtCmd.class,
		            "GetDomainsRmtCmd.properties");
		    GetDomainsRmtCmd rmtCmd = new GetDomainsRmtCmd(properties);
		    rmtCmd.execute();
		    // Entries may be null for domain nodes without text, and the array itself is null when
		    // no response element came back; see GetDomainsRmtCmd.
		    return rmtCmd.getDomains();
	    }
	    catch(IOException e)
	    {
	        logger.error(e);
	        throw new CommandExecutionException(e.getMessage());
	    }
	    catch (Exception e)
	    {
	        throw new CommandExecutionException(e.getMessage());
	    }
	    finally
		{
			endTime("GetDomains");
		}
    }
    
    /**
     * Runs the login and discards the returned command, so the caller learns of a failure only
     * through an exception.
     */
    public static void loginToNetworkDomain(Object userDomain, boolean immediate) throws CommandExecutionException
    {
    	loginActiveDirectoryUser(userDomain, immediate);
    }

    /**
     * The immediate flag picks both the Plain properties resource and setDataElement; otherwise
     * the encrypted resource and setEncryptedDataElement are used. The command is returned after
     * processCommand so callers can read its results. Only IOException and WebServiceException are
     * wrapped here; other exceptions pass through unchanged.
     */
    public static ValidateSingleSignOnADUserRmtCmd validateSingleSignOnADUser(Object userDomain, String authType, boolean immediate)
            throws CommandExecutionException
    {
        try
        {
			startTime();
            java.util.Properties properties = new java.util.Properties();
            if (immediate)
            {
                loadProperties(properties, ValidateSingleSignOnADUserRmtCmd.class,
                        "ValidateSingleSignOnADUserRmtCmdPlain.properties");
            }
            else
            {
                loadProperties(properties, ValidateSingleSignOnADUserRmtCmd.class,
                        "ValidateSingleSignOnADUserRmtCmd.properties");
            }
            ValidateSingleSignOnADUserRmtCmd rmtCmd = new ValidateSingleSignOnADUserRmtCmd(
                    properties);
            if (immediate)
            {
                rmtCmd.setDataElement(userDomain);
            }
            else
            {
                rmtCmd.setEncryptedDataElement(userDomain);
            }
            rmtCmd.processCommand();
            return rmtCmd;
        }
        catch(IOException e)
        {
            logger.error(e);
            throw new CommandExecutionException(e.getMessage());
        }
        catch(WebServiceException e)
        {
            logger.error(e);
            throw new CommandExecutionException(e.getMessage());
        }
        finally
		{
			endTime("ValidateSingleSignOnADUser");
		}
    }

    /**
     * Same selection as validateSingleSignOnADUser: immediate means the Plain properties with the
     * value under "data", otherwise the encrypted resource with the value under "encryptedData".
     */
    private static LoginADUserRmtCmd loginActiveDirectoryUser(Object data, boolean immediate)
            throws CommandExecutionException
    {
        try
        {
			startTime();
            java.util.Properties properties = new java.util.Properties();
            if (immediate)
            {
                loadProperties(properties, LoginADUserRmtCmd.class,
                        "LoginADUserRmtCmdPlain.properties");
            }
            else
            {
                loadProperties(properties, LoginADUserRmtCmd.class,
                        "LoginADUserRmtCmd.properties");
            }
            LoginADUserRmtCmd rmtCmd = new LoginADUserRmtCmd(properties);
            if (immediate)
            {
                rmtCmd.setDataElement(data);
            }
            else
            {
                rmtCmd.setEncryptedDataElement(data);
            }
            rmtCmd.processCommand();
            return rmtCmd;
        }
        catch(IOException e)
        {
            logger.error(e);
            throw new CommandExecutionException(e.getMessage());
        }
        finally
		{
			endTime("LoginADUser");
		}
    }

    /**
     * Fetches the feature flags, pushes the server time from the same response into DateTimeUtil,
     * and wraps the command in an ActiveDirectoryStatus. Declared to throw Exception because a
     * SOAP fault can be rethrown unwrapped.
     */
    public static ActiveDirectoryStatus getActiveDirectoryFeatureStatus() throws Exception
    {
        GetActiveDirectoryFeatureStatusRmtCmd cmd = null;

        try
        {
			startTime();
            java.util.Properties properties = new java.util.Properties();
            loadProperties(properties, GetActiveDirectoryFeatureStatusRmtCmd.class,
                    "GetActiveDirectoryFeatureStatusRmtCmd.properties");
            cmd = new GetActiveDirectoryFeatureStatusRmtCmd(
                    properties);
            cmd.processCommand();
            // The timestamp is null when the time part of the response could not be parsed.
            DateTimeUtil.setServerTime(cmd.getTimeStamp());
            return new ActiveDirectoryStatus(cmd);
        }
        catch(IOException e)
        {
            logger.error(e);
            throw new CommandExecutionException(e.getMessage());
        }
        catch(CommandExecutionException e)
        {
            // When the command recorded a SOAPFaultException as its original cause, that fault is
            // thrown in place of the wrapper so callers see the fault itself; every other case
            // rethrows the wrapper.
            if (cmd != null)
            {
                Exception originalException = cmd.getOriginalException();
                if (originalException != null && originalException instanceof SOAPFaultException)
                {
                    throw originalException;
                }
            }
            throw e;
        }
        finally
		{
			endTime("GetActiveDirectoryFeatureStatus");
		}
    }
    
	/**
	 * Reads go through the factory with no MVE data; the save methods below pass the caller's
	 * current value instead.
	 */
	public static ADConfig getADConfig() throws RemoteException
	{
		GetADConfigRmtCmd cmd = GetADConfigRmtCmd.createDefaultCommand(null);
		cmd.issueRequest();
		return cmd.getConfig();
	}
	
	/**
	 * Returns the success flag the command set during issueRequest.
	 */
	public static boolean saveADConfig(ADConfig cfg, MVEData currentValue) throws RemoteException
	{
		SaveADConfigRmtCmd cmd = SaveADConfigRmtCmd.createDefaultCommand(currentValue);
		cmd.setConfig(cfg);
		cmd.issueRequest();
		return cmd.getSuccess();
	}
	
	public static ServiceAccounts getADServiceAccounts() throws RemoteException
	{
		GetServiceAccountsRmtCmd cmd = GetServiceAccountsRmtCmd.createDefaultCommand(null);
		cmd.issueRequest();
		return cmd.getServiceAccounts();
	}
	
	/**
	 * setServiceAccounts must run before issueRequest because it fills the request payload.
	 * issueRequest reports a failure as a RemoteException, and the result is true only when the
	 * service answered "true".
	 */
	public static boolean saveADServiceAccounts(ServiceAccounts accts, MVEData currentValue) throws RemoteException
	{
		SaveServiceAccountsRmtCmd cmd = SaveServiceAccountsRmtCmd.createDefaultCommand(currentValue);
		cmd.setServiceAccounts(accts);
		cmd.issueRequest();
		return cmd.getSuccess();
	}
}
