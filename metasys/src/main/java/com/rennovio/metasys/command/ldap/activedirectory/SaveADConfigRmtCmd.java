/*
 * MVE remote command that sends the site's Active Directory settings to be saved: execute puts
 * config into the request when set, dispatches, and refreshes config, service accounts and time
 * stamp from the reply. createDefaultCommand is the only way to create one and ties it to an
 * MVEData and the static properties. issueRequest runs it, then the getters give the outcome.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.domain.activedirectory.ServiceAccounts;
import com.rennovio.domain.sharedrep.TimeStamp;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;

import java.rmi.RemoteException;

import org.w3c.dom.Element;

/**
 * Saves the Active Directory configuration of the site.
 */
public class SaveADConfigRmtCmd extends MVERemoteCommand {

	private static final long serialVersionUID = 1L;
	private static final java.util.Properties DEFAULT_PROPERTIES = createDefaultProperties(SaveADConfigRmtCmd.class, "saveadconfigrmtcmd.properties");
	private ADConfig config;
	private ServiceAccounts serviceAccounts;
	private TimeStamp timeStamp;
	private boolean success;
	private Exception originalException;

	private SaveADConfigRmtCmd(MVEData mveData) {
		super(DEFAULT_PROPERTIES, mveData);
	}

	public static SaveADConfigRmtCmd createDefaultCommand(MVEData mveData) {
		return new SaveADConfigRmtCmd(mveData);
	}

	/**
	 * Converts a CommandExecutionException into a RemoteExecutionException with getErrorMessage
	 * and keeps the cause for getOriginalException.
	 */
	public void issueRequest() throws RemoteException {
		try {
			processCommand();
		} catch (CommandExecutionException e) {
			originalException = e;
			throw new RemoteExecutionException(getErrorMessage(), e);
		}
	}

	@Override
	public void execute() throws CommandExecutionException {
		// Without a config set, the request carries no config entry; execute puts no service
		// accounts.
		if (config != null) {
			put("config", config);
		}
		Element r = dispatch();
		// Cleared first, so a null reply reports failure.
		success = false;
		if (r != null) {
			Element c = (Element) r.getElementsByTagName("ADConfig").item(0);
			// Missing elements leave the matching fields as they were, so a config set before the
			// call survives a reply without one.
			if (c != null) {
				config = (ADConfig) BusinessObjectFactory.createBusinessObject(ADConfig.class, c);
			}
			Element a = (Element) r.getElementsByTagName("ADServiceAccounts").item(0);
			if (a != null) {
				serviceAccounts = (ServiceAccounts) BusinessObjectFactory.createBusinessObject(ServiceAccounts.class, a);
			}
			Element t = (Element) r.getElementsByTagName("timeStamp").item(0);
			if (t != null) {
				timeStamp = (TimeStamp) BusinessObjectFactory.createBusinessObject(TimeStamp.class, t);
			}
			// Succeeds when the reply returns an ADConfig element, or its trimmed whole text
			// equals "true" ignoring case, such as a reply reading " True ".
			success = c != null || "true".equalsIgnoreCase(r.getTextContent().trim());
		}
	}

	public ADConfig getConfig() {
		return config;
	}

	public void setConfig(ADConfig config) {
		this.config = config;
	}

	public ServiceAccounts getServiceAccounts() {
		return serviceAccounts;
	}

	public void setServiceAccounts(ServiceAccounts serviceAccounts) {
		this.serviceAccounts = serviceAccounts;
	}

	public TimeStamp getTimeStamp() {
		return timeStamp;
	}

	public boolean getSuccess() {
		return success;
	}

	public Exception getOriginalException() {
		return originalException;
	}
}
