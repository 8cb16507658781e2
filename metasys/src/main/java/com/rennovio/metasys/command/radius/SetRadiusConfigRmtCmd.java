/*
 * Sends a RADIUS configuration to the server. Each setter puts one value, as text, under the same
 * request tag that GetRadiusConfigRmtCmd reads back, so all of them must be called before execute.
 * execute dispatches the command and ignores the reply. On failure it keeps the caught exception
 * for getOriginalException and throws a CommandExecutionException carrying its message.
 */
package com.rennovio.metasys.command.radius;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;

public class SetRadiusConfigRmtCmd extends AbstractRemoteCommand
{
	private static final Logger logger = Logger.getLogger(SetRadiusConfigRmtCmd.class);
	private Exception originalEx = null;
    /**
     * Constructor for SetRadiusConfigRmtCmd
     * @param resources
     */
	public SetRadiusConfigRmtCmd(Properties resources)
	{
		super(resources);
	}
	
	public void setEnabled(boolean enabled)
	{
		// Written as lowercase "true" or "false", which the config reader compares
		// case-insensitively.
		put("Enabled", enabled? "true":"false");
	}
	
	public void setServer(String server)
	{
        put("Server", server);
	}
	
	public void setServerPort(Integer portNo)
	{
        // The Integer is unboxed and sent as decimal text, for example 1812 becomes "1812".
        put("ServerPort", Integer.toString(portNo));
	}
	
	public void setClientPort(Integer portNo)
	{
        put("ClientPort", Integer.toString(portNo));
	}
	
	public void setSharedSecret(String sharedSecret)
	{
		put("SharedSecret", sharedSecret);
	}
	
	public void setNasIdentifier(String nasIdentifier)
	{
		put("NASIdentifier", nasIdentifier);
	}
	
	public void setAuthMechanism(String authMechanism)
	{
		put("AuthenticationMechanism", authMechanism);
	}
	
    /**
    * Executes this command.
    * @exception  CommandExecutionException on error
    */
    @Override
    public void execute() throws CommandExecutionException 
    {
        // Fetched before the try, so nothing thrown here is stored in originalEx. Once the try is
        // reached the dispatcher is assigned, so the finally block needs no null check.
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        
        try 
        {
            dispatcher.dispatch(this);
            return;
        } 
        catch (Exception e) 
        {
            // The caller (RadiusRemoteCommands) passes the original fault on to the dialog.
            logger.error(e.getMessage(), e);
            // Stored before wrapping, because RadiusRemoteCommands calls getOriginalException
            // after catching the wrapper.
            originalEx = e;
            throw new CommandExecutionException(e.getMessage());
        } 
        finally 
        {
            dispatcher.close();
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
}
