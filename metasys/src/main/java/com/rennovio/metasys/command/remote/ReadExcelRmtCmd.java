package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/** Read Excel remote command*/
public class ReadExcelRmtCmd extends AbstractRemoteCommand {
	private static final Logger logger = Logger.getLogger(ReadExcelRmtCmd.class
			.getName());
	private Element returnValue;
	private ReadExcelResult result;
	/**
	 * Used both when no response arrives and when any exception is thrown.
	 */
	private static final int DEFAULT_ERROR_CODE = 520;

	/**
	 * Constructor
	 * @param p_bag Properties object containing the configurations required for
	 *        the command.
	 */
	public ReadExcelRmtCmd(Properties p_bag) {
		super(p_bag);
	}

	/**
	 * @param p_fileName fully qualified Physical filename of the file to be read
	 */
	public void setFileName(String p_fileName) {
		put("fileName", p_fileName);
	}


	/**
	 * @param p_session String Session ID that uniquely identifies a logged on user.
	 */
	public void setSessionId(String p_session) {
		put("sessionId", p_session);
	}

	/**
	 * @param p_action String action to perform
	 */
	public void setAction(String p_action) {
		put("action", p_action);
	}

	 @Override
	 public void execute() throws CommandExecutionException {
        // get the dispatcher instance
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

        try {
            // Created before dispatch so the catch block always has an object to set the status
            // on. Each execute starts from a fresh result.
            result = new ReadExcelResult();
            // dispatch command
            Element dispatchXML = dispatcher.dispatch(this);
            if (dispatchXML == null) {
                logger.warn("Command failed? Response is null");
                result.setStatusCode(DEFAULT_ERROR_CODE);
            } else {
                // The raw response is kept even if converting it into a ReadExcelResult fails.
                returnValue = dispatchXML;
                ReadExcelResult returnVal = null;
                returnVal = (ReadExcelResult) BusinessObjectFactory
                        .createBusinessObject(ReadExcelResult.class, dispatchXML);
                if (returnVal == null ) {
                    // Marks a response that arrived but could not be converted into a
                    // ReadExcelResult.
                    result.setStatusCode(34055);
                } else {
                    // The parsed object replaces the placeholder, so its status code is the one
                    // sent in the response.
                    result = returnVal;
                }
            }
        } catch (Exception e) {
            result.setStatusCode(DEFAULT_ERROR_CODE);
            logger.error(e.getMessage(), e);
        } finally {
            // The dispatcher is closed on every path, including failures.
            dispatcher.close();
        }
    }
	public ReadExcelResult getResult() {
		// Null before execute has run.
		return result;
	}
	public Element getReturnValue() {
		return returnValue;
	}
}
