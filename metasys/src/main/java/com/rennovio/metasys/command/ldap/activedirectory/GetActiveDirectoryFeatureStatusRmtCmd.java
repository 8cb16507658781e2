/*
 * Remote command that asks the service for Active Directory feature status and parses the reply
 * into flags, a default login domain and the server's current time. execute dispatches the command
 * and hands the response element to setResults. On failure it keeps the cause as originalEx before
 * wrapping it, so callers can later inspect the real cause through getOriginalException. The
 * parsed values stay on the command and are read through its getters once execute has run;
 * ActiveDirectoryStatus copies them.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.domain.sharedrep.TimeStamp;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.XmlUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetActiveDirectoryFeatureStatusRmtCmd extends AbstractRemoteCommand
{

    private static final Logger logger = Logger.getLogger(
            GetActiveDirectoryFeatureStatusRmtCmd.class.getName());
    /**
     * Set only in execute's catch; stays null after a successful run.
     */
    private Exception originalEx = null;
    private boolean ssoEnabled = false;
    private boolean adAuthEnabled = false;
    private boolean deviceAdCabable = false;
    private String defaultDomain = null;
    private TimeStamp timeStamp = null;

    GetActiveDirectoryFeatureStatusRmtCmd()
    {
        super();
    }

    public GetActiveDirectoryFeatureStatusRmtCmd(java.util.Properties props)
    {
        super(props);
    }

    public void execute() throws CommandExecutionException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Authenticating user: ");
        }

        Dispatcher dispatcher = null;

        try
        {
            DispatcherHome dispatcherHome = DispatcherHome.getInstance();
            dispatcher = dispatcherHome.getDispatcher();
            Element element = dispatcher.dispatch(this);

            logger.debug("Got active directory feature status response:  "
                    + XmlUtil.getElementAsString(element));

            // Parsing runs inside the try, so a missing status or SSOStatus element also ends up
            // as originalEx and a CommandExecutionException.
            setResults(element);
        }
        catch(Exception e)
        {
            logger.error("Unable to contact GetActiveDirectoryFeatureStatus web service");
            originalEx = e;
            throw new CommandExecutionException(e.getMessage());
        }
        finally
        {
            // The dispatcher is closed whether dispatch or parsing failed.
            if (null != dispatcher)
            {
                dispatcher.close();
            }
        }
    }

    public Exception getOriginalException()
    {
        return originalEx;
    }

    /**
     * Only turns the field on: an SSOStatus of "true" in any case sets it. Any other value returns
     * the field unchanged, which is false on a fresh command.
     */
    private boolean getSsoEnabled(Element ele)
    {
        String ssoStatusStr = ele.getElementsByTagName("SSOStatus").item(0).getFirstChild().getNodeValue();
        if (ssoStatusStr.equalsIgnoreCase("true"))
        {
            ssoEnabled = true;
        }
        return ssoEnabled;
    }

    /**
     * Maps the authentication status text, matched without case: "Enabled" sets both flags true,
     * "Not Capable" sets both false, and "Disabled" leaves the device capable but authentication
     * off. Any other text leaves both flags at their current values.
     */
    private void setResults(Element ele)
    {
        String activeDirectoryStatusStr = ele.getElementsByTagName(
                "ActiveDirectoryAuthenticationStatus").item(0).getFirstChild().getNodeValue();
        if (activeDirectoryStatusStr.equalsIgnoreCase("Enabled"))
        {
            setAdAuthEnabled(true);
            setDeviceAdCabable(true);
        }
        else if (activeDirectoryStatusStr.equalsIgnoreCase("Not Capable"))
        {
            setAdAuthEnabled(false);
            setDeviceAdCabable(false);
        }
        else if (activeDirectoryStatusStr.equalsIgnoreCase("Disabled"))
        {
            setAdAuthEnabled(false);
            setDeviceAdCabable(true);
        }
        setSsoEnabled(getSsoEnabled(ele));
        setDefaultDomain(parseDefaultDomain(ele));
        // The server time is optional: if GetCurrentTimeResult is missing or fails to convert, the
        // error is only logged and timeStamp stays null.
        Element timeResult = null;
        try
		{
			NodeList result = ele.getElementsByTagName("GetCurrentTimeResult");
			timeResult = (Element) result.item(0);
			timeStamp = (TimeStamp) BusinessObjectFactory.createBusinessObject(TimeStamp.class, timeResult);
		}
		catch (Exception e)
		{
			logger.error("Failed to get Current Server Time from FeatureStatus.");
		}
    }
    
    /**
     * Returns the DefaultLoginDomain text. A missing element, or one without a text child, throws
     * inside the try and yields null; an empty string keeps whatever defaultDomain already held.
     */
    private String parseDefaultDomain(Element ele)
    {
    	try 
    	{
	    	String defaultDomainStr = ele.getElementsByTagName("DefaultLoginDomain").item(0).getFirstChild().getNodeValue();
	    	if (defaultDomainStr != null && defaultDomainStr.length() > 0)
	    	{
	    		defaultDomain = defaultDomainStr;
	    	}
    	}
    	catch (Exception ex)
    	{
    		defaultDomain = null;
    	}
    	return defaultDomain;
    }
    
    private void setDefaultDomain(String domain)
    {
    	defaultDomain = domain;
    }
    
    public String getDefaultDomain()
    {
    	return defaultDomain;
    }

    /**
     * True only when both the SSO and AD authentication flags are set.
     */
    public boolean isAdAndSsoEnabled()
    {
        return (ssoEnabled && adAuthEnabled);
    }

    public boolean isAdAuthEnabled()
    {
        return adAuthEnabled;
    }

    public void setAdAuthEnabled(boolean adAuthEnabled)
    {
        this.adAuthEnabled = adAuthEnabled;
    }

    public boolean isSsoEnabled()
    {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled)
    {
        this.ssoEnabled = ssoEnabled;
    }

    public boolean isDeviceAdCabable()
    {
        return deviceAdCabable;
    }

    public void setDeviceAdCabable(boolean deviceAdCabable)
    {
        this.deviceAdCabable = deviceAdCabable;
    }
    
	public TimeStamp getTimeStamp()
	{
		return timeStamp;
	}
}
