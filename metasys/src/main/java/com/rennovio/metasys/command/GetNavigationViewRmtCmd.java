/*
 * Requests a navigation tree below a reference and keeps only its root node for
 * getNavigationViewData. The setters fill the request's fields, some in both int and String forms
 * writing the same key. execute dispatches this command and maps the navigationView element to
 * NavigationViewData. It fails on a missing view or one carrying an error, otherwise storing the
 * view's node. The dispatcher is closed either way.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getnavview.NavigationViewData;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Gets a navigation view (a tree of nodes) below a reference.
 */
public class GetNavigationViewRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the root node, not the whole NavigationViewData. The wrapper's error part is checked
	 * in execute and then dropped.
	 */
	private Node navigationViewData;

	public GetNavigationViewRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		// A null reference is sent as an empty string.
		put("reference", reference == null ? "" : reference);
	}

	public void setViewType(String viewType) {
		put("viewType", viewType);
	}

	public void setViewId(int viewId) {
		put("viewId", String.valueOf(viewId));
	}

	/**
	 * Same key as the int overload, for callers that already hold the id as text.
	 */
	public void setViewId(String viewId) {
		put("viewId", viewId);
	}

	public void setRecursiveDepth(String depth) {
		put("recursiveDepth", depth);
	}

	/**
	 * The depth is sent as decimal text, for example 2 becomes "2".
	 */
	public void setRecursiveDepth(int depth) {
		put("recursiveDepth", String.valueOf(depth));
	}

	public void setIncludeExtensions(boolean include) {
		put("includeExtensions", String.valueOf(include));
	}

	public void setClassId(int classId) {
		put("classId", String.valueOf(classId));
	}

	public void setClassVersion(String classVersion) {
		put("classVersion", classVersion);
	}

	/**
	 * @return the root node of the view, or null before a successful execute
	 */
	public Node getNavigationViewData() {
		return navigationViewData;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			Element view = result == null ? null : (Element) result.getElementsByTagName("navigationView").item(0);
			NavigationViewData data = (NavigationViewData) BusinessObjectFactory.createBusinessObject(NavigationViewData.class, view);
			// A null view (no navigationView element) or a null factory result becomes an
			// exception instead of a null node.
			if (data == null) {
				throw new CommandExecutionException("No navigation view returned.");
			}
			// An error reported inside the view is turned into the exception's message.
			if (data.getError() != null) {
				throw new CommandExecutionException(DomainObjectUtilities.getErrorString(data.getError()));
			}
			// Assigned only after both checks pass, so a failed execute keeps any earlier node.
			navigationViewData = data.getNode();
		} finally {
			dispatcher.close();
		}
	}
}
