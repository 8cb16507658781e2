package com.rennovio.metasys.command.remote;

import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.writepropertymultiple.WritePropertyMultipleResponseData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Remote command that writes multiple properties. Before the execute method is executed
 * all required properties have to be initialized through the setter methods.
 */
class WritePropertyMultipleRmtCmd extends MVERemoteCommand {
	
	private static final long serialVersionUID = 31L;
	private static final Logger logger = Logger.getLogger(WritePropertyMultipleRmtCmd.class);
	private static final String PROPERTY_PATH = "writepropertymultiple.properties";
	/**
	 * Loaded once per class from the properties file and shared by every instance.
	 */
	private static final Properties DEFAULT_PROPERTIES = createDefaultProperties(WritePropertyMultipleRmtCmd.class, PROPERTY_PATH);
	private static final String REFERENCE_KEY = "reference";
	private static final String WRITE_REQUEST_KEY = "writeRequest";
	/**
	 * Status 0 means all writes went through, and any other code is reported as a
	 * WritePropertyMultipleException.
	 */
	private static final int GO_STATUS_CODE = 0;

	/**
	 * Used to store the response of the web service call.
	 */
	private WritePropertyMultipleResponseData response = null;

	/**
	 * A minimal constructor. It does nothing beyond the ancestor class.
	 * @param data The data to go with the command.
	 */
	private WritePropertyMultipleRmtCmd( MVEData data ){
		super(DEFAULT_PROPERTIES, data);
	}
	
	/**
	 * The only way to build this command, since the constructor is private.
	 */
	static WritePropertyMultipleRmtCmd createDefaultCommand(MVEData data) {
		return new WritePropertyMultipleRmtCmd(data);
	}

	/**
	 * Runs execute and maps each outcome. No response becomes RemoteException. A nonzero status
	 * becomes WritePropertyMultipleException with the failed object, property, index and note.
	 * CommandExecutionException is wrapped in RemoteExecutionException. The response is returned
	 * only with status 0.
	 */
	WritePropertyMultipleResponseData writePropertyMultiple() throws RemoteException {
		try {
			execute();
			
			// Without a parsed response there is no status code to check.
			if (response == null) {
				throw new RemoteException(getErrorMessage());
			} 			
			if (response.getStatusCode() != GO_STATUS_CODE) {
				throw new WritePropertyMultipleException(response.getStatusCode(), response
						.getFailedObject(), response.getFailedProperty(), response.getFailedIndex(), response.getNote());
			} 
			
			return response;
			
		} catch (CommandExecutionException ex) {
			throw new RemoteExecutionException(getErrorMessage(), ex);
		}

	}
	void setReference( String reference ){
		// Null is skipped, so no reference entry is added.
		if (reference == null) {
			return;
		}
		
		put(REFERENCE_KEY, reference);		
	}

	/**
	 * This method stores the write request in the property map.
	 * @param writeRequest the objects containing the write requests
	 */
	
	void setViewData(Objects writeRequest) {
		// Null leaves the request without a writeRequest entry.
		if (writeRequest == null) {
			return;
		} 

		// The objects are marshalled against the Core namespace URI before being stored.
		put(WRITE_REQUEST_KEY, writeRequest.marshalBusinessObject("http://johnsoncontrols.com/MetasysIII/2002/3/Core")); 
		
	}

	/**
	 * This method is used by the command dispatcher to execute the whole
	 * logic of this command.
	 * @exception CommandExecutionException may occur during execution.
	 */
	public void execute() throws CommandExecutionException {
		Element element = dispatch();
		
		if (element == null) {
			logger.error("Command failed");
			return;
		}
		
		// The reply element is turned into typed response data that holds the status code and
		// failure details.
		response = (WritePropertyMultipleResponseData) BusinessObjectFactory.createBusinessObject(
										WritePropertyMultipleResponseData.class, element);
	}
}
