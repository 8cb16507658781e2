package com.rennovio.metasys.command;

import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.objects.Objects;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Create Object Remote Command
 * 
 */
public class CreateObjectRmtCmd extends MVERemoteCommand
{
	/** Logger for this class */
	private static final Logger logger = Logger.getLogger(CreateObjectRmtCmd.class
			.getName());

	/** Request list pojo */
	private Objects requestList = new Objects();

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
	public CreateObjectRmtCmd(Properties p_props, MVEData p_cmdData)
	{
		super(p_props, p_cmdData);
	}

	/**
	 * Main test facility
	 * 
	 * @param args
	 */
	static final public void main(String args[])
	{
		BasicConfigurator.configure();
		Properties p = null;

		try
		{
			// Create a properties object based on the properties file
			p = new Properties();
			// The properties are looked up by this relative name, and a missing file ends the test
			// run silently.
			p.load(CreateObjectRmtCmd.class.getResourceAsStream("createobjectrmtcmd.properties"));

			// Create and execute the create object command
			CreateObjectRmtCmd cmd = new CreateObjectRmtCmd(p, null);
			cmd.setReference("N50");
			cmd.processCommand();
		} catch (Exception ex)
		{
			// Ignored; this entry point is only for testing
		}
	}

	/**
	 * Add object to create
	 * 
	 * @param val
	 *            the object
	 */
	public void addCreateObject(com.rennovio.domain.getview.Object val)
	{
		// The list is created on the first add with room for 5. Later objects are appended, and
		// duplicates are kept.
		if (requestList.getObject() != null)
		{
			requestList.getObject().add(val);
		} else
		{
			ArrayList list = new ArrayList(5);
			list.add(val);
			requestList.setObject(list);
		}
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

			// Objects are marshalled here under the given namespace, so only objects added before
			// execute are sent.
			put("creationRequest", requestList.marshalBusinessObject(
					"http://johnsoncontrols.com/MetasysIII/2002/3/Core"));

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
