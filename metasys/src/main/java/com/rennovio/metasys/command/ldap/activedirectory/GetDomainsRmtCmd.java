/*
 * Remote command that fetches the list of domain names: execute dispatches itself and copies the
 * text of each child node of the response into domains, which getDomains then returns.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GetDomainsRmtCmd extends AbstractRemoteCommand
{
	private String[] domains;

	private static Logger logger = Logger.getLogger(GetDomainsRmtCmd.class);

	public GetDomainsRmtCmd()
	{
	}

	public GetDomainsRmtCmd(Properties properties)
	{
		super(properties);
	}

	@Override
	public void execute() throws CommandExecutionException
	{
		// The dispatcher is obtained before the try, so a failure here propagates without the
		// "Unable to fetch domains" wrapping and without a close.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try
		{
			Element element = dispatcher.dispatch(this);
			if (element != null)
			{
				// One slot per child node. A child with no children of its own leaves its slot
				// null, so three children where the second is empty give [a, null, c]. A null
				// response leaves domains null.
				domains = new String[element.getChildNodes().getLength()];
				for (int i = 0; i < element.getChildNodes().getLength(); i++)
				{
					Node curNode = element.getChildNodes().item(i);
					if (curNode.getChildNodes().getLength() > 0)
					{
						domains[i] = curNode.getChildNodes().item(0).getNodeValue();
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Unable to fetch domains", ex);
			// The cause is logged here; the thrown exception carries only a fixed message.
			throw new CommandExecutionException("Unable to fetch domains");
		}
		finally
		{
			dispatcher.close();
		}
	}

	public String[] getDomains()
	{
		return domains;
	}
}
