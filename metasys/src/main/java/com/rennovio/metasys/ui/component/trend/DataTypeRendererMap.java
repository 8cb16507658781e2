/*
 * Table cell renderer that draws the inner value of an EnabledDataType. For two specific property
 * ids it swaps in a shared true/false combo box labelled absolute/relative, and it greys cells out
 * when the wrapper says they are disabled.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.EnabledDataType;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.ui.component.type.DataTypeComboBox;

import java.awt.Component;

import javax.swing.JTable;

public class DataTypeRendererMap extends DataTypeCellRenderer
{
	private BooleanListComboBox useAbsoluteDateTimeComboBox = new BooleanListComboBox(false,
			LangStringResources.getString("definitiontable.use.absolute"),
			LangStringResources.getString("definitiontable.use.relative"));

	public DataTypeRendererMap(DataTypeCellRendererComponentMap dtMap)
	{
		super(dtMap);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// The value must be a non-null DataType; any other value fails on this cast or at the
		// property id check.
		DataType dt = (DataType) value;
		if (value instanceof EnabledDataType)
		{
			EnabledDataType edt = (EnabledDataType) value;
			dt = edt.getWrappedDataType();
		}
		Component rendererComponent = super.getTableCellRendererComponent(table, dt, isSelected, hasFocus, row, column);
		// these two properties are shown with the absolute/relative choice
		if (dt.getPropertyId() == 32525
				|| dt.getPropertyId() == 32526)
		{
			// We need to set the DataType for the combobox and create the correct set of options.
			if (rendererComponent instanceof DataTypeComboBox)
			{
				// One combo instance serves every matching cell, so it is reset with this cell's
				// data type and modes on each call; the swap happens only when the base renderer
				// returned a combo box.
				useAbsoluteDateTimeComboBox.setDataType(dt, isEditMode(), isConfigMode());
				rendererComponent = useAbsoluteDateTimeComboBox;
			}
		}
		// Enabled state is set on every call because renderer components are reused across cells;
		// plain DataType values are always enabled.
		if (value instanceof EnabledDataType)
		{
			EnabledDataType edt = (EnabledDataType) value;
			rendererComponent.setEnabled(edt.getEnabled());
		}
		else
		{
			rendererComponent.setEnabled(true);
		}
		return rendererComponent;
	}
}
