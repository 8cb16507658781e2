/*
 * Writes string content to an object property through the dispatcher and keeps the integer held by
 * the reply's first child. The setters fill the request, execute sends it, and getResponse reads
 * the result. The static main runs a single write, logs its result and exits with 0, or with -1 if
 * it throws.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class WriteFileStringRmtCmd extends AbstractRemoteCommand {

    private static final Logger logger = Logger.getLogger(WriteFileStringRmtCmd.class);

    /**
     * Holds -1 until a reply parses, and after a failed call it still holds whatever an earlier
     * call stored.
     */
    private int response = -1;

    /**
     * This constructor is package-private, so only classes in this package can construct the
     * command.
     */
    WriteFileStringRmtCmd(Properties props) {
        super(props);
    }

    public void execute() throws CommandExecutionException {
    	Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        try {
            Element ret = dispatcher.dispatch(this);
            // A null reply, a reply with no child or non-numeric text throws here, and the catch
            // only logs it. For example, the text "0" gives 0.
            response = Integer.parseInt(ret.getFirstChild().getNodeValue());

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
        	dispatcher.close();
        }
    }

    public static void main(String[] arg) {
        try {
            logger.debug("result: "
                    + ItemMonitoringAndCommandingWS
                            .writeFileString("apu:apu/$site.UserTrees.Navigation Tree1", 902,
                                    "<hello> <world/> </hello>"));
        } catch (Exception e) {
            logger.error("execute error: " + e);
            System.exit(-1);
        }
        System.exit(0);
    }

    public void setReference(String reference) {
        put("reference", reference);
    }

    public void setProperty(int property) {
        put("property", String.valueOf(property));
    }

    public void setFileContent(String fileContent) {
        put("fileContent", fileContent);
    }

    public int getResponse() {
        return response;
    }
}
