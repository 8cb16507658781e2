package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.DictionaryUtil;

import org.apache.log4j.Logger;

/**
 * This is an abstract super class for all MacroCommands that represent a
 * Metasys Core Services UserInterface web service.
 */
public abstract class AbstractDirectableMcrCmd extends AbstractMacroCommand
{
    private static final Logger cat = Logger.getLogger(AbstractDirectableMcrCmd.class);

    /**
     * @return The error object used by subclasses
     */
	public abstract com.rennovio.domain.core.Error getErrorObject();

	
	/**
	 * @return A string containing the error message based on the error code and content
	 */
	public String getErrorString()
	{
		// Without an error object the result is an empty string, not null.
		String errorString = "";
		com.rennovio.domain.core.Error errorObj = getErrorObject();
		
		if(errorObj == null)
		{
			return errorString;
		}
		// Have the Error object, so assemble the error message
		errorString = assembleErrorMsg(errorObj.getCode(), errorObj.getContent());

		return errorString;
	}
	
	
	/**
	 * This method gets the translated error message pertaining to the passed-in code and content.
	 * @param errorCode
	 * @param errorContent
	 * @return The assembled error message.
	 */
	private static String assembleErrorMsg(Integer errorCode, String errorContent)
	{
		String errorMsg = "";
		
		// A code of 0 gives an empty message, the same as having no error object.
		if (errorCode.intValue() == 0)
		{
			return errorMsg;
		}
		
		errorMsg = new String("");

		// Use content if non-null, else get generic error msg from lang res.
		if (errorContent == null)
		{
			errorMsg += LangStringResources.getString("comon.error.occured");
		}
		else
		{
			errorMsg += errorContent;
		}
		// Two spaces separate the content from the dictionary text. For example, content "Timeout"
		// with code 5 gives "Timeout  " followed by entry 5 of set 516, or "Timeout  5" if that
		// entry is missing.
		errorMsg += "  ";
		// 516 is the dictionary set of error codes
		errorMsg += getEnumString(516, errorCode.intValue());

		return errorMsg;
	}

	
	/**
	 * This method returns the translated string value from the dictionary for the specified
	 * set and id.  If this method is called by a client with an invalid set and/or id value,
	 * an error will be written to the log.
	 * @param dictionarySet
	 * @param dictionaryID
	 * @return String containing the item, e.g. "Alarm"
	 */
	protected static String getEnumString(int dictionarySet, int dictionaryID)
	{
		String str = DictionaryUtil.getEnumItem(dictionarySet, dictionaryID);

		// A missing entry falls back to the numeric id, so the caller still gets text, and the gap
		// is logged.
		if (str == null)
		{
			str = Integer.toString(dictionaryID);
			String setName = Integer.toString(dictionarySet);
			cat.error("Missing dictionary entry: Set = " + setName + " : id = " + str);
		}
		return str;
	}
	
}
