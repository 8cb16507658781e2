package com.rennovio.metasys.command.remote;

import com.rennovio.domain.audit.AuditMessageList;
import com.rennovio.domain.sharedrep.AnnotationList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Static entry points of the audit trail web service.
 */
public final class AuditTrailsWS {

	private AuditTrailsWS() {
	}

	/**
	 * Adds an annotation to audit entries.
	 *
	 * @return the entries as the server answers them
	 */
	public static AuditMessageList addAnnotation(String reference, AuditMessageList list, String text) throws CommandExecutionException {
		AddAuditAnnotationRmtCmd cmd = new AddAuditAnnotationRmtCmd(
				RemoteCommandUtil.getCommandProperties("AddAuditAnnotationRmtCmd.properties", AuditTrailsWS.class));
		cmd.setReference(reference);
		cmd.setAuditMsgList(list);
		cmd.setText(text);
		cmd.processCommand();
		return cmd.getAuditMsgList();
	}

	/** The call that reads the annotations of an item. */
	static final class GetItemAnnotationsRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		AnnotationList result;

		GetItemAnnotationsRmtCmd(Properties p) {
			super(p);
		}

		@Override
		public void execute() throws CommandExecutionException {
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				Element r = d.dispatch(this);
				Element e = r == null ? null : (Element) r.getElementsByTagName("annotationList").item(0);
				result = (AnnotationList) BusinessObjectFactory.createBusinessObject(AnnotationList.class, e);
			} finally {
				d.close();
			}
		}
	}

	/**
	 * @param filter which annotations, or null for all
	 * @return the annotations of the item
	 */
	public static AnnotationList getItemAnnotations(String reference, String filter) throws CommandExecutionException {
		GetItemAnnotationsRmtCmd cmd = new GetItemAnnotationsRmtCmd(
				RemoteCommandUtil.getCommandProperties("GetItemAnnotationsRmtCmd.properties", AuditTrailsWS.class));
		cmd.put("reference", reference);
		if (filter != null) {
			cmd.put("filter", filter);
		}
		cmd.processCommand();
		return cmd.result;
	}
}
