/*
 * Opens a parameter sheet for a set of selected field devices in the default display panel. The
 * target is a MultipleTargetComponentMap that supplies the display frame, the selection manager
 * and the navigation frame. Nodes come from the last selected component, or from the navigation
 * frame's selected view when that gives nothing. They are kept only if their class id is a JCI
 * field device class and they lie below the parent of the first node. If none remain, a
 * no-children message is shown instead of a viewer.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchResultsView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.component.rapidarchive.ParameterSheetView;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.util.ArrayList;
import java.util.Collection;

public class ParameterSheetViewerCmd extends AbstractCommand {

    public void execute() throws CommandExecutionException {
    	// Get the list of nodes that are child of selected object
    	Collection selectedNodes = new ArrayList();
    	NavNode[] selectedNavNodes = new NavNode[0];
    	// The target must be a MultipleTargetComponentMap; the later lookups read the display
    	// frame, selection manager and navigation frame from it.
    	MultipleTargetComponentMap source = (MultipleTargetComponentMap)getTarget();
    	DisplayFrame displayFrame = (DisplayFrame)((MultipleTargetComponentMap)getTarget()).get(MultipleTargetComponentMap.DISPLAY_FRAME);
    	// The display frame is assumed to have a current layout here; a null layout throws before
    	// any selection is read.
    	DisplayPanel displayPanel = displayFrame.getCurrentLayout().getDefaultDisplayPanel();
    	// Find source of view
    	SelectionManager sm = (SelectionManager)((MultipleTargetComponentMap)getTarget()).get(MultipleTargetComponentMap.SELECTION_MANAGER);
		// Only the three component kinds tested below supply nodes; any other selection leaves the
		// array empty and triggers the fallback.
		Selectable selectedComponent = sm.getLastSelectedComponent();
	    if (selectedComponent instanceof GlobalSearchResultsView) {
	        selectedNavNodes=((GlobalSearchResultsView)selectedComponent).getSelectedNodes();    
	    } else if (selectedComponent instanceof NavTreeView) {
	        selectedNavNodes=((NavTreeView)selectedComponent).getSelectedNodes();
	    } else if (selectedComponent instanceof DisplayPanel && 
	    		((DisplayPanel)selectedComponent).getCurrentViewer() instanceof GlobalSearchView) {
	        selectedNavNodes=((GlobalSearchResultsView)((GlobalSearchView)((DisplayPanel)selectedComponent).getCurrentViewer()).getSelectedView()).getSelectedNodes();
	    }
		if (selectedNavNodes==null || selectedNavNodes.length==0) {
			// Nothing selected, fall back to the NavFrame's selected view
			NavFrame navFrame = (NavFrame)source.get(MultipleTargetComponentMap.NAVIGATION_FRAME);
			if (navFrame != null && navFrame.getSelectedView() != null) {
				// The navigation frame's selected view is assumed to be a NavTreeView.
				selectedNavNodes  = ((NavTreeView)navFrame.getSelectedView()).getSelectedNodes();
			}

		}
	    if (selectedNavNodes != null && selectedNavNodes.length > 0) {
	    	// The parent of the first node is the root
	    	String parentRef = FullyQualifiedReference.getParent(selectedNavNodes[0].getReference());
	    	// A null parent collects no nodes, so the no-children message is shown.
	    	if (parentRef != null) {
	        	for (NavNode selectedNode : selectedNavNodes) {
	        		// The class id filter is applied first, so nodes of other classes are skipped
	        		// even when they sit under the parent.
	        		if (NodeUtil.getJciFieldDeviceClassIds().contains(selectedNode.getClassId())) {
	        			// Only nodes under the parent are allowed
		        		if (isUnder(selectedNode.getReference(), parentRef)) {
		        			DefaultNavNodeModel selectedNodeModel = new DefaultNavNodeModel(selectedNode);
		        			selectedNodes.add(selectedNodeModel);
		        		}
	        		}
	        	}
	    	}
	    	// With nodes found but no default panel, nothing is shown and no message appears.
	    	if (displayPanel != null && selectedNodes.size() > 0) {
	    		ParameterSheetView viewer = (ParameterSheetView)MetasysComponentFactory.instance().createParamterSheetView(parentRef, selectedNodes);
	    		DefaultViewer dv = new DefaultViewer();
	    		dv.addChild(viewer);
		    	displayPanel.addViewer(LangStringResources.getString("parameterSheet.title"), dv);
	    	} else if (selectedNodes.size()==0){
	    		WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane, 
	    				LangStringResources.getString("tailoredsummary.noChildren"));
	    	}
	    }
	}

	/**
	 * Walks up from ref one getParent step at a time and returns true as soon as an ancestor
	 * equals parentRef. Example: if getParent(ref) already equals parentRef, the first pass
	 * returns true. The loop stops when getParent returns null or returns the same value it was
	 * given, so a reference that is its own parent cannot loop forever. ref itself is never
	 * compared, so a reference is not counted as under itself.
	 */
	private static boolean isUnder(String ref, String parentRef) {
		String previous = ref;
		String p = FullyQualifiedReference.getParent(ref);
		while (p != null && !p.equals(previous)) {
			if (p.equals(parentRef)) {
				return true;
			}
			previous = p;
			p = FullyQualifiedReference.getParent(p);
		}
		return false;
	}
}
