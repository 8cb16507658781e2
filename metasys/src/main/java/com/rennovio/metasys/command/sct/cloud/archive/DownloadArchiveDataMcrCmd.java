/*
 * Runs an archive export for a UI source and reports the outcome. It reads the reference,
 * date-time and full flag from the source and builds a DownloadArchiveDataRmtCmd from a bundled
 * properties file. It then runs that command, shows a success or failure dialog, and copies the
 * return value and payload back to the source. Every failure is logged, and no exception leaves
 * execute.
 */
package com.rennovio.metasys.command.sct.cloud.archive;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ExportArchiveDataDirectable;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DownloadArchiveDataMcrCmd extends AbstractCommand {

	private static final Logger logger = Logger
			.getLogger(DownloadArchiveDataMcrCmd.class);
	
	public DownloadArchiveDataMcrCmd() {
	}

	public void execute() throws CommandExecutionException {
		try {
			// Any source that is not an ExportArchiveDataDirectable throws here, and the outer
			// catch logs it, so no dialog appears.
			ExportArchiveDataDirectable poster = (ExportArchiveDataDirectable) getSource();
			String reference = poster.getReference();
			String dateTime = poster.getDateTime();
			Boolean full = poster.getFull();

			Properties props = new Properties();
			InputStream in = getClass().getResourceAsStream(
					"DownloadArchiveDataRmtCmd.properties");
			try {
				props.load(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			DownloadArchiveDataRmtCmd rmtCmd = new DownloadArchiveDataRmtCmd(props);

			rmtCmd.setReference(reference);
			rmtCmd.setDatetime(dateTime);
			rmtCmd.setFull(full);

			try {
				rmtCmd.processCommand();
			} catch (Exception e4) {
				logger.error("remoteExecute Error:  " + e4.getMessage());
			}

			String statusMessage = null;
			if (rmtCmd.getReturnValue() != 0) {
				// A non-zero code is turned into text through dictionary 516 and appended to the
				// failure message.
				String str = (DictionaryUtil.getEnumItem(516, rmtCmd
						.getReturnValue()));
				statusMessage = LangStringResources.getString("Wizard.FailedExport") + " "
						+ str;
			} else {
				statusMessage = LangStringResources.getString("ExportInt.Success");
			}
			final String msg = statusMessage;
			// The dialog is queued on the Swing event thread, and the source is updated below
			// without waiting for it.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					JOptionPane.showMessageDialog(MetasysProperties.metasysFrame, msg);
				}
			});
		
			poster.setReturnValue(rmtCmd.getReturnValue());
			poster.setPayload(rmtCmd.getPayload());

		} catch (Exception ex1) {
			logger.error("Command Execution Error:  " + ex1.getMessage());
		}
	}
}
