package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;

import java.util.Properties;

/**
 * MapExportWS to export map files.
 */
public class MapExportWS {

	/**
	 * Private constructor disables instantiating
	 */
	private MapExportWS() {
	}

	/**
	 * Map Export Web Service
	 * @param p_refs
	 * @throws CommandExecutionException
	 * @return Result
	 */
	public static Result MapExport(String p_refs)
			throws CommandExecutionException {
		Properties properties = RemoteCommandUtil.getCommandProperties(
				"/com/rennovio/metasys/command/remote/mapexportrmtcmd.properties",
				ArchiveWS.class);
		ArchiveMapExportRmtCmd cmd = new ArchiveMapExportRmtCmd(properties);
		cmd.setReferences(p_refs);
		cmd.processCommand();
		// The export path and the status code come from the same command, and both are read only
		// after processCommand.
		return new Result(cmd.getMapExportPath(), cmd.getStatusCode());
	}

	/** Wrapper class to return the results and status code */
	public static class Result {
		/**
		 * Both fields are final and set once by the constructor. payload holds the export path and
		 * errorCode holds the command's status code.
		 */
		public final String payload;
		public final Integer errorCode;

		public Result(String p_payload, Integer p_errorCode) {
			payload = p_payload;
			errorCode = p_errorCode;
		}
	}
}
