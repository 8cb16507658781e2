/*
 * Remote command that sends an apply-archive-changes request for a reference through the shared
 * dispatcher. The archive name is not a request parameter but is stored in MetasysProperties,
 * while the reference is put into the command. Execute then dispatches the request and turns a
 * null reply or any exception into a CommandExecutionException. A main method loads the same
 * properties resource and sends the command once.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.MetasysProperties;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ApplyArchiveChangesRmtCmd extends AbstractRemoteCommand
{

    private static final Logger logger = Logger.getLogger(ApplyArchiveChangesRmtCmd.class.getName());

    private Integer returnValue = null;

    public ApplyArchiveChangesRmtCmd()
    {
        super();
    }

    public ApplyArchiveChangesRmtCmd(Properties props)
    {
        super(props);
    }

    /**
     * Standalone runner that configures console logging and sends the command once. Any exception
     * is logged.
     */
    public static final void main(String[] args)
    {
        BasicConfigurator.configure();

        ApplyArchiveChangesRmtCmd sampleCmd = null;
        
        try
        {
        	Properties props = new Properties();
            props.load(new ApplyArchiveChangesRmtCmd().getClass().getResourceAsStream("ApplyArchiveChangesRmtCmd.properties"));

            sampleCmd = new ApplyArchiveChangesRmtCmd(props);
            
            sampleCmd.processCommand();
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }
    
    public void setArchiveName(String archiveName)
    {
    	// A null name leaves the value in MetasysProperties unchanged; any other name replaces the
    	// value held there rather than anything stored on this command.
    	if (archiveName != null)
    	{
    		MetasysProperties.getArchiveName();
    		MetasysProperties.setArchiveName(archiveName);
    	}        
    }
    
    public void setReference(String reference)
    {
    	put("reference", reference);
    } 

    public void execute() throws CommandExecutionException
    {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try
		{
			// A null response or an exception is logged and reported to the caller
			// as a CommandExecutionException.
			Element response = dispatcher.dispatch(this);
			if(response == null)
			{
                logger.warn("Command failed? Response is null");
                // This exception passes through the first catch below unchanged, so it is not
                // logged a second time.
                throw new CommandExecutionException("Command failed: response is null");
			}
		}
		catch(CommandExecutionException e)
		{
			throw e;
		}
		catch(Exception e)
		{
    		// Other exceptions are logged with their stack trace, and only their message is
    		// carried into the new CommandExecutionException.
    		logger.error(e.getMessage(), e);
    		throw new CommandExecutionException("Command failed: " + e.getMessage());
		}
		finally 
		{
			// The dispatcher is closed whether the call succeeded, returned null or failed.
			dispatcher.close();
		}
    }
    
    public Integer getReturnValue()
    {
    	return returnValue;
    }
    
    /* (non-Javadoc)
     * @see com.rennovio.framework.command.Command#toString()
     */
    public String toString()
    {
        StringBuffer strBuf = new StringBuffer(100);

        strBuf.append(this.getClass().toString());

        return strBuf.toString();
    }
}
