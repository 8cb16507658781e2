package com.rennovio.metasys.command;

import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Create Object Remote Command
 * 
 */
public class CreateObjectFromElementRmtCmd extends MVERemoteCommand
{
	/** Logger for this class */
	private static final Logger logger = Logger
			.getLogger(CreateObjectFromElementRmtCmd.class.getName());

	/** Request list element */
	private Element requestList = null;

	/** Result pojo */
	private CreateItemResult result;

	/**
	 * Return value of command execution
	 */
	private Element returnValue = null;

	/**
	 * Constructor
	 * 
	 * @param p_props
	 *            The command's properties
	 * @param p_cmdData
	 *            The mve data for the command to interpret
	 */
	public CreateObjectFromElementRmtCmd(Properties p_props, MVEData p_cmdData)
	{
		super(p_props, p_cmdData);
	}

	/**
	 * Set object list element
	 * 
	 * @param val
	 *            Element
	 */
	public void setObjectListElement(Element val)
	{
		// Stored as given and sent only when execute runs. If it is never set, execute passes null
		// to put.
		requestList = val;
	}

	/**
	 * The target reference
	 * 
	 * @param val
	 *            String
	 */
	public void setReference(String val)
	{
		// A null reference is rejected with a localized RuntimeException instead of being sent.
		if (val != null)
			put("reference", val);
		else
			throw new RuntimeException(LangStringResources
					.getString("Wizard.CreateObjectNullReference"));
	}

	/**
	 * Execute the command
	 * 
	 * @throws CommandExecutionException
	 */
	public void execute() throws CommandExecutionException
	{
		try
		{

			// The element is sent as it is, without marshalling.
			put("creationRequest", requestList);

			Element result = dispatch();

			// Successful if not null
			if (result == null)
			{
				logger.warn("Command failed? Response is null");
			} else
			{
				// The raw element is stored before unmarshalling. If unmarshalling throws,
				// returnValue is set but result is not. On a null response, both keep their
				// previous values.
				returnValue = result;
				this.result = (CreateItemResult) BusinessObjectFactory
						.createBusinessObject(CreateItemResult.class, result);
			}
		} catch (Exception ex)
		{
			// Only the message is logged, and the exception does not reach the caller.
			logger.error(ex.getMessage());
		}
	}

	/**
	 * Get Result
	 * 
	 * @return CreateItemResult
	 */
	public CreateItemResult getResult()
	{
		// Null until a non-null response has been unmarshalled.
		return result;
	}

	/**
	 * Get Return Value
	 * 
	 * @return Element
	 */
	public Element getReturnValue()
	{
		return returnValue;
	}

	/**
	 * To String method (for debugging)
	 * 
	 * @return a description of the command.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(100);

		sb.append(this.getClass().toString());

		return sb.toString();
	}

}
