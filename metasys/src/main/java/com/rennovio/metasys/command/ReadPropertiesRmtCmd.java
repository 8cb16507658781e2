/*
 * Remote command that sends a device reference and a ReadProperties request and turns the reply's
 * readPropertyMultipleResult element into a ReadPropertyMultipleResult. Set both values, run it,
 * then read getReturnValue, which is null before execute.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Reads properties of several objects in one call.
 */
public class ReadPropertiesRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private ReadPropertyMultipleResult returnValue;

	public ReadPropertiesRmtCmd(Properties props) {
		super(props);
	}

	/**
	 * @param reference the device the objects are read through
	 */
	public void setReference(String reference) {
		// A null reference is sent as the empty string, so the reference entry is present even
		// then.
		put("reference", reference == null ? "" : reference);
	}

	public void setReadProperties(ReadProperties readProperties) {
		put("readRequest", readProperties);
	}

	public ReadPropertyMultipleResult getReturnValue() {
		return returnValue;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			// Uses the first readPropertyMultipleResult element at any depth; a missing reply or
			// element passes null to the factory.
			Element e = result == null ? null : (Element) result.getElementsByTagName("readPropertyMultipleResult").item(0);
			returnValue = (ReadPropertyMultipleResult) BusinessObjectFactory.createBusinessObject(ReadPropertyMultipleResult.class, e);
		} finally {
			// Closing in finally releases the dispatcher even when dispatch or the factory throws.
			dispatcher.close();
		}
	}
}
