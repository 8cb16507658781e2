package lt.selmera.debug;

import java.awt.GraphicsEnvironment;

import lt.selmera.awt.ErrorMessageBox;

/**
 * Reports errors: the message and stack trace go to standard error, and on a display an
 * ErrorMessageBox shows them as well.
 */
public class ErrorLog {
	private static final ErrorLog defaultLog = new ErrorLog();

	public static ErrorLog defaultLog() {
		return defaultLog;
	}

	public void log(String message, Throwable error) {
		System.err.println(message);
		error.printStackTrace();
		if (!GraphicsEnvironment.isHeadless())
			new ErrorMessageBox(message + ": " + error, error).setVisible(true);
	}
}
