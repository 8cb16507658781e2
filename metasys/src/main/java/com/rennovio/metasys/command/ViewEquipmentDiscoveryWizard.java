/*
 * Opens the equipment discovery wizard in the current layout's default display panel. Selected nav
 * nodes come from the selection manager's last selected component. That component may be a global
 * search results view, a nav tree view, or a display panel showing a global search view. For any
 * other component, the hardware tree from the nav frame is used. When the first selected node has
 * class id 807, the wizard receives that node as its equipment definition. The panel is then
 * activated, recorded as last selected and redrawn; exceptions are printed and logged.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryWizard;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchResultsView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import org.apache.log4j.Logger;

/**
 * Viewer for performing equipment discovery.
 */
public class ViewEquipmentDiscoveryWizard extends AbstractCommand
{
	/**
	 * Log4j initialization.
	 */
	private static final Logger logger = Logger.getLogger(ViewEquipmentDiscoveryWizard.class);

	public void execute() throws CommandExecutionException
	{
		try
		{
			MultipleTargetComponentMap targetMap = (MultipleTargetComponentMap) getTarget();
			DisplayPanel targetDisplayPanel = ((DisplayFrame) targetMap.get(MultipleTargetComponentMap.DISPLAY_FRAME)).getCurrentLayout().getDefaultDisplayPanel();
			SelectionManager selectionManager = (SelectionManager) targetMap.get(MultipleTargetComponentMap.SELECTION_MANAGER);

			// With no default panel, no wizard is created and nothing changes.
			if (targetDisplayPanel != null)
			{
				EquipmentDiscoveryWizard edViewer = MetasysComponentFactory.instance().createEquipmentDiscoveryWizard();

				// Get the selected nodes from the last selected component,
				// falling back to the hardware tree.
				Selectable selected = selectionManager.getLastSelectedComponent();
				// Starts empty; each branch below replaces it with the selection from the chosen
				// source.
				NavNode[] selectedNodes = new NavNode[0];
				if(selected instanceof GlobalSearchResultsView)
				{
					GlobalSearchResultsView gsv = (GlobalSearchResultsView) selected;
					selectedNodes = gsv.getSelectedNodes();
				}
				else if(selected instanceof NavTreeView)
				{
					NavTreeView navView = (NavTreeView) selected;
					selectedNodes = navView.getSelectedNodes();
				}
				else if(selected instanceof DisplayPanel && ((DisplayPanel) selected).getCurrentViewer() instanceof GlobalSearchView)
				{
					DisplayPanel dp = (DisplayPanel) selected;
					GlobalSearchView gsv = (GlobalSearchView) dp.getCurrentViewer();
					// The global search view's selected view is cast to a results view; any other
					// type raises a ClassCastException, which the outer catch logs.
					GlobalSearchResultsView gsrv = (GlobalSearchResultsView) gsv.getSelectedView();
					selectedNodes = gsrv.getSelectedNodes();
				}
				else
				{
					// Used for any other last selected component, including null.
					NavTreeView view = WizardUtil.getHardwareTree(MetasysComponentDirector.getNavFrame());
					selectedNodes = view.getSelectedNodes();
				}
							
				// Class id 807 is an equipment definition
				if(selectedNodes.length >= 1 && selectedNodes[0].getClassId().intValue() == 807)
				{
					
					edViewer.setEquipmentDefinition(selectedNodes[0]);
				}
				
				// The wizard is added under its own title, then the panel becomes the active
				// container and the last selected component.
				targetDisplayPanel.addViewer(edViewer.getTitle(), edViewer);
				selectionManager.activateContainer(targetDisplayPanel);
				selectionManager.setLastSelectedComponent(targetDisplayPanel);
				targetDisplayPanel.revalidate();
				targetDisplayPanel.repaint();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(e.getClass() + ": " + e.getMessage(), e);
		}
	}
}
