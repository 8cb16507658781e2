package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.command.AbstractSimulationRemoteCommand;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Asks whether a simulation runs: the answer is a number (0 = not started).
 */
public class IsSimulationStartedRmtCmd extends AbstractSimulationRemoteCommand {

	private static final long serialVersionUID = 1L;
	private Integer result;

	public IsSimulationStartedRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		put("reference", reference);
	}

	/**
	 * @return the answer, or null when the server answered no number
	 */
	public Integer getResult() {
		return result;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element r = dispatcher.dispatch(this);
			try {
				result = r == null ? null : Integer.valueOf(r.getTextContent().trim());
			} catch (NumberFormatException e) {
				result = null;
			}
		} finally {
			dispatcher.close();
		}
	}
}
