/*
 * Fetches the site's devices, optionally with servers, and shows them in a modal choice dialog.
 * The picked entry is stored for getSelectedDevice. No dialog appears when the list is empty.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.dataaccess.device.GetDeviceListImpl;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Asks the user to pick one device of the site (the target is the component that owns the
 * dialog); the choice is read with getSelectedDevice, null when the user canceled.
 */
public class GetDeviceListMcrCmd extends AbstractMacroCommand {

	private static final long serialVersionUID = 1L;
	private boolean includeServers;
	private NavNode selectedDevice;

	public GetDeviceListMcrCmd() {
	}

	public void setIncludeServers(boolean includeServers) {
		this.includeServers = includeServers;
	}

	public NavNode getSelectedDevice() {
		return selectedDevice;
	}

	@Override
	public void execute() throws CommandExecutionException {
		// The reset means an empty list or a canceled dialog yields null instead of a choice from
		// an earlier run.
		selectedDevice = null;
		List<DefaultNavNodeModel> devices = GetDeviceListImpl.getInstance().getDeviceList(includeServers);
		if (devices.isEmpty()) {
			return;
		}
		// A target that is not a Component falls back to JOptionPane's shared root frame as the
		// dialog owner.
		Component owner = getTarget() instanceof Component ? (Component) getTarget() : JOptionPane.getRootFrame();
		// The first device is preselected. The dialog returns the chosen option object, or null
		// when the user cancels.
		Object choice = JOptionPane.showInputDialog(owner, LangStringResources.getString("deviceList.select"),
				LangStringResources.getString("deviceList.title"), JOptionPane.QUESTION_MESSAGE, null, devices.toArray(), devices.get(0));
		// Casting null is allowed, so a cancel simply stores null.
		selectedDevice = (NavNode) choice;
	}
}
