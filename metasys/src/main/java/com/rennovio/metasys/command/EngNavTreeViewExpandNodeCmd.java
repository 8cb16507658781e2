/*
 * Fetches the engineering navigation data beneath the tree node being expanded in an
 * EngineeringTreeView and feeds it back into the tree. The view's communicating status is turned
 * on first and is always turned off in finally. A returned error goes to updateTree as a code and
 * content. Otherwise the returned node, converted into an EngineeringNavNode, or null if there is
 * none, is passed instead.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getengview.EngNavView;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.CommandTriggerEvent;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.metasys.command.remote.IntegrationWS;
import com.rennovio.metasys.ui.component.engineering.EngineeringNavNode;
import com.rennovio.metasys.ui.component.engineering.EngineeringNodeUtilities;
import com.rennovio.metasys.ui.component.engineering.EngineeringTreeView;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

public class EngNavTreeViewExpandNodeCmd extends AbstractCommand {

	private final static Logger logger = Logger
			.getLogger(EngNavTreeViewExpandNodeCmd.class);

	/**
	 * EngNavTreeViewExpandNodeCmd constructor.
	 */
	EngNavTreeViewExpandNodeCmd() {
	}

	/**
	 * Fetches the engineering nav view for the node being expanded and
	 * updates the tree with it.
	 */
	public void execute() throws CommandExecutionException {
		EngineeringTreeView engView = (EngineeringTreeView) getSource();

		this.setStatusCommunicatingOn((DirectableComponent) engView);

		EngineeringNavNode node = null;

		// With no expanding path or last component, node stays null and the request uses 0, 0 and
		// an empty string for the three engineering parameters.
		if (engView.getExpandingTreePath() != null && engView.getExpandingTreePath().getLastPathComponent() != null) {
			node = (EngineeringNavNode) ((DefaultMutableTreeNode) engView
					.getExpandingTreePath().getLastPathComponent())
					.getUserObject();
		}

		try {
			EngNavView engNavView = IntegrationWS
					.getEngineeringNavView(engView.getDeviceReference(),
							(node != null ? node.getEngParam1() : 0L),
							(node != null ? node.getEngParam2() : 0L),
							(node != null ? node.getEngParam3() : ""));

			// A null response leaves the tree unchanged.
			if (engNavView != null) {
				if (null != engNavView.getError()) {
					engView.updateTree(engNavView.getError().getCode(),
							engNavView.getError().getContent());
				} else {
					EngineeringNavNode engNode = null;

					if (null != engNavView.getNode()) {
						engNode = EngineeringNodeUtilities
								.createDefaultNavNode(engNavView.getNode());
					}

					engView.updateTree(engNode);
				}

			}
		} catch (CommandExecutionException ec) {
			((CommandTriggerEvent) getTriggerEvent()).setFailed(true);
			// The trigger event is marked failed before logging and rethrowing, so the caller sees
			// the failure both on the event and as the exception.
			logger.error("Unable to get Engineering NavView Data.", ec);
			throw ec;
		} finally {
			this.setStatusCommunicatingOff((DirectableComponent) engView);
		}
	}
}
