/*
 * Runs a simulation for the node selected in the navigation tree. If SimulationWS reports a
 * simulation as running, or gives no answer, the command stops it and waits one minute behind a
 * modal dialog. It then loads the selected device and starts the simulation. Each of those calls
 * runs on a SimulationService thread while a modal SimulationServiceDialog blocks this thread
 * until the service thread disposes it. The msg variable decides which branches run: any failure
 * sets it and ends in one error dialog. On success the Start Simulation menu item is disabled, and
 * LaunchSimulationService runs the simulation UI as a separate Java process and re-enables the
 * item after it closes.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.menu.MenuEnablementDescriptor;
import com.rennovio.framework.util.ApplicationLauncher;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.SimulationManager;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.SimulationWS;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.event.SetMenuEnablementEvent;
import com.rennovio.metasys.ui.component.menu.MenuFactory;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Cursor;
import java.io.File;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class StartSimulationMacroCmd extends AbstractMacroCommand {

	static final Logger cat = Logger.getLogger(StartSimulationMacroCmd.class);

	/**
	 * Milliseconds a TimerThread keeps its dialog open: 60,000 ms is one minute.
	 */
	public static final int ONE_MINUTE = 60000;

	/**
	 * Constructor
	 */
	public StartSimulationMacroCmd() {
		// do nothing
	}
	
	public void execute() {

		// The command's target must be a NavFrame. The selected node's reference is passed to both
		// web service calls and appended to any error message.
		String reference = WizardUtil.getFrameworkTreeSelection((NavFrame)getTarget()).getReference();
		// The archive name is only read by the StartSimulation call.
		String archiveName = MetasysProperties.getArchiveName(); 

		String msg = null;
		
		// Stays null if the status query throws, and the next test treats null like a running
		// simulation.
		Integer loadResult = null;
		
		try {			
			loadResult = SimulationWS.IsSimulationStarted();
		} catch (CommandExecutionException e) {
			cat.error("Exception thrown when executing IsSimulationStarted WS"); //$NON-NLS-1$
			msg = LangStringResources.getString("simulation.LoadingError"); //$NON-NLS-1$
		}
		
		// The null test must come first, because comparing a null Integer with 0 unboxes it and
		// throws NullPointerException. A msg set by a failed query is not cleared below, so that
		// case still stops any simulation but then ends with the loading error.
		if (loadResult == null || loadResult != 0) { 

			/*
			 * A previous simulation may still be running, 
			 * so stop it and wait for it to shut down.
			 */
			try {				

				SimulationWS.StopSimulation();

				SimulationServiceDialog stopDlg = new SimulationServiceDialog
				(LangStringResources.getString("simulation.Loading")); //$NON-NLS-1$
				// The timer starts before setVisible because the modal dialog blocks this thread
				// until TimerThread disposes it. The user cannot close the dialog, so this is a
				// fixed one-minute wait.
				new TimerThread(stopDlg).start();
				stopDlg.setVisible(true);

				// Queried again after the wait; a null or non-zero answer means the old simulation
				// did not stop.
				Integer started = SimulationWS.IsSimulationStarted();
				if (started == null || started != 0) {
					msg = LangStringResources.getString("simulation.AlreadyStartedError"); //$NON-NLS-1$
				}
			} catch (Exception e) {
				// error occurred stopping previous running simulation
				// -> give up!
				cat.error("Exception thrown when trying to stop previous Simulation"); //$NON-NLS-1$
				msg = LangStringResources.getString("simulation.LoadingError"); //$NON-NLS-1$
			}
		}
		
		if (msg == null) {

			SimulationServiceDialog dlg = new SimulationServiceDialog
			(LangStringResources.getString("simulation.Loading")); //$NON-NLS-1$
			
			// The three-argument constructor leaves archive null, which is fine because only
			// START_WS reads it.
			SimulationService ls = new SimulationService(reference, dlg, SimulationService.LOAD_WS);
			
			// start must come before setVisible: the modal dialog blocks here until the service
			// thread disposes it in its finally block, and only then is the result read.
			ls.start();
			dlg.setVisible(true);

			// A null result means the web service call threw; 0 is treated as success for both
			// load and start.
			loadResult = ls.getResult();

			if (loadResult != null && loadResult == 0) {
				
				dlg = new SimulationServiceDialog
				(LangStringResources.getString("simulation.Starting")); //$NON-NLS-1$
				
				// Uses the same pattern as loading, this time with the archive name, because
				// START_WS passes both values to StartSimulation.
				SimulationService ss = new SimulationService(archiveName, reference, dlg, SimulationService.START_WS);
				
				ss.start();
				dlg.setVisible(true);
				
				loadResult = ss.getResult();
				if ((loadResult == null) || (loadResult != 0)) {
					msg = LangStringResources.getString("simulation.StartingError"); //$NON-NLS-1$
				}
			} else {
				msg = LangStringResources.getString("simulation.LoadingError"); //$NON-NLS-1$
			}
		}

		// Every failure ends here with the message text, a space and the reference, e.g. the
		// loading error text followed by " " and the selected reference.
		if (msg != null) {
			StringBuffer errorMessage = new StringBuffer(msg);
			errorMessage.append(" "); //$NON-NLS-1$
			errorMessage.append(reference);
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane), errorMessage,
                    LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        } else {
			// The launch runs on its own daemon thread, so execute returns while the simulation
			// runs.
			LaunchSimulationService lss = new LaunchSimulationService();
			lss.start();
			
			Vector<MenuEnablementDescriptor> descriptors = new Vector<MenuEnablementDescriptor>();
			// Start Simulation stays disabled until LaunchSimulationService re-enables it after
			// the simulation closes.
			descriptors.add(new MenuEnablementDescriptor(MetasysMenuItemSpecification.ACTION_START_SIMULATION, false));
			SetMenuEnablementEvent event = new SetMenuEnablementEvent(descriptors);
			fireComponentChangedEvent(event);
            
			// We very likely have to update the action bar buttons, so also need to 
			// call setMenuItemEnablement separately.
			MenuFactory.getInstance().setMenuItemEnablement(MetasysMenuItemSpecification.ACTION_START_SIMULATION, false);
		}
	}
	
	
	/**
	 * A modal wait indicator holding a single label. Closing it is disabled, so only a dispose
	 * from another thread ends the blocking setVisible(true).
	 */
	private class SimulationServiceDialog extends JDialog {
		SimulationServiceDialog(String label) {
			
			super(JOptionPane.getFrameForComponent(JOptionPane.getRootFrame()),
				true);
			
			InterfaceUtil.centerWindow(this, JOptionPane.getRootFrame());
			InterfaceUtil.centerWindow(this, JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane));
			
            getContentPane().add(new JLabel(label));
            setSize(300, 50);
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
	}
	

	/**
	 * Makes one web service call, chosen by ws, and disposes the waiting dialog when the call
	 * returns or fails.
	 */
	private class SimulationService extends Thread {

		/**
		 * Selector values for ws: LOAD_WS calls LoadSimulationDevice and START_WS calls
		 * StartSimulation.
		 */
		public static final int LOAD_WS = 0;
		public static final int START_WS = 1;

		private String reference;
		private String archive;
		/**
		 * Stays null unless the selected call returns normally.
		 */
		private Integer result;
		private JDialog dlg;
		private int ws;
		
		
		SimulationService(String archive, String reference, JDialog dlg, int ws) {
			this.reference = reference;
			this.archive = archive;
			this.dlg = dlg;
			this.ws = ws;
			result = null;
			
			// A daemon thread, so a pending call does not keep the JVM alive when the UI exits.
			setDaemon(true);
			setName("Metasys Simulation Service thread");
		}

		SimulationService(String reference, JDialog dlg, int ws) {
			this.reference = reference;
			this.archive = null;
			this.dlg = dlg;
			this.ws = ws;
			result = null;
			
			setDaemon(true);
			setName("Metasys Simulation Service thread");
		}

		public void run() {
			try {
				if (ws == LOAD_WS) {
					result = ArchiveWS.LoadSimulationDevice(reference);
				} else if (ws == START_WS) {
					result = SimulationWS.StartSimulation(archive, reference);
				}
			} catch (CommandExecutionException e) {
				if (ws == LOAD_WS) {
					cat.error("Exception thrown when executing LoadSimulationDevice WS"); //$NON-NLS-1$
					logger.debug(LangStringResources.getString("simulation.LoadingError")); //$NON-NLS-1$
				} else {
					cat.error("Exception thrown when executing StartSimulation WS"); //$NON-NLS-1$
					logger.debug(LangStringResources.getString("simulation.StartingError")); //$NON-NLS-1$
				}
			} finally {
				// Disposing in finally releases the caller's modal wait after success and failure
				// alike. An unchecked exception still disposes the dialog but leaves result null.
				dlg.dispose();
			}
		}

		public Integer getResult() {
			return result;
		}
	}
	
	/**
	 * Starts the simulation UI as a separate process and waits for it to close. It then shows a
	 * closing dialog for one minute and re-enables Start Simulation.
	 */
	private class LaunchSimulationService extends Thread {
		LaunchSimulationService() {
			setDaemon(true);
			setName("Metasys Launch Simulation Service thread");
		}
		
		public void run() {
			try {
				// waitForClose is called on this manager after the launch, and the closing dialog
				// only follows its return.
				SimulationManager simulationManager = new SimulationManager();

				String simulationCall = ""; //$NON-NLS-1$
				String metasysInstallDirPath = null;

				// Build the command line from the install location 
				// and launch the simulation UI.
				try {
					Class theClass = StartSimulationMacroCmd.class;
					
		    		// The file or directory this class was loaded from; toURI can throw
		    		// URISyntaxException, which is handled below.
		    		File codeSource = new File(theClass.getProtectionDomain().getCodeSource().getLocation().toURI());
		    		metasysInstallDirPath = codeSource.getParent()+File.separator;
				    // Three getParentFile calls above the code source give the install root that
				    // holds the ui, dictionary and language folders.
				    File metasysInstallDir = codeSource.getParentFile().getParentFile().getParentFile();
				    
				    // Each path ends in a separator, so the "*" appended below names every jar
				    // directly in that version folder.
				    String uiLibsPath = metasysInstallDir.getPath()+
							File.separator + "ui" +
							File.separator + 
							MetasysProperties.getUIVersion() + File.separator; 

					String dictionaryLibsPath = metasysInstallDir.getPath()+
							File.separator + "dictionary" + 
							File.separator + 
							MetasysProperties.getDefaultDictionaryVersion() + File.separator;

					String languageLibsPath = metasysInstallDir.getPath()+
							File.separator + "language" + 
							File.separator + 
							MetasysProperties.getDefaultLanguageVersion() + File.separator;
					
					// Quoted so the command stays one argument if the path contains spaces.
					// the setting simulationJava names another program (e.g. this machine's java)
					String javaExecutablePath = "\""+System.getProperty("simulationJava", metasysInstallDirPath+"jre\\bin\\Javaw.exe")+"\"";
					
					simulationCall += javaExecutablePath;
					
					// Heap for the simulation process: 256 MB initial, 512 MB maximum.
					simulationCall += " -Xms256m -Xmx512m";

					simulationCall += " -cp ";
					// Joins the three wildcard folders with ';', the Windows path separator,
					// inside one quoted argument.
					simulationCall += " \"" +uiLibsPath + "*;" + dictionaryLibsPath + "*;" + languageLibsPath + "*\" ";

					// The main class followed by its two arguments, localhost and simulation.
					simulationCall += "com.rennovio.metasys.ui.application.ApplicationRunner localhost simulation";
					
					ApplicationLauncher.launchApplicationAlternative(simulationCall);
				} catch (URISyntaxException e) {
					logger.error("Error starting simulation - getting file path."); //$NON-NLS-1$
		            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane), LangStringResources.getString("simulation.LaunchingError"), //$NON-NLS-1$
		                    LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					// Returning here skips the wait and the re-enable, so Start Simulation stays
					// disabled after this failure.
					return;
				}
				

				// Wait for the simulation launcher to finish, 
				// and then display the "stopping" dialog
				simulationManager.waitForClose();

				SimulationServiceDialog dlg = new SimulationServiceDialog
				(LangStringResources.getString("simulation.Closing")); //$NON-NLS-1$

				TimerThread timerThread = new TimerThread(dlg);

	            // A wait cursor covers the minute the closing dialog blocks and is reset once
	            // setVisible returns.
	            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				timerThread.start();
				dlg.setVisible(true);
	            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
				Vector<MenuEnablementDescriptor> descriptors = new Vector<MenuEnablementDescriptor>();
				descriptors.add(new MenuEnablementDescriptor(MetasysMenuItemSpecification.ACTION_START_SIMULATION, true));
				SetMenuEnablementEvent event = new SetMenuEnablementEvent(descriptors);
				// Reverses the disable done in execute, both through the event and directly
				// through MenuFactory.
				fireComponentChangedEvent(event);

				// We very likely have to update the action bar buttons, so also need to 
				// call setMenuItemEnablement separately.
				MenuFactory.getInstance().setMenuItemEnablement(MetasysMenuItemSpecification.ACTION_START_SIMULATION, true);
			} catch (Exception e) {
				// Covers failures in waitForClose or the closing dialog as well; the menu item is
				// not re-enabled on this path.
				cat.error("Exception thrown when either launching or closing Simulation"); //$NON-NLS-1$
	            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane), LangStringResources.getString("simulation.LaunchingError"), //$NON-NLS-1$
	                    LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Gives its dialog a fixed lifetime, ending whichever thread is blocked in that dialog's modal
	 * setVisible.
	 */
	private class TimerThread extends Thread {
		SimulationServiceDialog sd;
		
		public TimerThread(SimulationServiceDialog dlg) {
			sd = dlg; 
			
	        // set daemon mode to true so that when the UI quits, this thread also stops
			setDaemon(true);

			// set the name of the thread
			setName("Metasys Simulation Timer Thread");
		}
		
		public void run() {
			try {
				Thread.sleep(ONE_MINUTE);
			} catch (InterruptedException e) {
				// do nothing
			}
			// An interrupt only shortens the wait; the dialog is disposed either way.
			sd.dispose();

		}
	}
	
}
