package com.rennovio.framework.ui.component.type;

import com.rennovio.framework.type.DataType;

/**
 * A component that shows or edits one value.
 */
public interface DataTypeComponent
{
    void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission);

    DataType getDataType();

    void refresh();
}
