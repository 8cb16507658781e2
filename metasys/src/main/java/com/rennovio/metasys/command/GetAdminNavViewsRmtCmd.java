/*
 * Remote command that fetches the list of object views for a reference. setReference and
 * setGetAssigned store request parameters. execute dispatches the command and converts the reply's
 * ObjectViews element into an ObjectViewList, which getObjectViewList then returns.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.objectview.ObjectViewList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Command to get the object view list for an object
 *
 */
public class GetAdminNavViewsRmtCmd extends AbstractRemoteCommand {
	
	private static final Logger logger = Logger.getLogger(GetAdminNavViewsRmtCmd.class.getName());
	
	/**
	 * Null until an execute succeeds. A failed execute leaves the value from the previous call in
	 * place.
	 */
	private ObjectViewList result;
	

	/**
	 * Constructor
	 * @param properties
	 */
	public GetAdminNavViewsRmtCmd(Properties properties) {
		super(properties);
	}
	
	/**
	 * Result object.
	 * @return
	 */
	public ObjectViewList getObjectViewList(){
		return result;
	}
	
	/**
	 * setup the parameters for getting the command
	 * @param reference
	 */
	public void setReference(String reference) {
		put("reference", reference);
	}
	
	public void setGetAssigned(boolean getAssigned) {
	  // The flag is sent as the string "true" or "false".
	  put("getAssigned", "" + getAssigned);
	}

	/* 
	 * @see com.rennovio.framework.command.Command#execute()
	 */
	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = null;
		Element rootElement = null;

		dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			rootElement = dispatcher.dispatch(this);
			// A null reply or a missing ObjectViews element fails inside this statement and is
			// handled by the catch below.
			result = (ObjectViewList) BusinessObjectFactory.createBusinessObject(ObjectViewList.class, 
				rootElement.getElementsByTagName("ObjectViews").item(0));
		} catch(Exception e) {
			logger.error(e.getMessage(),e);
			// Every failure is rethrown as a CommandExecutionException that carries only the
			// message text; the full stack trace is only in the log.
			throw new CommandExecutionException(e.getMessage());
		} finally {
		  dispatcher.close();
		}
		
	}

	
	
	
}
