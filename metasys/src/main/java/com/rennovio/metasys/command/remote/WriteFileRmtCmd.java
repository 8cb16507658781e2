package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Command that writes file content to an MWS object.
 * 
 * <pre>
 * 
 *  
 * The table below describes all name-value pairs which MAY be submitted to
 * this command.
 *   
 *   	Name						Type			Description
 * 		----						----			-----------
 * 		
 * 		reference					String			MWS Object reference
 * 		property					int				Property to write to
 * 		fileContent					String			File content
 * 		encoded						Boolean			True/False to tell MWS whether or not the file is encoded
 * 		zipped						Boolean			True/False to tell MWS whether or not the file is zipped
 * 
 * 
 * 
 * </pre>
 * 
 * 
 */

public class WriteFileRmtCmd extends AbstractRemoteCommand {

    private static final Logger logger = Logger.getLogger(WriteFileRmtCmd.class);
    /**
     * False until execute runs; it becomes true only when dispatch returns without throwing.
     */
    private boolean status;

    public boolean getStatus() {
        return status;
    }

    /**
     * Constructor
     * 
     * @param props
     *            a set of properties to be associated with this command.
     */
    public WriteFileRmtCmd(Properties props) {
        // call our superclass and initialize the structure for this request
        // document
        super(props);
    }

    /**
     * Sends the write request and records whether it succeeded.
     * 
     * @exception CommandExecutionException
     *                declared by the command contract.
     */

    public void execute() throws CommandExecutionException {
    	Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        
        try {            
            // The returned element is ignored, because success is judged only by whether dispatch
            // throws.
            dispatcher.dispatch(this);

            /*
             * This command doesn't return a value, only an exception if the
             * command failed. If it didn't fail, set status to true.
             */
            status = true;
        } catch (Exception ex) {
        	/*
        	 * This command doesn't return a value, only an exception if the
        	 * command failed.
        	 * If it failed, set status to false.
        	 */
        	status = false;
        	// The exception is logged and not rethrown, so callers must read getStatus instead of
        	// expecting CommandExecutionException.
        	logger.error("Exception caught from web service call to write the file\n" + ex.getMessage(), ex);
        } finally { 
        	// In finally so the dispatcher is released whether the write succeeded or failed.
        	dispatcher.close();
        }
    }

    public void setReference(String reference) {
        put("reference", reference);
    }

    public void setProperty(int property) {
        // Numbers and flags are sent as strings: property 902 becomes "902" and encoded true
        // becomes "true".
        put("property", String.valueOf(property));
    }

    public void setFileContent(String fileContent) {
        put("fileContent", fileContent);
    }

    public void setEncoded(boolean encoded) {
        put("encoded", String.valueOf(encoded));
    }

    public void setZipped(boolean zipped) {
        put("zipped", String.valueOf(zipped));
    }
}
