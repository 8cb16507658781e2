package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.deletion.DeleteObjectMenuCmdDelegate;

import org.apache.log4j.Logger;

/*
 * User interface command for handling MetasysIII deletion.
 */
public class DeleteObjectMenuCmd extends AbstractSelectionCommand
{
	private static final Logger log = Logger.getLogger(DeleteObjectMenuCmd.class);

	/*
	 * Package level constructor.
	 */
	DeleteObjectMenuCmd()
	{
	}

	/**
	 * Execute the command. This delegates the deletion of the current selection to
	 * DeleteObjectMenuCmdDelegate.
	 * 
	 * @exception CommandExecutionException
	 */
	public void execute() throws CommandExecutionException
	{
		// With no target, the command returns quietly and logs only at debug level.
		if (getTarget() == null)
		{
			log.debug("Target cannot be null");
			return;
		}

		// The delegate deletes the current selection and is given this command.
		DeleteObjectMenuCmdDelegate delegate = new DeleteObjectMenuCmdDelegate(getSelection(), this);
		delegate.execute();
	}
}
