/*
 * Sends export parameters (reference, export name, date/time and full flag) to a remote side
 * through a dispatcher, then reads an integer from the reply. The setters store each parameter
 * with put. execute dispatches the command and parses the first child of the reply into
 * returnValue, which getReturnValue exposes. main runs the command on its own, with properties
 * loaded from a classpath resource.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class ExportArchiveDataRmtCmd extends AbstractRemoteCommand {

	/**
	 * Get the logger.
	 */
	private static final Logger logger = Logger
			.getLogger(ExportArchiveDataRmtCmd.class.getName());
	
	/**
	 * Stays null when the reply, its first child or that child's value is missing; if dispatch or
	 * parsing throws, it keeps its earlier value because the exception is only logged.
	 */
	private Integer returnValue = null;

	/**
	 * Constructor.
	 */
	public ExportArchiveDataRmtCmd() {
	}

	/**
	 * Constructor.
	 * 
	 * @param properties
	 *            Properties
	 */
	public ExportArchiveDataRmtCmd(final Properties properties) {
		super(properties);
	}
	
	public static final void main( String[] args ) {
		
		// Runs the command standalone, configured from ExportArchiveDataRmtCmd.properties.
		BasicConfigurator.configure();
		Dispatcher dispatcher = null;
		
		try {
			
			Properties props = new Properties();
			// The resource is resolved relative to this class's package; if it is missing, load
			// throws and the catch below logs it.
			props.load( new ExportArchiveDataRmtCmd().getClass().getResourceAsStream( 
				"ExportArchiveDataRmtCmd.properties" ) );
			
			ExportArchiveDataRmtCmd getView = new ExportArchiveDataRmtCmd( props );
			
			getView.processCommand();
			
		} catch ( Exception e ) {
			logger.error( e.getMessage(), e );
			
		}
		
	}
	public void setReference(final String ref){
		put("reference", ref);
	}
	public void setFileName(final String fileName){
       put("exportName", fileName);
	}
	public void setDatetime(final String datetime){
		put("exportDateTime", datetime);
	}
	public void setFull(final Boolean full){
		// A null argument throws NullPointerException; otherwise this stores "true" or "false".
		put("full", full.toString());
	}
    
	public void execute() 
		throws CommandExecutionException 
	{
	
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		
		try {				
			Node result = dispatcher.dispatch(this);
			if ( result == null ) {
				logger.warn("Command failed? Response is null");
			} else {
			    
			    // For example, a first child with the value "3" gives returnValue 3; a non-numeric
			    // value throws NumberFormatException, which is logged below.
			    Node attributeNode = result.getFirstChild();
			    
			    String valueStr = null;
			    
			    if ( attributeNode != null ) {
			        valueStr = attributeNode.getNodeValue();
			    }
				
				if ( valueStr != null ) {
					returnValue = new Integer( valueStr );
				} else {
				    returnValue = null;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Runs even when dispatch throws, so the dispatcher is always closed.
			dispatcher.close();
		}
    }
    
    /**
     * @return result.
     */

	public Integer getReturnValue() {
        return returnValue;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer( 100 );
        buffer.append( this.getClass().toString() );
        return buffer.toString();
    }

}
