/*
 * Handles a show-dialog request whose name is "command". The first parameter is used as a data id
 * to build a CommandView and load its commands. A command dialog is shown only when at least one
 * command is available. Any other request name throws IllegalArgumentException.
 */
package com.rennovio.framework.ui.component.xamlgraphic.showdialog;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.framework.ui.component.xamlgraphic.InboundMessageProcessor;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.mms.showdialog.ShowDialogRequest;
import com.rennovio.metasys.command.CommandMenuItemActionCmd;
import com.rennovio.metasys.ui.component.CommandView;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

import org.apache.log4j.Logger;

public class ShowDialogProcessor extends InboundMessageProcessor<ShowDialogRequest>
{
    public static final String COMMAND = "command";

    public ShowDialogProcessor(Logger logger)
    {
        super(logger);
    }

    @Override
	protected void process(ShowDialogRequest message)
	{
		String msgName = message.getName();
		
		// The check is case-sensitive, and a null name throws NullPointerException. Only the exact
		// string "command" is processed.
		if (msgName.equals(COMMAND))
		{
			processCommand(message);
		}
		else
		{
			throw new IllegalArgumentException("message with name '" + msgName + "' is not handled.");
		}
	}
    
	private void processCommand(ShowDialogRequest message)
	{
		// the first parameter is the data id
		String[] parameterList = message.getParameterList();
    	
		// Precondition: the parameter list holds at least one entry. An empty list throws
		// ArrayIndexOutOfBoundsException.
		String dataId  = parameterList[0];
		
	    CommandView comView = MetasysComponentFactory.instance().createCommandView(dataId);
	    
	    comView.setPropertyId(null);
	    
	    comView.loadCommandData();  

	    // With no commands loaded, nothing is shown and no error is raised.
	    if (comView.isNoCommands() == false)
	    {
	    	//There is at least 1 action
	    	CommandMenuItemActionCmd.createCommandViewDialog(comView).setVisible(true);
	    }
	}    

	@Override
	protected  BACnetEncoder<ShowDialogRequest> getRequestEncoder()
	{
		return ShowDialogRequest.INSTANCE;
	}

	@Override
	public DataServiceMessageType getRequestMessageType() 
	{
		return DataServiceMessageType.SHOW_COMMAND_DIALOG_REQUEST;
	}
}
