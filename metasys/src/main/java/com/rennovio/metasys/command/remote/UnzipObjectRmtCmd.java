package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <code>UnzipObjectRmtCmd</code> command class.
 * <p>
 * This command is used to unzip a zip file into a base path.
 * 
 * </p>
 * 
 */
public class UnzipObjectRmtCmd extends AbstractRemoteCommand
{
	/**
	 * Logger object
	 */
	private final static Logger logger = Logger.getLogger(UnzipObjectRmtCmd.class);

	
	/**
	 * Default constructor.
	 */
	UnzipObjectRmtCmd(Properties properties)
	{
		super(properties);
	}

	/**
	 * Adds additional information, then executes the command.
	 * 
	 * @throws CommandExecutionException
	 *             when there is an error in the execution.
	 */
	public void execute() throws CommandExecutionException
	{
		// Get the Dispatcher object.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try
		{
			// The response is not read; reaching the next line without an exception counts as
			// success.
			dispatcher.dispatch(this);
		}
		catch (Exception ex)
		{
			// Errors are logged and passed on to the caller as a CommandExecutionException.
			logger.error(ex.getMessage(), ex);
			throw new CommandExecutionException(ex.getMessage(), ex);
		}
		finally
		{
			dispatcher.close();
		}

	} // execute

	/**
	 * Sets the Zip File name of this command.
	 * 
	 * @param sZipFileName the zip file name.
	 */
	public void setZipFileName(String sZipFileName)
	{
		// Key names are sent as written, including their s and b prefixes.
		put("sZipFileName", sZipFileName);
	} // setZipFileName
	
    /**
     * Sets the Base Path of this command.
     * 
     * @param sBasePath the base path.
     */
    public void setBasePath(String sBasePath)
    {
        put("sBasePath", sBasePath);
    } // setBasePath

    /**
     * Sets the Empty Base Path first flag of this command.
     * 
     * @param bEmptyBasePathFirst the empty base path flag.
     */
    public void setEmptyBasePathFirst(boolean bEmptyBasePathFirst)
    {
        // Booleans go out as "true" or "false".
        put("bEmptyBasePathFirst", String.valueOf(bEmptyBasePathFirst));
    } // setEmptyBasePathFirst

    /**
     * Sets the Delete Zip When Done flag of this command.
     * 
     * @param bDeleteZipWhenDone the delete zip flag.
     */
    public void setDeleteZipWhenDone(boolean bDeleteZipWhenDone)
    {
        put("bDeleteZipWhenDone", String.valueOf(bDeleteZipWhenDone));
    } // setDeleteZipWhenDone
   
} // class UnzipObjectRmtCmd
