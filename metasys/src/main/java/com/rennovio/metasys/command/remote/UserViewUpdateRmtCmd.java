package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <code>UserViewUpdateRmtCmd</code> command class.
 * <p>
 * This command sends a user view update and reads the numeric response.
 * 
 * </p>
 */
public class UserViewUpdateRmtCmd extends AbstractRemoteCommand {
	/**
	 * Logger object
	 */
	private final static Logger logger = Logger
			.getLogger(UserViewUpdateRmtCmd.class);

	private int response = -1;

	/**
	 * Default constructor.
	 * 
	 * @param props
	 *            properties for the command
	 */
	public UserViewUpdateRmtCmd(Properties props) {
		super(props);
	}

	/**
	 * Adds additional information, then executes the command.
	 * 
	 * @throws CommandExecutionException
	 *             when there is an error in the execution.
	 */
	public void execute() throws CommandExecutionException {
		// Get the Dispatcher object.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		// No catch here: dispatch errors and a non-numeric reply propagate to the caller after
		// finally closes the dispatcher.
		try {
			Element element = dispatcher.dispatch(this);
			if (element == null) {
				// response keeps its value, -1 on a new command.
				logger.warn("Response is null");
			} else {
				// An element without a child throws NullPointerException here, which also
				// propagates.
				String value = element.getFirstChild().getNodeValue();
				response = Integer.parseInt(value);
			}
		} finally {
			dispatcher.close();
		}
	} // execute

	/**
	 * Sets the reference of this command.
	 * 
	 * @param reference
	 *            the reference.
	 */
	public void setReference(String reference) {
		put("reference", reference);
	} // setReference

	/**
	 * @return Returns the response.
	 */
	public int getResponse() {
		// -1 means no numeric reply has been read.
		return response;
	}

} // class UserViewUpdateRmtCmd
