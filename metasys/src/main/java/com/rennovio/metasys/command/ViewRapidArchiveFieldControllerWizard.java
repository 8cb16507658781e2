/*
 * Opens the rapid archive field controller wizard for the device nodes selected in the navigation
 * frame. execute reads the display frame, the selection manager and the navigation frame from the
 * target map. It collects device nodes with getSelectedDevices and has the component factory build
 * the wizard from them. The wizard is wrapped in a DefaultViewer and added to the default display
 * panel under the wizard's title. The panel is then activated and redrawn; exceptions are logged
 * only.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Opens the rapid archive field controller wizard for the selected devices.
 */
public class ViewRapidArchiveFieldControllerWizard extends AbstractCommand
{
	/**
	 * Log4j initialization.
	 */
	private static final Logger logger = Logger.getLogger(ViewRapidArchiveFieldControllerWizard.class);

	public void execute() throws CommandExecutionException
	{
		try
		{
			MultipleTargetComponentMap targetMap = (MultipleTargetComponentMap) getTarget();
			DisplayPanel targetDisplayPanel = ((DisplayFrame) targetMap.get(MultipleTargetComponentMap.DISPLAY_FRAME)).getCurrentLayout().getDefaultDisplayPanel();
			SelectionManager selectionManager = (SelectionManager) targetMap.get(MultipleTargetComponentMap.SELECTION_MANAGER);
			// Devices are gathered before the panel check, so the selection is read even when no
			// panel is available.
			ArrayList selectedNodes = getSelectedDevices(targetMap);
			if (targetDisplayPanel != null)
			{
				AbstractExtensionView rafcWizard = (AbstractExtensionView) MetasysComponentFactory.instance().createRapidArchiveFieldControllerWizard(selectedNodes);
				// The wizard goes inside a new DefaultViewer, and the panel holds that wrapper
				// rather than the wizard itself.
				DefaultViewer wizardViewer = new DefaultViewer();
				wizardViewer.addChild(rafcWizard);
				targetDisplayPanel.addViewer(rafcWizard.getTitle(), wizardViewer);
				selectionManager.activateContainer(targetDisplayPanel);
				selectionManager.setLastSelectedComponent(targetDisplayPanel);
				targetDisplayPanel.revalidate();
				targetDisplayPanel.repaint();
			}
		}
		catch (Exception e)
		{
			logger.error(e.getClass() + ": " + e.getMessage(), e);
		}
	}
	
	/**
	 * Find the selected device nodes in the navTree.
	 */
	private ArrayList<NavNode> getSelectedDevices(MultipleTargetComponentMap targetMap)
	{
		// The list is returned empty, not null, when there is no nav frame, no selected view, or
		// no device among the selected nodes.
		ArrayList<NavNode> devices = new ArrayList<NavNode>();
		NavNode[] selectedNodes = null;
		NavFrame navFrame = (NavFrame) targetMap.get(MultipleTargetComponentMap.NAVIGATION_FRAME);
		if (navFrame != null)
		{
			if (navFrame.getSelectedView() != null)
			{
				// The frame's selected view must be a NavTreeView.
				NavTreeView view = (NavTreeView) navFrame.getSelectedView();
				selectedNodes = view.getSelectedNodes();
			
				for(NavNode node:selectedNodes)
				{
					// Only nodes whose type equals "device" exactly, case included, are kept, in
					// selection order.
					if(node.getType().equals("device"))
					{
						devices.add(node);
					}
				}
			}
		}
		return devices;
	}
}
