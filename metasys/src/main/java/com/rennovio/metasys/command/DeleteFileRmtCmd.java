/*
 * Sends a directory list to the remote side through a dispatcher and unmarshals the reply into a
 * DirectoryList. Callers read that list with getResult after processing. setDirList must be called
 * first to supply the request parameter.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.filelists.DirectoryList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Delete File Remote command
 * 
 */
public class DeleteFileRmtCmd extends AbstractRemoteCommand
{
	/** Logger for this class */
	private static final Logger logger = Logger.getLogger(DeleteFileRmtCmd.class
			.getName());

	/** DirectoryList Result */
	private DirectoryList result;
	
	/**
	 * Constructor
	 * 
	 * @param p_props
	 */
	public DeleteFileRmtCmd(Properties p_props)
	{
		super(p_props);
	}

	/**
	 * Get the result
	 * 
	 * @return DirectoryList
	 */
	public DirectoryList getResult()
	{
		// Null until execute has unmarshalled a response.
		return result;
	}
	
	/**
	 * Stored under the key "dirList" as the parameter sent with the dispatch.
	 */
	public void setDirList(DirectoryList dirList)
	{
		put("dirList", dirList);
	}

	/**
	 * @see com.rennovio.framework.command.remote.AbstractRemoteCommand#execute()
	 */
	public void execute() throws CommandExecutionException
	{
		Dispatcher disp = DispatcherHome.getInstance().getDispatcher();

		// The first child of the dispatch response is taken as the result element. Only
		// CommandExecutionException is caught here; it is logged and rethrown. The dispatcher is
		// closed in every case.
		try
		{
			//Execute Delete file command
			Element result = (Element) disp.dispatch(this).getFirstChild();
			
			//Unmarshal Result
			this.result = (DirectoryList) BusinessObjectFactory.createBusinessObject(
							DirectoryList.class, result);
			
			ApacheSOAPDispatcher.LogToFile("Post Serialization getFileList", false);
		} 
		catch (CommandExecutionException cmdEE)
		{
			logger.error(cmdEE.getMessage(), cmdEE);
			throw cmdEE;
		}
		finally
		{
			disp.close();
		}
	}
}
