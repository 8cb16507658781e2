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

/**
 * Discards alarms.
 */
public class DiscardEventRmtCmd extends AbstractRemoteCommand {
    private static final Logger logger = Logger.getLogger(DiscardEventRmtCmd.class);

    private EventList eventlist;
    private EventList eventResults = null;

    private Signature sigHeader = null;
    private Annotation annHeader = null;

    /**
     * Constructor
     * 
     * @param properties
     */
    public DiscardEventRmtCmd(Properties properties) {
        super(properties);
        // The list starts empty. Ids added with addEventIdentifier accumulate and are all sent on
        // every execute.
        eventlist = new EventList();
        eventlist.setEventList(new Vector<EventListItem>());
    }

    /**
     * setSigHeader
     * 
     * @param sig
     */
    public void setSigHeader(Signature sig) {
        this.sigHeader = sig;
    }

    /**
     * setAnnHeader
     * 
     * @param ann
     */
    public void setAnnHeader(Annotation ann) {
        this.annHeader = ann;
    }

    /**
     * Adds an event id to the list of events to discard.
     * 
     * @param eventId the unique id of an event
     */
    public void addEventIdentifier(String eventId) {
        // Duplicates are not filtered. Each call appends one item that holds only the unique id.
        EventListItem item = new EventListItem();
        item.setUniqueIdentifier(eventId);

        eventlist.getEventList().add(item);
    }

    /**
     * Set the id of object for which to discard events.
     * 
     * @param reference
     */
    public void setReference(String reference) {
        // Stored as the reference parameter of the request.
        put("reference", reference);
    }

    /**
     * Return the set of event results as returned by the web service
     * 
     * @return EventList - the list of results of the discard events operation
     */
    public EventList getEventResults() {
        // This is null before execute. It is also null when the response is empty or holds no
        // fms_event_list element.
        return eventResults;
    }

    /**
     * @see com.rennovio.framework.command.remote.AbstractRemoteCommand#execute()
     */
    public void execute() throws CommandExecutionException {
        // Cleared first, so a failed or empty dispatch never leaves results from an earlier run.
        eventResults = null;

        // The list is marshalled at execute time, so ids added later are sent only by the next
        // execute.
        put("eventList", eventlist.marshalBusinessObject("http://vendor.example/MetasysIII/2002/1/EventAndAudit"));
        
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        try {
            // The signature and annotation headers are null unless their setters were called.
            Element responseDoc = dispatcher.dispatch(this, sigHeader, annHeader);
            if (responseDoc == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("No response info returned");
                }
            } else {
                // Only the first fms_event_list element is used.
                Element eventListElement = (Element)responseDoc.getElementsByTagName("fms_event_list").item(0);
                if (eventListElement != null) {
                    eventResults = (EventList)BusinessObjectFactory.createBusinessObject(
                        EventList.class, eventListElement);
                }
            }
        } finally {
            // The dispatcher is closed even when dispatch throws.
            dispatcher.close();
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(getClass().toString());
        return buffer.toString();
    }
}
