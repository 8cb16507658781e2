/*
 * Fills a custom object category view with a table model built from two enum dictionaries. One is
 * a standard set fetched by dictionary ID. The other is a custom set fetched for the site or
 * device reference that the view supplies. The command's source must be that view, and execute
 * ends by handing it the new model.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.enumDic.CustomEnumDictionary;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.metasys.ui.component.customobjectcategory.CustomObjectCategoryTableModel;
import com.rennovio.metasys.ui.component.customobjectcategory.CustomObjectCategoryView;

import org.apache.log4j.Logger;

/**
 * Command for loading the custom object category view.
 * 
 */
public class CustomObjectCategoryGetViewCmd extends AbstractCommand
{
	private static final Logger logger = Logger.getLogger(CustomObjectCategoryGetViewCmd.class);
	
	public CustomObjectCategoryGetViewCmd()
	{
	}

	/**
	 * @see com.rennovio.framework.command.Command#execute()
	 */
	public void execute() 
	{
		CustomObjectCategoryView view = (CustomObjectCategoryView) this.getSource();
		final CustomObjectCategoryTableModel model = new CustomObjectCategoryTableModel();
		EnumDictionary objCatDictionary = null;
		CustomEnumDictionary objCatNamesDictionary = null;
		// If parsing fails, only the stack trace is printed, and this empty reference is the one
		// passed to the custom-set command.
		FullyQualifiedReference ref = new FullyQualifiedReference();
		
		try 
		{
			ref = FullyQualifiedReference.parse(view.getReference());
		} 
		catch (FullyQualifiedReferenceFormatException e1) 
		{
			e1.printStackTrace();
		}
		
		//Retrieve the standard dictionary
		try
		{
			// Both lookups use the same dictionary ID. A failure in either one is logged, leaves
			// that dictionary null, and lets execution carry on.
			EnumDictionaryCommand command = new GetStandardEnumSetCmd(null);
			command.setDictionaryID(33);
			command.processCommand();
			objCatDictionary = (EnumDictionary) command.getResults();
		}
		catch (CommandExecutionException e)
		{ 
			logger.error("Failed to retrieve Custom Object Category Names", e);
		}
		
		//Retrieve the Object Category Enum Set using the reference
		try 
		{
			EnumDictionaryCommand command = new GetCustomEnumSetCmd(null);
			command.setSiteDeviceReference(ref);
			command.setDictionaryID(33);
			command.processCommand();
			objCatNamesDictionary = (CustomEnumDictionary) command.getResults();
		} 
		catch (CommandExecutionException e1) 
		{
			// A missing dictionary does not stop the method: the model is still built from
			// whatever was retrieved and set on the view.
			logger.error("Failed to retrieve Custom Object Category Values", e1);
		}
		
		//Take the two EnumDictionaries and combine them using the model
		model.setViewData(objCatDictionary, objCatNamesDictionary);
	
		//Update the view with the new model
		view.setModel(model);
	}
}
