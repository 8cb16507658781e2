/*
 * Runs an archive import for a UI source and reports the outcome. It builds an
 * UploadArchiveDataRmtCmd from a bundled properties file and fills it with the source's reference,
 * Base64 content and full flag. It then runs that command, shows a success or failure dialog, and
 * passes the return value back to the source. Every failure is logged, and no exception leaves
 * execute.
 */
package com.rennovio.metasys.command.sct.cloud.archive;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ImportArchiveDataDirectable;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class UploadArchiveDataMcrCmd extends AbstractCommand {

	private static final Logger logger = Logger
			.getLogger(UploadArchiveDataMcrCmd.class);

	public UploadArchiveDataMcrCmd() {
	}

	public void execute() throws CommandExecutionException {
		try {

			Properties props = new Properties();
			// The file is read from this class's package on the classpath. If it is missing,
			// loading fails, and the outer catch logs it before the source is read.
			InputStream in = getClass().getResourceAsStream(
					"UploadArchiveDataRmtCmd.properties");
			try {
				props.load(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			UploadArchiveDataRmtCmd rmtCmd = new UploadArchiveDataRmtCmd(props);

			// Any source that is not an ImportArchiveDataDirectable throws here, and no dialog
			// appears.
			ImportArchiveDataDirectable poster = (ImportArchiveDataDirectable) getSource();

			String reference = poster.getReference();
			rmtCmd.setReference(reference);

			String base64file = poster.getBase64();
			rmtCmd.setPayload(base64file);
			
			Boolean full = poster.getFull();
			rmtCmd.setFull(full);

			try {
				rmtCmd.processCommand();
			} catch (Exception e4) {
				// The error is only logged, so the dialog still shows and reflects whatever return
				// value the remote command holds.
				logger.error("remoteExecute Error:  " + e4.getMessage());
			}

			// The null test must stay ahead of the != 0 test, because comparing a null Integer
			// with 0 unboxes it and throws. For example, a reply of "0" gives the
			// ImportInt.Success text.
			String statusMessage = null;
			// A null return value (upload failed or empty reply) counts as a failure.
			if (rmtCmd.getReturnValue() == null || rmtCmd.getReturnValue() != 0) {
				String str = (DictionaryUtil.getEnumItem(516, rmtCmd
						.getReturnValue()));
				statusMessage = LangStringResources.getString("Wizard.FailedImport") + " "
						+ str;
			} else {
				statusMessage = LangStringResources.getString("ImportInt.Success");
			}
			final String msg = statusMessage;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(MetasysProperties.metasysFrame, msg);
				}
			});

			// The value is passed back after a failure too.
			poster.setReturnValue(rmtCmd.getReturnValue());

		} catch (Exception ex1) {
			logger.error("Command Execution Error:  " + ex1.getMessage());
		}
	}
}
