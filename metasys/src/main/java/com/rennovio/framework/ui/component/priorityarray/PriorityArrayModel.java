package com.rennovio.framework.ui.component.priorityarray;

import javax.swing.table.TableModel;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;

/**
 * The rows (priority, value) of an item property's priority array, read from the server.
 */
public interface PriorityArrayModel extends TableModel
{
    /** Reads the priority array of the property the data type stands for, on the given item. */
    void loadData(String targetObjectID, DataType data);

    /** @return the components that show the value column */
    DataTypeCellRendererComponentMap createDTCRComponentMap();
}
