/*
 * Sends a stop simulation request and keeps the numeric reply. execute dispatches the command,
 * reads the text of the response's first child as an Integer and stores it for getResult. Errors
 * are logged rather than thrown, and the dispatcher is closed on every path.
 */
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
 * Command to stop a simulation.
 * 
 * 
 */
public class StopSimulationRmtCmd extends AbstractSimulationRemoteCommand
{
    private final static Logger logger = Logger
            .getLogger(StopSimulationRmtCmd.class);

    /**
     * Stays null until a response carrying a text value has been parsed.
     */
    private Integer returnValue = null;

    /**
     * Constructor.
     * 
     * @param props
     *            properties for the command
     */
    public StopSimulationRmtCmd(Properties props)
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

        // Every exception is caught here, including NumberFormatException from parsing, so a
        // failure leaves returnValue unchanged.
        try
        {
            // Send the command.
            Element response = dispatcher.dispatch(this);

            if (response == null)
            {
                logger.warn("Command failed? Response is null");
                // Returning here still runs the finally block, so the dispatcher is closed.
                return;
            }
            else
            {
          	// The result is returned as the text value of the response element.
          	Node node = response.getFirstChild();
          	String nodeValueString = null;
          	
          	// A response element with no children has no first child, so the value stays null.
          	if (node != null)
          	{
                nodeValueString = node.getNodeValue();
          	}
          	
          	if (nodeValueString != null)
          	{
          		// For example, the text "0" gives Integer 0. Text such as "ok" throws
          		// NumberFormatException, which the catch below logs.
          		returnValue = new Integer(nodeValueString);
          	}
          	else
          	{
          		// DOM getNodeValue returns null for an element child, so a non-text first child
          		// resets the result to null.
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
     * @return Returns the returnValue.
     */
    public Integer getResult()
    {
        return returnValue;
    }

}
