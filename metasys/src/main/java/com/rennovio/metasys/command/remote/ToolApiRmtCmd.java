package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <code>ToolApiRmtCmd</code> command class.
 * <p>
 * This command sends a tool api request and keeps the returned element.
 * 
 * </p>
 */
public class ToolApiRmtCmd extends AbstractRemoteCommand
{
	/**
	 * Logger object
	 */
	private final static Logger logger = Logger.getLogger(ToolApiRmtCmd.class.getName());

    /**
     * Instance constants naming the request keys; the setters use them so each key is spelled in
     * one place.
     */
    public final String paramReference = "reference";

    public final String paramType = "type";

    public final String paramData = "data";
    
	/**
	 * The returned element
	 */
	private Element request = null;

	/**
	 * Default constructor.
	 */
	public ToolApiRmtCmd()
	{
		super();
	}

	/**
     * @param properties
     */
    public ToolApiRmtCmd(Properties properties)
    {
        super(properties);
    }

    /**
	 * Sets the reference of this command.
	 * 
	 * @param reference
	 *            the reference.
	 */
	public void setReference(String reference)
	{
		put(paramReference, reference);
	} // setReference

	/**
	 * Sets the tool api type of this command.
	 * 
	 * @param type
	 *            the type
	 */
	public void setType(String type)
	{
		put(paramType, type);
	} // setType

	/**
	 * Sets the tool api data of this command.
	 * 
	 * @param data
	 *            the data as string.
	 */
	public void setData(String data)
	{
		put(paramData, data);
	} // setData

	/**
	 * Return the Element.
	 * 
	 * @return The Element.
	 */
	public Element getRequest()
	{
		// Holds the first child of the last response; null until an execute has received one.
		return request;
	} // getRequest

	/**
	 * Executes the command by obtaining a dispatcher from the dispatcher home,
	 * setting up the SOAP parameters, and using the dispatcher to execute the
	 * command.
	 * 
	 * @throws com.rennovio.framework.command.CommandExecutionException
	 *             when there is an exception during command execution.
	 */
	public void execute() throws CommandExecutionException
	{
		// Get the Dispatcher object.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		// Failures are logged, not rethrown, so callers have to check getRequest for null.
		try
		{
			// Send the command.
			Element response = dispatcher.dispatch(this);

			if (response == null)
			{
				logger.warn("Command failed? Response is null");
			}
			else
			{
				// A response without children gives null. A first child that is a text node throws
				// ClassCastException, which is logged, leaving request unchanged.
				request = (Element) response.getFirstChild();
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

	} // execute
} // class ToolApiRmtCmd
