/*
 * Static helpers that load each command's properties from a resource next to that command's class,
 * build and run the command, and return its results. The feature status is cached in a static
 * field shared by all callers. Fetching it also sends the server time to DateTimeUtil. The get and
 * set config helpers rethrow a command's SOAPFaultException as itself instead of the
 * CommandExecutionException that wraps it.
 */
package com.rennovio.metasys.command.radius;

import com.rennovio.domain.radius.RadiusConfig;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.metasys.util.DateTimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This is a helper class for executing remote commands related to Radius
 */
public class RadiusRemoteCommands
{
	private static final Logger logger = Logger.getLogger(RadiusRemoteCommands.class);
    /**
     * Assigned only by a fetch that completes; the failure paths return a fresh default
     * RadiusStatus without touching this cache.
     */
    private static RadiusStatus radiusStatus = null;
    
    /**
     * Convenience method for retrieving the radius status
     * @param bUseCache if we should use the cached radius status
     *  or if we should force retrieval
     * @return RadiusStatus
     */
    public static RadiusStatus getRadiusFeatureStatus(boolean bUseCache)
    {
        // With bUseCache false a fetch always happens; with true, fetches happen only until one
        // has been cached.
        if (bUseCache && (radiusStatus != null))
        {
            return radiusStatus;
        }
        
        RadiusStatus result = null; 
        
        try
        {
            Properties radiusProps = new Properties();  
            InputStream propsIn = GetRadiusFeatureStatusRmtCmd.class.getResourceAsStream("GetRadiusFeatureStatusRmtCmd.properties");
            try { radiusProps.load(propsIn); } finally { if (propsIn != null) propsIn.close(); }
            GetRadiusFeatureStatusRmtCmd gfsRSC = new GetRadiusFeatureStatusRmtCmd(radiusProps);
            gfsRSC.processCommand();
            
            // Get the current date/time at the server
            DateTimeUtil.setServerTime(gfsRSC.getTimeStamp());
            
            // GetRadiusFeatureStatusRmtCmd logs and swallows its own dispatch
            // CommandExecutionException. A call that failed that way still reaches here, and its
            // default values (disabled, not capable) are cached.
            radiusStatus = new RadiusStatus(gfsRSC);
            result = radiusStatus;
        }
        catch(IOException ioe)
        {
            logger.error(ioe.getMessage(), ioe);
            // The no-argument RadiusStatus means disabled, not capable and no public key; it is
            // returned to the caller but not cached.
            result = new RadiusStatus();
        }
        catch(CommandExecutionException cee)
        {
            logger.error(cee.getMessage(), cee);
            result = new RadiusStatus();
        }
        
        return result;
    }

	public static RadiusConfig getRadiusConfig() throws CommandExecutionException,SOAPFaultException
	{
		GetRadiusConfigRmtCmd ordc = null;
		try
		{
			Properties props = new Properties();	
			InputStream propsIn = GetRadiusConfigRmtCmd.class.getResourceAsStream("GetRadiusConfigRmtCmd.properties");
			try { props.load(propsIn); } finally { if (propsIn != null) propsIn.close(); }
			ordc = new GetRadiusConfigRmtCmd(props);
			ordc.processCommand();
			return ordc.getConfig();
		}
		catch(IOException ioe)
		{
			logger.error(ioe);
			throw new CommandExecutionException(ioe.getMessage());
		}
		catch (CommandExecutionException cee)
		{
			// Gives the caller the SOAP fault the command caught, rather than the wrapper that
			// kept only its message; any other cause rethrows the wrapper unchanged.
			Exception originalEx = ordc.getOriginalException();
			if (originalEx != null && originalEx instanceof SOAPFaultException)
			{
				throw (SOAPFaultException) originalEx;
			}
			else
			{
				throw cee;
			}
		}
	}
	
	public static void setRadiusConfig(RadiusConfig radiusConfig) throws CommandExecutionException,SOAPFaultException
	{
		SetRadiusConfigRmtCmd ordc = null;
		try
		{
			Properties props = new Properties();	
			InputStream propsIn = SetRadiusConfigRmtCmd.class.getResourceAsStream("SetRadiusConfigRmtCmd.properties");
			try { props.load(propsIn); } finally { if (propsIn != null) propsIn.close(); }
			ordc = new SetRadiusConfigRmtCmd(props);
			
			// These tag names match the ones GetRadiusConfigRmtCmd reads, so a config read by
			// getRadiusConfig can be sent back field for field.
			ordc.setEnabled(radiusConfig.isRadiusAuthenticationEnabled());
			ordc.setServer(radiusConfig.getradiusServer());
			ordc.setServerPort(radiusConfig.getServerPort());
			ordc.setClientPort(radiusConfig.getClientPort());
			ordc.setSharedSecret(radiusConfig.getSharedSecret());
			ordc.setNasIdentifier(radiusConfig.getNasIdentifier());
			ordc.setAuthMechanism(radiusConfig.getAuthMechanism());
			ordc.processCommand();
			return;
		}
		catch(IOException ioe)
		{
			logger.error(ioe);
			throw new CommandExecutionException(ioe.getMessage());
		}
		catch (CommandExecutionException cee)
		{
			Exception originalEx = ordc.getOriginalException();
			if (originalEx != null && originalEx instanceof SOAPFaultException)
			{
				throw (SOAPFaultException) originalEx;
			}
			else
			{
				throw cee;
			}
		}
	}
}
