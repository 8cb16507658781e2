package com.rennovio.metasys.command.remote;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.i18n.LangStringResources;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class UpdateEventListRmtCmd extends AbstractRemoteCommand
{
    
    private final static Logger logger = Logger.getLogger(UpdateEventListRmtCmd.class);
        
    /**
     * EventList objects
     */
    private EventList messageList;
   
    /**
     * Class constructor.
     */
    UpdateEventListRmtCmd(Properties properties)
    {
        super(properties);
    } 
    
    /**
     * This method sets reference 
     * @param property the reference, or null for an empty one
     */
    public void setReference(String property)
    {
        // Null becomes an empty string so the reference key is always present in the request.
        if (property == null)
        {
            property = "";
        }
        put("reference",property);
    } 


    /**
     * This method sets EventList value 
     * @param eventList the events, or null for none
     */
    public void setEventList(EventList eventList)
    {
        if (eventList == null)
        {
            // No list is sent as an empty string instead of leaving the key out.
            put("eventList", "");
        }
        else
        {
            // Marshalled into this namespace; the reply is read back by the tag fms_event_list.
            Element element = eventList.marshalBusinessObject(
                    "http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit");
            put("eventList", element);
        }
    }

    /**
     * This method gets the EventList 
     * @return the event list
     */
    public EventList getEventList()
    {
        // Null until an execute has built a list.
        return messageList;
    } // getEventList

    /**
     * Executes the command.
     * 
     * @throws CommandExecutionException
     *  when there is an exception during command execution.
     */    
    public void execute() throws CommandExecutionException
    {
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        
        try
        {
            Element response = dispatcher.dispatch(this);

            // item(0) is null when the tag is absent and is passed on as is. A null response
            // throws here and goes to the general catch.
            Element element = 
                (Element) response.getElementsByTagName("fms_event_list").item(0);
            
            // Create the value object.
            messageList = (EventList) 
                BusinessObjectFactory.createBusinessObject(EventList.class, element);
            // Written only after the list was built, so its absence marks a failure before this
            // point.
            ApacheSOAPDispatcher.LogToFile("Post Serialize EventsList", false);
        }
        catch (CommandExecutionException ex)
        {
            final String ERROR = "eventviewer.update.cmd.error";
            
            String errMsg = LangStringResources.getString(ERROR);
            
            // Dispatch failures are logged with a localized message and the stack trace; the list
            // keeps its earlier value.
            logger.error(errMsg, ex);
        }
        catch (Exception ex)
        {
            // Other failures log only the message, without the stack trace.
            logger.error(ex.getMessage());
        }
        finally
        {
            dispatcher.close();
        }

    } // execute
      
} // class UpdateEventListRmtCmd
