/*
 * Sends one audit entry for each client-side action through a remote call. Each public method
 * picks an action name and hands off to send. send builds a fresh call, copies in only the
 * reference and the MVEData fields that are not null, and runs it. A CommandExecutionException is
 * logged rather than thrown, so callers need no error handling for audit writes.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.mve.MVEData;

import org.apache.log4j.Logger;

/**
 * Writes audit entries for actions the client takes on its own (a failed signature, a field
 * device tool started, the all-items organizer used).
 */
public final class AuditMessageFactory {

	private static final Logger logger = Logger.getLogger(AuditMessageFactory.class);

	private AuditMessageFactory() {
	}

	/** The call that adds an audit entry. */
	static final class AddAuditMessageRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;

		/**
		 * Each instance loads its call settings from AddAuditMessageRmtCmd.properties next to the
		 * factory class.
		 */
		AddAuditMessageRmtCmd() throws CommandExecutionException {
			super(RemoteCommandUtil.getCommandProperties("AddAuditMessageRmtCmd.properties", AuditMessageFactory.class));
		}

		@Override
		public void execute() throws CommandExecutionException {
			// The answer of dispatch is ignored, and the finally block closes the dispatcher
			// whether dispatch returns or throws.
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				d.dispatch(this);
			} finally {
				d.close();
			}
		}
	}

	private static void send(String action, MVEData data, String reference) {
		try {
			AddAuditMessageRmtCmd cmd = new AddAuditMessageRmtCmd();
			cmd.put("action", action);
			// Null values are left out of the call rather than sent. With data null, only the
			// action and any reference go out.
			if (reference != null) {
				cmd.put("reference", reference);
			}
			if (data != null) {
				if (data.getFullName() != null) {
					cmd.put("fullName", data.getFullName());
				}
				if (data.getReason() != null) {
					cmd.put("reason", data.getReason());
				}
				if (data.getAnnotationText() != null) {
					cmd.put("annotation", data.getAnnotationText());
				}
			}
			cmd.processCommand();
		} catch (CommandExecutionException e) {
			// The failure is only logged, so the user action that asked for the entry goes on even
			// when the entry could not be written.
			logger.error("Unable to write the audit entry " + action + ": " + e.getMessage());
		}
	}

	public static void sendMveValidationFailedAuditMessage(MVEData data) {
		send("MveValidationFailed", data, null);
	}

	/**
	 * @param reference the device the tool works on
	 */
	public static void sendFieldDeviceToolAuditMessage(MVEData data, String reference) {
		send("FieldDeviceToolStarted", data, reference);
	}

	public static void sendAllItemsOrganizerAuditMessage(MVEData data) {
		send("AllItemsOrganizerUsed", data, null);
	}
}
