package com.rennovio.framework.mve;

import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.CommandPropertiesLoadException;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.i18n.LangStringResources;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.Remote;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Abstract base class for Remote Commands that carry Annotation or Signature data.
 * 
 * @see com.rennovio.framework.command.remote.AbstractRemoteCommand
 */
public abstract class MVERemoteCommand extends AbstractRemoteCommand implements Remote {
	
	private static final long serialVersionUID = 31;	// force a default version UID
	private static String ERROR_MESSAGE; 
	private static Logger logger = Logger.getLogger(MVERemoteCommand.class);

	private final Signature		sigHeader;	// optional Signature for this command
	private final Annotation	annHeader;	// optional Annotation for this Command

	protected MVERemoteCommand( Properties props, MVEData sah){
		super(props);
		
		ERROR_MESSAGE = LangStringResources.getString( "common.error.commfailure");
		
		sigHeader = sah == null ? null : sah.getSigHeader();
		annHeader = sah == null ? null : sah.getAnnotation();
		
	}

	/**
	* Execute the command on the host (server).
	*
	* @exception  com.rennovio.framework.command.CommandExecutionException  Thrown if error occurs during execution of the Command.
	*/

	public void execute() throws CommandExecutionException{
		dispatch();		
	}
	  
	/**
	* Send the Command carrying the Signature and/or Annotation to the server.
	*
	* @return  Element  XML snippet passed back by the server.
	* @exception  com.rennovio.framework.command.CommandExecutionException  Thrown if error occurs during execution of the Command.
	*/

	protected final Element dispatch()
								throws CommandExecutionException {

		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			return dispatcher.dispatch( this, sigHeader, annHeader);
		}
		finally {
			dispatcher.close();
		}

	}
 			
	public static Properties createDefaultProperties( Class clazz, String propsFileName) {

		try {
			Properties defaultProps = new Properties();
			try (InputStream in = clazz.getResourceAsStream(propsFileName)) {
				defaultProps.load(in);
			}
			return defaultProps;
		}
		catch (IOException e) {
			//unable to load properties file
			logger.debug("Failed to load command properties", e);
			throw new CommandPropertiesLoadException("Could not load properties file",clazz.toString(), propsFileName);
		}
		
	}
	
	public static String getErrorMessage(){
		ERROR_MESSAGE = LangStringResources.getString( "common.error.commfailure");
		return ERROR_MESSAGE;
	}
	/* end of class */
}
