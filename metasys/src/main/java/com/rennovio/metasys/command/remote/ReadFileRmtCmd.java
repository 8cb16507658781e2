package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ReadFileRmtCmd extends AbstractRemoteCommand {
	private static final Logger logger = Logger
			.getLogger(ReadFileRmtCmd.class);
	/**
	 * Null until an execute succeeds. After a failed execute it keeps its earlier value.
	 */
	String fileData;

	/**
	 * Constructor
	 * @param p_bag
	 */
	public ReadFileRmtCmd(Properties p_bag) {
		super(p_bag);
	}

	/**
	 * Execute the command; failures are logged
	 */
	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element responseElement = dispatcher.dispatch(this);
			// A null response or an empty element throws NullPointerException here. That is caught
			// and logged, and fileData is left unchanged.
			fileData = responseElement.getFirstChild().getNodeValue();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

        /** 
          * Sets target reference
        *
         * @param p_targetDeviceReference (String) name of the device.
         */
	public void setReference(String p_targetDeviceReference) {
		put("reference", p_targetDeviceReference);
	}

	/** 
	  * Sets the property to be read
        *
        * @param p_type (int) numeric value of the property
         */
	public void setProperty(int p_type) {
		// Sent as decimal text, so property 5 becomes "5".
		put("property", String.valueOf(p_type));
	}

	/** 
	  * Returns the File Data
        *
        * @return fileData (String) that was read from the device
	  */
	public String getFileData() {
		return fileData;
	}
}
