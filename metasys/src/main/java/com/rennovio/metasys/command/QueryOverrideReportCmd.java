package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;

/**
 * Command retrieves and display a layout of the NavFrame that has its
 * selections used for a report.
 *
 * Requires the NAVIGATION_FRAME and DISPLAY_FRAME targets of the
 * MultipleTargetComponentMap.
 *
 * @see com.rennovio.metasys.ui.component.MultipleTargetComponentMap
 *
 */
public class QueryOverrideReportCmd extends QueryReportCmd
{
    /**
     * Constructor
     */
    QueryOverrideReportCmd()
    {
    }

    /**
     * Processes the command and retrieves the current selections in the
     * NavFrames currently selected view.
     *
     * It also retrieves all objects under the selection
     * filterd so that only that support reporting are retrieved.
     *
     * These nodes are then passed into the report viewer.
     *
     * @throws CommandExecutionException
     */
    public void execute() throws CommandExecutionException
    {
        // Sets the inherited report type before delegating. The literal matches REPORT_OVERRIDE.
        // Selection, filtering and display are done by the base execute.
        reportType = "Override";
        super.execute();
    }
}
