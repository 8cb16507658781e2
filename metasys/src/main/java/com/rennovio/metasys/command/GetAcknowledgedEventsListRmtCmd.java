/*
 * Remote command that fetches an event list for a referenced object and converts it for the UI.
 * setReference stores the reference as a request parameter. execute dispatches the command and
 * turns the fms_event_list element of the reply into an EventList. getEventList then wraps each
 * item in an EventRequestDefaultModel. main runs the command once with a properties resource and a
 * sample reference.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.event.EventList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.ui.component.header.EventRequestDefaultModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetAcknowledgedEventsListRmtCmd extends AbstractRemoteCommand
{
	private static final Logger logger = Logger.getLogger(GetAcknowledgedEventsListRmtCmd.class.getName());
	/**
	 * Holds the EventList from the last execute; it stays null until the server returns a
	 * convertible fms_event_list element.
	 */
	private EventList eventList = null;

	/**
	 * No-arg constructor
	 */
  private GetAcknowledgedEventsListRmtCmd()
	{
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param properties
	 */
	public GetAcknowledgedEventsListRmtCmd(Properties properties)
	{
		super(properties);
	}

	/**
	 * For test only
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		BasicConfigurator.configure();

		try
		{
			Properties properties = new Properties();
			// The private no-arg constructor is used here only to reach the class for the resource
			// lookup.
			properties.load(new GetAcknowledgedEventsListRmtCmd().getClass().getResourceAsStream( "GetAcknowledgedEventsListRmtCmd.properties"));

			GetAcknowledgedEventsListRmtCmd cmd = new GetAcknowledgedEventsListRmtCmd(properties);
			
			cmd.setReference("N50");
			cmd.processCommand();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @param reference
	 */
	public void setReference(String reference)
	{
		put("reference", reference);
	}

	/**
	 * @return
	 */
	public Collection getEventList()
	{
		// Returns null, not an empty collection, when no list has been received. Otherwise it
		// builds a new Vector, sized to the list, with one model per item in the same order.
		Vector rootList = null;

		if (eventList != null)
		{
			rootList = new Vector(eventList.getEventList().size());
			Iterator iter = eventList.getEventList().iterator();

			while (iter.hasNext())
			{
				EventListItem listItem = (EventListItem) iter.next();

				rootList.add(new EventRequestDefaultModel(listItem));
			}
		}

		return rootList;
	}

	/**
	 * Dispatches the request and stores the returned event list.
	 */
	@Override
	public void execute() throws CommandExecutionException
	{
		Dispatcher dispatcher = null;
		Element rootElement = null;

		// The dispatcher is obtained outside the try, so if getDispatcher fails there is nothing
		// for finally to close.
		dispatcher = DispatcherHome.getInstance().getDispatcher();

		try
		{
			// eventList is cleared before dispatching, so an empty reply or a failed conversion
			// does not leave the previous call's events visible.
			eventList = null;
			rootElement = dispatcher.dispatch(this);

			if (rootElement == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("No alarm/event returned");
				}

				return;
			}

			// item(0) gives null when the reply has no fms_event_list element, and eventList then
			// stays null.
			Element element = (Element)rootElement.getElementsByTagName( "fms_event_list").item(0);

			if (element != null)
			{
				eventList = (EventList) BusinessObjectFactory.createBusinessObject(EventList.class, element);
				if ( eventList == null) 
				{					
					logger.warn("Could not convert xml to com.rennovio.domain.event.EventList");
				}
			}
		}
		catch (CommandExecutionException ce)
		{
		  // exception out thrown by dispatch
		  throw ce;
		}
		catch (Exception e)
		{
			// Failures other than CommandExecutionException, such as a failed conversion, are
			// logged and swallowed, leaving eventList null. Dispatch failures are rethrown to the
			// caller.
			logger.error(e.getMessage(), e);
		}
		finally
		{
			// Runs on every path, including the early return for an empty reply.
			dispatcher.close();
		}
	}

	@Override
	public String toString()
	{
		StringBuffer outStr = new StringBuffer(100);

		outStr.append(this.getClass().toString());
		return outStr.toString();
	}
}
