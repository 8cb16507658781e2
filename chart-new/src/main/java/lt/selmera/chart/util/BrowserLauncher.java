package lt.selmera.chart.util;

import java.awt.Desktop;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.Component;

/**
 * Opens a web address in the system's browser, where the platform offers one.
 */
public final class BrowserLauncher {
	private BrowserLauncher() {
	}

	/**
	 * Opens url; returns false when there is no browser to open it in.
	 */
	public static boolean open(URL url, Component component) {
		if (url == null)
			return false;
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
