/*
 * Reads the site's hardware navigation view from the server through one shared instance. It walks
 * the returned tree depth-first, turning each device node, and each server node when asked, into a
 * navigation node model in tree order. A failed read is logged and gives an empty list instead of
 * an exception.
 */
package com.rennovio.metasys.dataaccess.device;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Lists the devices (and servers) of the site from its hardware navigation view.
 */
public final class GetDeviceListImpl {

	private static final Logger logger = Logger.getLogger(GetDeviceListImpl.class);
	private static final GetDeviceListImpl instance = new GetDeviceListImpl();
	private static final int HARDWARE_VIEW = 2;
	private static final int DEPTH = 3;

	private GetDeviceListImpl() {
	}

	public static GetDeviceListImpl getInstance() {
		return instance;
	}

	/**
	 * @param includeServers true to list the servers too
	 * @return the devices; empty when the view cannot be read
	 */
	public List<DefaultNavNodeModel> getDeviceList(boolean includeServers) {
		List<DefaultNavNodeModel> l = new ArrayList<DefaultNavNodeModel>();
		try {
			collect(ItemMonitoringAndCommandingWS.getNavView("", "Hardware", HARDWARE_VIEW, DEPTH, false, -1, ""), includeServers, l);
		} catch (CommandExecutionException e) {
			logger.error("Unable to read the device list: " + e.getMessage());
		}
		return l;
	}

	private static void collect(Node n, boolean includeServers, List<DefaultNavNodeModel> l) {
		if (n == null) {
			return;
		}
		// Because && binds tighter than ||, a device node always matches and a server node matches
		// only with includeServers. Nodes of other types are skipped, but their children are still
		// searched.
		if ("device".equals(n.getType()) || includeServers && "server".equals(n.getType())) {
			// Only the listed attributes are set on the copy; the node's children are not copied
			// into it.
			Node copy = new Node();
			copy.setReference(n.getReference());
			copy.setItemName(n.getItemName());
			copy.setLabel(n.getLabel());
			copy.setClassId(n.getClassId());
			copy.setClassVersion(n.getClassVersion());
			copy.setType(n.getType());
			copy.setStatus(n.getStatus());
			l.add(DomainObjectUtilities.createDefaultNavNodeModel(copy));
		}
		if (n.getNode() != null) {
			for (Node c : n.getNode()) {
				collect(c, includeServers, l);
			}
		}
	}
}
