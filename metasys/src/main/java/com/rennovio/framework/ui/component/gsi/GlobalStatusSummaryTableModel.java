package com.rennovio.framework.ui.component.gsi;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * A summary table with a global status column: which columns hold the item's reference, its global
 * status and its status text, which ones are emptied when the item's device fails, and the global
 * statuses of the devices its items are on.
 */
public interface GlobalStatusSummaryTableModel extends TableModel
{
    int getColumnReference();

    int getColumnGSI();

    int getColumnStatus();

    /** @return the columns emptied when the item's device fails, or null */
    List<Integer> getColumnsToEmptyWhenError();

    ArrayList<DeviceGlobalStatus> getDeviceGSICollection();
}
