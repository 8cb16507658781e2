/*
 * Maps stored boolean strings to display labels given by the caller and back again. setModel
 * replaces each model entry with an Option labelled with trueString or falseString, and
 * getBooleanValue turns a chosen label back into "true" or "false". The labels are fixed at
 * construction, and clone carries them over.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.type.DataTypeComboBox;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

/**
 * Combo box that renders and edits a boolean value using custom text for
 * <tt>true</tt> and <tt>false</tt>.
 */
public class BooleanListComboBox extends DataTypeComboBox
{
	private static final Logger	logger					= Logger.getLogger(BooleanListComboBox.class);

	private String						trueString				= Boolean.TRUE.toString();
	private String						falseString				= Boolean.FALSE.toString();

	public BooleanListComboBox(boolean editMode, String trueString, String falseString)
	{
		super(editMode);
		this.trueString = trueString;
		this.falseString = falseString;
	}

	public Object clone()
	{
		return new BooleanListComboBox(isEditMode(), trueString, falseString);
	}


	public void setModel(ComboBoxModel<Option> model)
	{

		// A null or empty model is passed through unchanged; otherwise a new DefaultComboBoxModel
		// of converted Options replaces it, so later changes to the given model are not seen.
		if (model != null && model.getSize() > 0)
		{
			Vector vector = new Vector(model.getSize());

			for (int ndx = 0; ndx < model.getSize(); ndx++)
			{
				vector.add(getRepresentedValue(model.getElementAt(ndx)));
			}
			super.setModel(new DefaultComboBoxModel(vector));
		}
		else
		{
			super.setModel(model);
		}
	}

	public Option getRepresentedValue(Object Obj)
	{
		Option option = new Option("", null);
		if (Obj != null)
		{
			// Only a String equal to "false" or "true", compared case-sensitively, matches;
			// anything else keeps the empty label and null value.
			if (Boolean.FALSE.toString().equals(Obj))
			{
				option = new Option(falseString, Boolean.FALSE);
			}
			else if (Boolean.TRUE.toString().equals(Obj))
			{
				option = new Option(trueString, Boolean.TRUE);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("getRepresentedValue():" + Obj + " -> " + option);
			}
		}

		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("ERROR: NULL VALUE! getRepresentedValue():" + Obj + " -> " + option);
			}
		}
		return option;
	}

	public Object getBooleanValue(Object Obj)
	{
		String flag = null;

		if (Obj != null)
		{
			// Any non-null value other than the false label counts as true; for example, with
			// labels Yes and No, "Maybe" gives "true", while null gives null.
			if (falseString.equals(Obj))
			{
				flag = Boolean.FALSE.toString();
			}
			else
			{
				flag = Boolean.TRUE.toString();
			}

			if (logger.isDebugEnabled())
			{
				logger.debug("getBooleanValue():" + Obj + " -> " + flag);
			}
		}

		return flag;
	}
}
