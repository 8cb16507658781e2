package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;

/**
 * Class Implementing method to export map files.
 */
public class MapExportWSImpl
{
	/**
	 * Map Export Web Service
	 * @param p_refs string reference
	 * @return Result Result of export map files
	 * @exception CommandExecutionException
	 */
	public MapExportWS.Result MapExport(String p_refs) throws CommandExecutionException
	{
		// Instance wrapper for callers that need an object. The work is done by the static
		// MapExportWS.MapExport.
		return com.rennovio.metasys.command.remote.MapExportWS.MapExport(
			p_refs);
	}
}
