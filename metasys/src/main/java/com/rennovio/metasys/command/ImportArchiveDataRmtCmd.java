package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Sends an archive data import request to a remote service and reads back an integer result. The
 * reference, import name and full flag are recorded with put before execution. Execute dispatches
 * the command and parses the text of the response node's first child into returnValue, which
 * getReturnValue exposes. Errors are logged, not rethrown, so execute never throws for dispatch or
 * parse failures.
 */
public class ImportArchiveDataRmtCmd extends AbstractRemoteCommand {

    private static final Logger logger = Logger.getLogger(ImportArchiveDataRmtCmd.class.getName());

    private Integer returnValue = null;

    
    public ImportArchiveDataRmtCmd(Properties props) {
        super(props);
    }

    /**
     * main uses this constructor only to reach the class when looking up the properties resource.
     */
    public ImportArchiveDataRmtCmd() {
        super();
    }

    public final static void main(String[] args) {
        BasicConfigurator.configure();
        
        InputStream is = null;
        
        try {
            Properties props = new Properties();
            // main sends only what the properties file supplies, and any exception is only
            // logged.
            props.load((new ImportArchiveDataRmtCmd()).getClass().getResourceAsStream("ImportArchiveDataRmtCmd.properties"));
            ImportArchiveDataRmtCmd gds = new ImportArchiveDataRmtCmd(props);
            gds.processCommand();
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void setReference(String reference) {
        put("reference", reference);
    }

    public void setImportName(String importName) {
        put("importName", importName);
    }

    public void setFull(Boolean full) {
        // Recorded as "true" or "false" from the Boolean's own text.
        put("full", full.toString());
    }
    
    @Override
    public void execute() throws CommandExecutionException {
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

        try {
            Node node = dispatcher.dispatch(this);
            
            if(node == null) {
                logger.warn("Command failed? Response is null");
            } else {
                // The result is the text of the first child. For example, a child text of "3"
                // gives a returnValue of 3, and a missing child or null text gives null.
                Node n = node.getFirstChild();
                String result = null;
                if(n != null) {
                    result = n.getNodeValue();
                }
                if(result != null) {
                    returnValue = new Integer(result);
                } else {
                    returnValue = null;
                }
            }

        } catch(Exception e) {
            // A non-numeric result text throws in the Integer constructor and lands here.
            // returnValue then keeps its earlier value.
            logger.error(e.getMessage(), e);
        } finally {
            // The dispatcher is closed whatever the outcome of the dispatch or the parse.
            dispatcher.close();
        }
    }

    public Integer getReturnValue() {
        return returnValue;
    }
    
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(100);
        result.append(this.getClass().toString());
        return result.toString();
    }
}
