/*
 * Fetches the RADIUS server settings from the server and turns the reply into a RadiusConfig.
 * execute asks DispatcherHome for a dispatcher, sends this command, and hands the returned element
 * to setResults, which fills the config field read by getConfig. If any step fails, the caught
 * exception is kept in originalEx and a CommandExecutionException carrying its message is thrown.
 * RadiusRemoteCommands reads originalEx after that failure to rethrow a SOAPFaultException as
 * itself.
 */
package com.rennovio.metasys.command.radius;

import com.rennovio.domain.radius.RadiusConfig;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This command gets the radius server config.
 * The response holds these values:
 * 	<Enabled>
 *  <Server>
 *  <ServerPort>
 *  <ClientPort>
 *  <SharedSecret>
 *  <NASIdentifier>
 *  <AuthenticationMechanism>
 */
public class GetRadiusConfigRmtCmd extends AbstractRemoteCommand 
{
	private static final Logger logger = Logger.getLogger(GetRadiusConfigRmtCmd.class.getName());
	/**
	 * Created up front, so getConfig never returns null, even before execution; its fields keep
	 * RadiusConfig's defaults until setResults fills them.
	 */
	private RadiusConfig radiusConfig = new RadiusConfig();
	/**
	 * Assigned only in execute's catch; it keeps the exception's real type, which the
	 * CommandExecutionException wrapper loses because it carries only the message.
	 */
	private Exception originalEx = null;
	
    /**
     * Constructor for GetRadiusConfigRmtCmd
     * @param resources
     */
	public GetRadiusConfigRmtCmd(Properties resources)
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
            // The response holds the shared secret, so its content is not logged
            logger.debug("Got radius config response");
            // Parsing runs inside the try, so an exception thrown while reading the reply is
            // caught and wrapped the same way as a failed dispatch.
            setResults(oElement);
        } 
        catch (Exception e)
        {
            logger.error("Unable to contact GetRadiusConfig web service");
            // Stored before the throw so that a caller catching the wrapper can still get the real
            // cause from getOriginalException.
            originalEx = e;
            // Remote call to Service failed
            throw new CommandExecutionException(e.getMessage());
        } 
        finally 
        {
            // The null check covers getDispatcher itself throwing; otherwise the dispatcher is
            // closed on success and on failure alike.
            if (null != dispatcher) 
            {
                dispatcher.close();
            }
        }
	}
	
   /**
    * Gets the cause of a given exception if any
    * @return Exception - this commands original exception
    */
	public Exception getOriginalException()
	{
		return originalEx;
	}
	
    /** 
     * Reads the radius settings from the response into the config
     * @param commandResponse
     */
	@SuppressWarnings("boxing")
	private void setResults(Element commandResponse)
	{
		Node node = commandResponse.getElementsByTagName("Enabled").item(0).getFirstChild();
		String value = node.getNodeValue();
		// Any text other than "true" in any letter case, for example "yes" or "1", leaves RADIUS
		// authentication disabled.
		if (value.equalsIgnoreCase("true"))
		{
			radiusConfig.setRadiusAuthenticationEnabled(true);
		}
		else
		{
			radiusConfig.setRadiusAuthenticationEnabled(false);
		}
		
		node = commandResponse.getElementsByTagName("Server").item(0).getFirstChild();
		// An empty element such as <Server/> has no child text node, so this field becomes "".
		// Only the four string fields get this guard.
		value = (node != null) ? node.getNodeValue() : "";
		radiusConfig.setRadiusServer(value);
		
		node = commandResponse.getElementsByTagName("ServerPort").item(0).getFirstChild();
		value = node.getNodeValue();
		int port;
		try
		{
			// Text that is not a number, such as "abc", is stored as port 0 instead of failing the
			// command.
			port = Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			port = 0;
		}
		radiusConfig.setServerPort(port);
		
		node = commandResponse.getElementsByTagName("ClientPort").item(0).getFirstChild();
		value = node.getNodeValue();
		int clientPort;
		try
		{
			clientPort = Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			clientPort = 0;
		}
		radiusConfig.setClientPort(clientPort);
		
		node = commandResponse.getElementsByTagName("SharedSecret").item(0).getFirstChild();
		value = (node != null) ? node.getNodeValue() : "";
		radiusConfig.setSharedSecret(value);
		
		node = commandResponse.getElementsByTagName("NASIdentifier").item(0).getFirstChild();
		value = (node != null) ? node.getNodeValue() : "";
		radiusConfig.setNasIdentifier(value);
		
		node = commandResponse.getElementsByTagName("AuthenticationMechanism").item(0).getFirstChild();
		value = (node != null) ? node.getNodeValue() : "";
		radiusConfig.setAuthMechanism(value);
	}
	
	public RadiusConfig getConfig()
	{
		return radiusConfig;
	}
}
