/*
 * Remote command that sends a template reference, a controller option and a controller reference
 * through the dispatcher and returns an integer parsed from the response. Callers set the
 * "reference", "option" and "controllerReference" parameters, run the command, then read
 * getResult.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Remote command to populate a template for controllers.
 */
public class PopulateTemplateRmtCmd extends AbstractRemoteCommand {
	private static final Logger logger = Logger
			.getLogger(PopulateTemplateRmtCmd.class);
	private Integer returnValue = null;

	/**
	 * Constructor
	 * @param p_bag
	 */
	public PopulateTemplateRmtCmd(Properties p_bag) {
		super(p_bag);
	}

	@Override
	public void execute() throws CommandExecutionException {

		// get the dispatcher instance
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			// dispatch command
			Element dispatchXML = null;
			// A null response or any exception leaves returnValue unchanged, so getResult can
			// return null after a failure. A response text such as "0" becomes Integer 0.
			dispatchXML = dispatcher.dispatch(this);
			if (dispatchXML == null) {
				logger.warn("Command failed? Response is null");
			} else {
				Node elementValue = dispatchXML.getFirstChild();
				String stringReturnValue = null;
				if (elementValue != null) {
					stringReturnValue = elementValue.getNodeValue();
				}

				if (stringReturnValue != null) {
					returnValue = new Integer(stringReturnValue);
				} else {
					returnValue = null;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// The dispatcher is closed on every path, including after an exception.
			dispatcher.close();
		}
	}

	/**
	 * Template reference
	 * @param p_value
	 */
	public void setTemplateReference(String p_value) {
		put("reference", p_value);
	}

	/**
	 * Controller option
	 * @param p_value
	 */
	public void setOption(int p_value) {
		// The option is stored as decimal text, so 3 is sent as "3".
		put("option", Integer.toString(p_value));
	}

	/**
	 * Controller reference
	 * @param p_value
	 */
	public void setControllerReference(String p_value) {
		put("controllerReference", p_value);
	}

	/**
	 * @return Integer
	 */
	public Integer getResult() {
		return returnValue;
	}

}
