package com.rennovio.metasys.command;

import java.io.File;

/**
 * What the summary definition export and import dialogs remember between uses: the folder last
 * chosen and the user it was chosen by.
 */
public final class ExportSummaryDefCmd {

	/** The folder the file chooser opens in. */
	public static File currentDirectory;
	/** The user who chose currentDirectory. */
	public static String currentUserName;

	private ExportSummaryDefCmd() {
	}
}
