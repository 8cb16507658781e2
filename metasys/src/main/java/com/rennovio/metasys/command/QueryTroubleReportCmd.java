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
public class QueryTroubleReportCmd extends QueryReportCmd
{
	/**
	 * This class declares no constructor, so its implicit constructor is public, unlike its
	 * package-private siblings.
	 */
	public void execute() throws CommandExecutionException
	{
		// Set before the base execute runs.
		reportType = REPORT_TROUBLE;
		super.execute();
	}
}
