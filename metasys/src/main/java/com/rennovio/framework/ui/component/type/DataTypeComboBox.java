package com.rennovio.framework.ui.component.type;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;

/**
 * Shows and edits a value with options (an enumeration, a boolean) as a list of them. In edit mode
 * a choice is written into the data type (updateDataTypeSelection); otherwise the box only shows
 * the value.
 */
public class DataTypeComboBox extends JComboBox<Option> implements DataTypeComponent
{
    private static final long serialVersionUID = 1L;

    protected DataType dataType;
    private final boolean editMode;
    /** true while the box itself changes its selection (no write back then) */
    private boolean updating;

    public DataTypeComboBox(boolean editMode)
    {
        this.editMode = editMode;
        addActionListener(e -> {
            if (!updating && this.editMode && dataType != null && getSelectedItem() instanceof Option)
            {
                updateDataTypeSelection((Option) getSelectedItem());
            }
        });
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        if (dataType == null)
        {
            return;
        }
        this.dataType = dataType;
        Option[] options = dataType.getOptions();
        updating = true;
        try
        {
            setModel(new DefaultComboBoxModel<Option>(options == null ? new Option[0] : options));
            updateComboboxSelection(dataType.getOptionData());
        }
        finally
        {
            updating = false;
        }
        setEnabled(editMode && enabled && dataType.isWritable());
        setToolTipText(dataType.getToolTipText());
    }

    public DataType getDataType()
    {
        return dataType;
    }

    /** Selects the option equal to the value (by value), without writing it back. */
    public void updateComboboxSelection(Option option)
    {
        boolean was = updating;
        updating = true;
        try
        {
            Option match = null;
            for (int i = 0; option != null && i < getItemCount(); i++)
            {
                Option o = getItemAt(i);
                if (o != null && (o.equals(option)
                        || o.getValue() != null && o.getValue().equals(option.getValue())))
                {
                    match = o;
                    break;
                }
            }
            setSelectedItem(match);
        }
        finally
        {
            updating = was;
        }
    }

    /** Writes the chosen option into the data type. */
    public void updateDataTypeSelection(Option option)
    {
        dataType.setData(option);
    }

    public void refresh()
    {
        if (dataType != null)
        {
            updateComboboxSelection(dataType.getOptionData());
        }
    }

    public Object clone()
    {
        return new DataTypeComboBox(editMode);
    }
}
