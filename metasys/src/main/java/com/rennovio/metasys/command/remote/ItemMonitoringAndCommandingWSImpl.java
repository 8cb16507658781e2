package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.command.CommandExecutionException;

/**
 * The item web service as an object, for callers that are handed one.
 */
public class ItemMonitoringAndCommandingWSImpl {

	public Node getNavView(String reference, String viewType, int viewId, int recursiveDepth, boolean includeExtensions,
			int classId, String classVersion) throws CommandExecutionException {
		return ItemMonitoringAndCommandingWS.getNavView(reference, viewType, viewId, recursiveDepth, includeExtensions, classId,
				classVersion);
	}

	/**
	 * @return the text content of a file of an object
	 */
	public String readFile(String reference, int fileType) throws CommandExecutionException {
		return ItemMonitoringAndCommandingWS.readFile(reference, fileType);
	}
}
