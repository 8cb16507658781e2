package com.rennovio.metasys.command.remote;

import com.rennovio.domain.audit.AuditMessageList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.i18n.LangStringResources;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class UpdateAuditListRmtCmd extends AbstractRemoteCommand
{
    
    private final static Logger logger = Logger.getLogger(UpdateAuditListRmtCmd.class);
        
    /**
     * AuditMessageList objects
     */
    private AuditMessageList messageList;
   
    /**
     * Class constructor.
     */
    UpdateAuditListRmtCmd(Properties properties)
    {
        super(properties);
    } // UpdateAuditListRmtCmd
    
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
    } // setReference


    /**
     * This method sets AuditMessageList value 
     * @param auditMessageList the audit messages, or null for none
     */
    public void setAuditMsgList(AuditMessageList auditMessageList)
    {
        if (auditMessageList == null)
        {
            // No list is sent as an empty string instead of leaving the key out.
            put("auditList", "");
        }
        else
        {
            // Marshalled into this namespace; the reply is read back by the tag audit_msg_list.
            Element element = auditMessageList.marshalBusinessObject(
                    "http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit");
            put("auditList", element);
        }
    } // setAuditMsgList

    /**
     * This method gets the AuditMessageList 
     * @return the audit message list
     */
    public AuditMessageList getAuditMsgList()
    {
        // Null until an execute has built a list.
        return messageList;
    } // getAuditMsgList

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
            // throws here and is handled by the general catch.
            Element element = 
                (Element) response.getElementsByTagName("audit_msg_list").item(0);
            
            // Create the value object.
            messageList = (AuditMessageList) 
                BusinessObjectFactory.createBusinessObject(AuditMessageList.class, element);
        }
        catch (CommandExecutionException ex)
        {
            final String ERROR = "auditviewer.update.cmd.error";
            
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
      
} // class UpdateAuditListRmtCmd
