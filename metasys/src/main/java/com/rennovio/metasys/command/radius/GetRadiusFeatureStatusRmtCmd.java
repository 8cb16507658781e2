package com.rennovio.metasys.command.radius;

import com.rennovio.domain.sharedrep.TimeStamp;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.XmlUtil;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class instantiates remote command objects that get
 * feature status for the Radius Security Mechanism. The following items are
 * returned:
 * 
 * The status of Radius Authentication: Enabled, Disabled,
 * or Not Capable (not capable applies to products that do not support Radius Security)
 * 
 * The current date and time of the server, and the
 * exponent and modulus of its public key.
 * 
 */
public class GetRadiusFeatureStatusRmtCmd extends AbstractRemoteCommand 
{
    private static final Logger logger = Logger.getLogger(GetRadiusFeatureStatusRmtCmd.class.getName());
    /**
     * Both flags stay false when the call fails or the status text is not recognised, which reads
     * as disabled and not capable.
     */
    private boolean radiusAuthEnabled = false; // false is the default
    private boolean deviceRadiusCapable = false;
    /* server time; instance of TimeStamp class returned by command (processCommand). */
    private TimeStamp timeStamp = null;
    private String exponent;
    private String modulus;
    
   /**
    * Constructor for GetRadiusFeatureStatusRmtCmd
    * @param resources
    */
    public GetRadiusFeatureStatusRmtCmd(Properties resources)
    {
        super(resources);
    }
    
   /**
    * Executes this command.
    * @exception  CommandExecutionException on error
    */
    @Override
    public void execute() throws CommandExecutionException 
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Authenticating user: ");
        }
        Dispatcher dispatcher = null;
        
        try 
        {
            dispatcher = DispatcherHome.getInstance().getDispatcher();
            Element oElement = dispatcher.dispatch(this);
            logger.debug("Got radius feature status response:  " + XmlUtil.getElementAsString(oElement));
            setResults(oElement);
        } 
        catch (CommandExecutionException cee)
        {
            logger.error("Unable to contact RadiusSecurityService web service, Radius disabled");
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
     * Sets the command response
     * @param commandResponse
     */
    @SuppressWarnings("boxing")
    private void setResults(Element commandResponse)
    {
        // RadiusAuthenticationStatus must exist with text, or the resulting runtime exception
        // leaves execute.
        Node node = commandResponse.getElementsByTagName("RadiusAuthenticationStatus").item(0).getFirstChild();
        String value = node.getNodeValue();
        // Enabled means enabled and capable, Disabled means capable only, and Not Capable means
        // neither. Any other text, in any case, leaves both flags as they were.
        if (value.equalsIgnoreCase("Enabled"))
        {
            setRadiusAuthEnabled(true);
            setDeviceRadiusCapable(true);
        }
        else if (value.equalsIgnoreCase("Not Capable"))
        {
            setRadiusAuthEnabled(false);
            setDeviceRadiusCapable(false);
        } 
        else if (value.equalsIgnoreCase("Disabled"))
        {
            setRadiusAuthEnabled(false);
            setDeviceRadiusCapable(true);
        }
        
        // Time and key are read in separate tries so a failure in one does not stop the other. On
        // failure timeStamp stays null.
        try
        {
            Element timeStampElement = (Element) commandResponse.getElementsByTagName("GetCurrentTimeResult").item(0);
            timeStamp = (TimeStamp) BusinessObjectFactory.createBusinessObject(TimeStamp.class, timeStampElement);
        }
        catch (Exception e)
        {
            logger.error("Failed to get Current Server Time from FeatureStatus.");
        }
        
        try
        {
            // If the exponent is read but the modulus fails, the exponent is kept and the modulus
            // stays null.
            exponent = ((Element)commandResponse.getElementsByTagName("GetExponent").item(0)).getFirstChild().getNodeValue();
            modulus = ((Element)commandResponse.getElementsByTagName("GetModulus").item(0)).getFirstChild().getNodeValue();
        }
        catch (Exception e)
        {
            logger.error("Failed to get public key data from FeatureStatus.");
        }
    }

    public boolean isRadiusAuthEnabled() 
    {
        return radiusAuthEnabled;
    }

    public void setRadiusAuthEnabled(boolean radiusAuthEnabled) 
    {
        this.radiusAuthEnabled = radiusAuthEnabled;
    }

    public boolean isDeviceRadiusCapable() 
    {
        return deviceRadiusCapable;
    }

    public void setDeviceRadiusCapable(boolean deviceRadiusCapable) 
    {
        this.deviceRadiusCapable = deviceRadiusCapable;
    }

    public TimeStamp getTimeStamp()
    {
        return timeStamp;
    }

    public String getPublicKeyExponent()
    {
        return exponent;
    }

    public String getPublicKeyModulus()
    {
        return modulus;
    }
}
