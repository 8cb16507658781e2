package com.rennovio.metasys.command.remote;

import com.rennovio.domain.audit.AuditMessageList;
import com.rennovio.framework.command.CommandExecutionException;

/**
 * Static entry point of the site's audit trail as the audit viewer reads it.
 */
public final class AuditListWS {

	private AuditListWS() {
	}

	/**
	 * @param reference the device whose audit trail is read
	 * @return its entries, or null when the server answered none
	 */
	public static AuditMessageList updateAuditList(String reference) throws CommandExecutionException {
		UpdateAuditListRmtCmd cmd = new UpdateAuditListRmtCmd(
				RemoteCommandUtil.getCommandProperties("UpdateAuditListRmtCmd.properties", AuditListWS.class));
		cmd.setReference(reference);
		cmd.setAuditMsgList(null);
		cmd.processCommand();
		return cmd.getAuditMsgList();
	}
}
