package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.MetasysProperties;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Remote command that creates an archive database.
 * 
 */
public class CreateArchiveDatabaseRmtCmd extends AbstractRemoteCommand
{
	/** Logger for this class */
	private static final Logger logger = Logger
			.getLogger(CreateArchiveDatabaseRmtCmd.class.getName());

	/** Value returned from the remote call */
	private Integer returnValue = null;

	/**
	 * Default constructor
	 */
	public CreateArchiveDatabaseRmtCmd()
	{
	}

	/**
	 * Constructor
	 * 
	 * @param props
	 *            the properties
	 */
	public CreateArchiveDatabaseRmtCmd(Properties props)
	{
		super(props);
	}

	/**
	 * Entry Point (used for testing)
	 * 
	 * @param args
	 *            the arguments
	 */
	public static final void main(String[] args)
	{
		// Sets up console logging so a test run shows the dispatch output.
		BasicConfigurator.configure();
		Properties props = null;

		try
		{
			// Create a properties object based on the properties file
			props = new Properties();
			// The file is resolved relative to this class's package. A missing file makes load
			// fail, and the catch below swallows that.
			props.load(((Object) new CreateArchiveDatabaseRmtCmd()).getClass()
					.getResourceAsStream(
							"CreateArchiveDatabaseRmtCmd.properties"));

			// Create the command and process it
			CreateArchiveDatabaseRmtCmd cmd = new CreateArchiveDatabaseRmtCmd(
					props);
			cmd.processCommand();
		} catch (Exception e)
		{
			// Ignored; this entry point is only for testing
		}
	}

	/**
	 * Sets the archive name.
	 * 
	 * @param val
	 */
	public void setArchiveName(String val)
	{
		if (val != null)
		{
			MetasysProperties.getArchiveName();
			// The name is kept in the shared MetasysProperties rather than in this command, so
			// every archive command that reads it sees it. A null leaves the current name in
			// place.
			MetasysProperties.setArchiveName(val);
		}
	}

	/**
	 * @see com.rennovio.framework.command.remote.AbstractRemoteCommand#execute()
	 */
	public void execute() throws CommandExecutionException
	{
		// Get a Dispatcher and Dispatch the Command
		Dispatcher disp = DispatcherHome.getInstance().getDispatcher();

		try
		{
			// Any failure here is logged, and the finally block still closes the dispatcher.
			Node node = disp.dispatch(this);

			// Successful if not null
			if (node == null)
			{
				// On a null response, returnValue keeps its previous value and is not reset.
				logger.warn("Command failed? Response is null");
			} else
			{
				// Get reference to the child and retrieve its value
				Node child = node.getFirstChild();
				String value = null;

				if (child != null)
				{
					value = child.getNodeValue();
				}

				// If return value not null, retrieve it
				if (value != null)
				{
					// The first child's text is parsed as a decimal integer, so "3" gives 3.
					// Non-numeric text throws NumberFormatException, which is logged below and
					// leaves returnValue unchanged.
					returnValue = new Integer(value);
				} else
				{
					returnValue = null;
				}

			}
		} catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		} finally
		{
			disp.close();
		}
	}

	/**
	 * Get Return Value
	 * 
	 * @return Integer
	 */
	public Integer getReturnValue()
	{
		// Null until a response with a text child has been parsed.
		return returnValue;
	}

	/**
	 * To String method
	 * 
	 * @return a description of the command.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(100);

		sb.append(this.getClass().toString());

		return sb.toString();
	}
}
