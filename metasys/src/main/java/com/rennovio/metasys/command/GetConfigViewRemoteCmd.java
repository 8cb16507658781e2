/*
 * Asks the server for the configuration view of an existing object, or of a new object of a class,
 * and keeps it for getViewData. The setters fill the request's fields, execute dispatches this
 * command, and the first viewData element of the answer becomes a ViewData object. The dispatcher
 * is closed in every case.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Gets the configuration view of an object (or of a new object of a class): every property with
 * its type description.
 */
public class GetConfigViewRemoteCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private ViewData viewData;

	public GetConfigViewRemoteCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		// A null reference is sent as an empty string rather than left out of the request.
		put("reference", reference == null ? "" : reference);
	}

	public void setClassId(int classId) {
		// The class id travels as decimal text, so 807 is sent as "807".
		put("classId", String.valueOf(classId));
	}

	public void setClassVersion(String classVersion) {
		put("classVersion", classVersion == null ? "" : classVersion);
	}

	public ViewData getViewData() {
		return viewData;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element r = dispatcher.dispatch(this);
			// With no viewData element in the answer, item(0) yields null and e stays null.
			Element e = r == null ? null : (Element) r.getElementsByTagName("viewData").item(0);
			viewData = (ViewData) BusinessObjectFactory.createBusinessObject(ViewData.class, e);
		} finally {
			dispatcher.close();
		}
	}
}
