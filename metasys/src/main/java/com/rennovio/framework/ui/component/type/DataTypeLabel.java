/*
 * Shows the data type's formatted text and tool tip in a read-only label, enabled by the first
 * flag alone.
 */
package com.rennovio.framework.ui.component.type;

import javax.swing.JLabel;

import com.rennovio.framework.type.DataType;

/**
 * Shows a value as text (read only).
 */
public class DataTypeLabel extends JLabel implements DataTypeComponent
{
    private static final long serialVersionUID = 1L;

    protected DataType dataType;

    public void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        this.dataType = dataType;
        refresh();
        setEnabled(enabled);
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public void refresh()
    {
        // A null data type or null formatted text shows as an empty label, and a null data type
        // also clears the tool tip.
        setText(dataType == null || dataType.getFormatedData() == null ? "" : dataType.getFormatedData());
        setToolTipText(dataType == null ? null : dataType.getToolTipText());
    }
}
