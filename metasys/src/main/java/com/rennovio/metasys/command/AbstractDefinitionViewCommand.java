package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This abstract class takes care of the common flow for getting model data from JIS.
 */
public abstract class AbstractDefinitionViewCommand extends AbstractCommand 
{
	protected final Logger logger;


	/**
	 * @param logger
	 */
	public AbstractDefinitionViewCommand(Logger logger)
	{
		this.logger = logger;
	}


	/**
	 * This method executes the command
	 * @throws CommandExecutionException
	 */
	public void execute()	throws CommandExecutionException
	{
		AbstractExtensionView target = (AbstractExtensionView)getSource();
		
        Properties props = new Properties();
        try
        {
        	// If the properties cannot be loaded, the error is only logged and the remote command
        	// is still built from a Properties object that may be empty.
        	InputStream in = getClass().getResourceAsStream("getviewrmtcmd.properties");
            props.load(in);
            in.close();
        }
        catch(Exception e)
        {
        	logger.error("Can not load properties: "+e.getMessage());
        }
        GetViewRemoteCmd rcmd = new GetViewRemoteCmd(props);
        rcmd.setReference(target.getReference());
        rcmd.setViewId(target.getViewId());
        rcmd.setEditMode(target.isInEditMode());
        try
        {
            // A failed remote call is only logged and not rethrown.
            rcmd.processCommand();
        }
        catch(CommandExecutionException e)
        {
            logger.error("Remote call Failed: "+e.getMessage());
        }
        // SetModel runs even after a failed remote call, so subclasses must handle a command that
        // brought back no data.
        SetModel(target,rcmd);
	}


	/**
	 * This method is the extension point to subclass to actually set the data into the model.
	 * @param target AbstractExtensionView
	 * @param rcmd GetViewRemoteCmd
	 */
	protected abstract void SetModel(AbstractExtensionView target, GetViewRemoteCmd rcmd);
}
