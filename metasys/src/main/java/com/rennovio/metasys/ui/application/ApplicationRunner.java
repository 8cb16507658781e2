package com.rennovio.metasys.ui.application;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.logging.LoggingConfigurator;
import com.rennovio.metasys.MetasysProperties;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Starts the client: ApplicationRunner &lt;host[:port]|http(s)://host[:port]&gt; [mode].
 * It configures logging, loads the framework and client settings from the server, and opens the
 * main window, which shows the login panel.
 */
public final class ApplicationRunner {

	private static final String LOOK_AND_FEEL = "com.rennovio.metasys.ui.laf.JCINimbusLAF";

	private ApplicationRunner() {
	}

	public static void main(String[] argv) {
		final ApplicationArgs args;
		try {
			args = new ApplicationArgs(argv);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
			return;
		}
		LoggingConfigurator.configureLogging(args);
		Logger logger = Logger.getLogger(ApplicationRunner.class);
		logger.info("Starting against " + args.getServerAddressString() + " in mode " + args.getServiceMode().getName());

		NativeInterface.open();
		FrameworkProperties.getFrameworkPropertiesInstance(new ServerAddress(args.getServerAddressString()));
		MetasysProperties.getMetasysPropertiesInstance(args.getServiceMode());
		startMaintenanceWatch();

		SwingUtilities.invokeLater(() -> {
			try {
				UIManager.setLookAndFeel(LOOK_AND_FEEL);
			} catch (Exception e) {
				logger.warn("Look and feel " + LOOK_AND_FEEL + " not available: " + e.getMessage());
			}
			new MetasysFrame();
		});
	}

	/**
	 * Watches the server's maintenance notice (Maintenance.properties): the reader polls it, the
	 * pending worker shows the announcement at the times it names.
	 */
	static void startMaintenanceWatch() {
		com.rennovio.metasys.maintenance.MaintenanceFileReaderWorker reader = new com.rennovio.metasys.maintenance.MaintenanceFileReaderWorker();
		com.rennovio.metasys.maintenance.MaintenancePendingWorker pending = new com.rennovio.metasys.maintenance.MaintenancePendingWorker();
		reader.addObserver(pending);
		for (Runnable r : new Runnable[] { pending, reader }) {
			Thread t = new Thread(r, r.getClass().getSimpleName());
			t.setDaemon(true);
			t.start();
		}
	}
}
