/*
 * Sends a remote acknowledge request for a list of events and keeps the event list the server
 * returns. Callers add event identifiers and may set a reference, a signature header and an
 * annotation header before running the command. Execute marshals the collected identifiers and
 * dispatches them with both headers. It then parses the reply, after which getEventList yields the
 * parsed list.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.event.EventList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class AcknowlegeEventRmtCmd extends AbstractRemoteCommand
{
    private static final Logger logger = Logger.getLogger(AcknowlegeEventRmtCmd.class);

	private EventList eventlist = new EventList();
	private EventList retEventList;
    private Signature sigHeader = null;
    private Annotation annHeader = null;

    /**
     * @param props Properties
     */
    public AcknowlegeEventRmtCmd(Properties props)
    {
		super(props);
		// The inner vector is created here so addEventIdentifier can append to it without a null
		// check.
		eventlist.setEventList(new Vector<EventListItem>());
    }

	public void setSigHeader(Signature sig) {
		this.sigHeader = sig;
	}



	public void setAnnHeader(Annotation ann) {
		this.annHeader = ann;
	}



    /**
     * Sends the acknowledge request and keeps the returned event list.
     * @see com.rennovio.framework.command.Command#execute()
     */
	public void execute() throws CommandExecutionException
	{
		// Identifiers are marshalled only at this point, so addEventIdentifier calls made after
		// execute do not reach the server.
		put("eventList", eventlist.marshalBusinessObject("http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit"));

		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		
		try
		{
			Element eventListElmt = dispatcher.dispatch(this,this.sigHeader,this.annHeader);
			if(eventListElmt == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("No response info returned");
				}
			}
			else
			{
                // Only the first fms_event_list element in the response is read; a response
                // without one leaves the result unset.
                Element el = (Element)eventListElmt.getElementsByTagName("fms_event_list").item(0);
                if(el != null)
				{
				    this.retEventList =  (EventList)BusinessObjectFactory.createBusinessObject(EventList.class,el);
				}
			}
		}
		catch (CommandExecutionException cee)
		{
    		// Failures are logged rather than rethrown, so execute returns normally and
    		// retEventList keeps whatever value it had before.
    		logger.error(cee.getMessage());
			logger.debug("", cee);
		}
		catch(Exception e)
		{
    		logger.error(e.getMessage(),e);
		}
		finally 
		{
			// The dispatcher is closed on every path, including after an exception.
			dispatcher.close();
		}
	}

	public String toString()
	{
		StringBuffer strBuf = new StringBuffer(100);

		strBuf.append(this.getClass().toString());

		return strBuf.toString();
	}
	public void addEventIdentifier(String uId)
	{
		EventListItem eventItem = new EventListItem();
		eventItem.setUniqueIdentifier(uId);
		eventlist.getEventList().add(eventItem);

	}
	
	public void setReference(String reference)
	{
		put("reference", reference);
	}
	
	public EventList getEventList() {
		return retEventList;
	}
}
