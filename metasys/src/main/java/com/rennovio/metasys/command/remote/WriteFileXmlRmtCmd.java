package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Same request as the string variant, but the file content is passed as a DOM element.
 */
public class WriteFileXmlRmtCmd extends AbstractRemoteCommand {

    private static final Logger logger = Logger.getLogger(WriteFileXmlRmtCmd.class);

    /**
     * -1 stays until a numeric reply is parsed.
     */
    private int response = -1;

    public WriteFileXmlRmtCmd(Properties props) {
        super(props);
    }

    public void execute() throws CommandExecutionException {
    	Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        Element element;

        try {
            // Submit the request to the server and return the response
            element = dispatcher.dispatch(this);

            if (element == null) {
                // No response: the error status (-1) is left in place.
                return;
            }

            // The execution of the command succeeded and no exception occured.
            // The response is now parsed.
            response = Integer.parseInt(element.getFirstChild().getNodeValue());

        } catch (Exception ex) {
            // Only the message is logged, without the stack trace, and callers see the failure
            // only as an unchanged response.
            logger.error("An exception occurred while writing the file: " + ex.getMessage());

        } finally {
        	// Also runs on the early return above, so the dispatcher is closed when the reply is
        	// null.
        	dispatcher.close();
        }
    }

    public void setReference(String reference) {
        put("reference", reference);
    }

    public void setProperty(int property) {
        put("property", String.valueOf(property));
    }

    /**
     * The element goes into the request as is, without being turned into a string here.
     */
    public void setFileContent(Element fileContentEle) {
        put("fileContent", fileContentEle);
    }

    public int getResponse() {
        return response;
    }
}
