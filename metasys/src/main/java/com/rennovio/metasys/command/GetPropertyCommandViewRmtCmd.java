/*
 * Remote command that sends an object reference and a property id and turns the server's
 * commandViewData element into a CommandViewData. Callers set both values, run the command, then
 * read getResult, which is null before execute.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getcommandview.CommandViewData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Gets the commands a property of an object takes.
 */
public class GetPropertyCommandViewRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private CommandViewData result;

	public GetPropertyCommandViewRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		put("reference", reference);
	}

	public void setPropertyId(String propertyId) {
		put("propertyId", propertyId);
	}

	public CommandViewData getResult() {
		return result;
	}

	@Override
	public void execute() throws CommandExecutionException {
		// A dispatcher is fetched for each call and closed in the finally block, so it is released
		// even when dispatch throws.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element r = dispatcher.dispatch(this);
			// Takes the first commandViewData element at any depth of the reply; with no reply or
			// no such element, null goes to the factory.
			Element e = r == null ? null : (Element) r.getElementsByTagName("commandViewData").item(0);
			result = (CommandViewData) BusinessObjectFactory.createBusinessObject(CommandViewData.class, e);
		} finally {
			dispatcher.close();
		}
	}
}
