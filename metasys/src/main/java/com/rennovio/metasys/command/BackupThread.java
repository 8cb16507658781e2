/*
 * Runs an archive backup on a background daemon thread while a progress dialog is shown, then
 * reports the outcome in a message box. setTheCmd must be called before the thread starts. run
 * then executes the command on this thread and reads its return value.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.component.BackupArchiveDatabaseDirectable;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThread;

import javax.swing.JOptionPane;

public class BackupThread extends Thread
{
	private BackupArchiveDatabaseDirectable theCmd;

	public BackupThread()
	{
		// As a daemon, this thread does not keep the JVM running at exit.
		setDaemon(true);
		setName("Backup Archive thread");
	}
	
	public void run()
	{
		ProgressThread pThread = setupProgressThread();
    	pThread.start(); // let the progress dialog know to start
    	
		theCmd.execute();  // Backup Archive
		Integer retVal = theCmd.getReturnValue();
		
		// Null means no code came back and shows the generic failure message; a nonzero code shows
		// the message looked up for that code; zero means success.
		if (retVal == null) {
			WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), LangStringResources.getString("Wizard.BackupArchiveFailed"));
		} else if (retVal.intValue() != 0) {
			String errorMsg = WizardUtil.getEnumString(516, retVal);
			WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), errorMsg);
		} else {
			WizardUtil.displayMessageBox(JOptionPane.getRootFrame(),
					LangStringResources.getString("Wizard.BackupArchiveSucceeded"));
		}
		
		// The progress dialog is told to stop only after the message box call returns.
		pThread.setStopNow(true);  // let prog thread know to stop
	}
	
	private ProgressThread setupProgressThread()
	{
		return ProgressThread.create("Import Thread",
									 LangStringResources.getString("progress.backuptitle"),
									 LangStringResources.getString("progress.backupdesc"),
									 LangStringResources.getString("progress.backupdialogtitle"));
	}
	
	public void setTheCmd(BackupArchiveDatabaseDirectable theCmd)
	{
		this.theCmd = theCmd;
	}
}
