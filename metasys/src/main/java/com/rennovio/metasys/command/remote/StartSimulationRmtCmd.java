package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.command.AbstractSimulationRemoteCommand;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Command to start a simulation.
 * 
 */
public class StartSimulationRmtCmd extends AbstractSimulationRemoteCommand
{
    private final static Logger logger = Logger
            .getLogger(StartSimulationRmtCmd.class);

    private Integer returnValue = null;

    /**
     * Constructor.
     * 
     * @param props
     *            properties for the command
     */
    public StartSimulationRmtCmd(Properties props)
    {
        super(props);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rennovio.framework.command.Command#execute()
     */
    public void execute() throws CommandExecutionException
    {
        // Get the Dispatcher object.
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

        // Any failure, including a non-numeric reply, is logged and swallowed; callers only see it
        // as a null result.
        try
        {
            // Send the command.
            Element response = dispatcher.dispatch(this);

            if (response == null)
            {
                logger.warn("Command failed? Response is null");
                // returnValue stays as it was, null on a new command; the finally block still
                // closes the dispatcher.
                return;
            }
            else
            {
            	// The result is returned as the text value of the response element.
            	Node node = response.getFirstChild();
            	String nodeValueString = null;
            	
            	if (node != null)
            	{
                    		nodeValueString = node.getNodeValue();
            	}
            	
            	if (nodeValueString != null)
            	{
            		// Parses decimal text, e.g. "3" gives 3; other text throws
            		// NumberFormatException, caught below.
            		returnValue = new Integer(nodeValueString);
            	}
            	else
            	{
            		returnValue = null;
            	}
            }

        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            
        }
        finally
        {
            dispatcher.close();
        }

    }

    /**
     * @param reference
     *            The reference to set.
     */
    public void setReference(String reference)
    {
        put("reference", reference);
    }

    /**
     * @param archiveName
     *            The archive name to set.
     */
    public void setArchiveName(String archiveName)
    {
        // Sent under the key "archive", not "archiveName".
        put("archive", archiveName);
    }

    /**
     * @return Returns the returnValue.
     */
    public Integer getResult()
    {
        // Null when no numeric value was received.
        return returnValue;
    }

}
