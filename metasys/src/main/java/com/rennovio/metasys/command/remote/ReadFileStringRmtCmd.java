package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <code>ReadFileStringRmtCmd</code> command class.
 * <p>
 * This command is used to read the string data from a file.
 * 
 * </p>
 */
public class ReadFileStringRmtCmd extends AbstractRemoteCommand {
	/**
	 * Logger object
	 */
	private final static Logger logger = Logger
			.getLogger(ReadFileStringRmtCmd.class);

	/**
	 * The file content
	 */
	private String fileString;

	/**
	 * Default constructor.
	 */
	ReadFileStringRmtCmd(Properties properties) {
		super(properties);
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
		// A null response, an element without a child, or a failed dispatch all end in the catch
		// below, so fileString keeps its earlier value, null on a new command.
		try {
			Element element = dispatcher.dispatch(this);
			fileString = element.getFirstChild().getNodeValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			// Runs on every path, including failures, so the dispatcher is closed once per
			// execute.
			dispatcher.close();
		}

	} // execute

	/**
	 * Sets the file reference of this command.
	 * 
	 * @param reference
	 *            the file reference.
	 */
	public void setReference(String reference) {
		// Stored under fixed keys that travel with the dispatched command; renaming a key changes
		// the request.
		put("reference", reference);
	} // setReference

	/**
	 * Sets the file property of this command.
	 * 
	 * @param property
	 *            the file property.
	 */
	public void setProperty(int property) {
		// The int is sent as decimal text, e.g. 12 becomes "12".
		put("property", String.valueOf(property));
	} // setProperty

	/**
	 * Returns the file string of this command.
	 * 
	 * @return the file string.
	 */
	public String getFileString() {
		return fileString;
	} // getFileString

}
