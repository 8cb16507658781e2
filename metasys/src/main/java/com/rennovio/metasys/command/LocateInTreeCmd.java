package com.rennovio.metasys.command;

import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.extensionviewer.SummaryView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchResultsView;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.metasys.ui.component.trendviewer.TrendViewer;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Selects the object behind the last selected view in the Spaces, Equipment or Hardware tree. Each
 * failure shows a dialog and logs a warning instead of throwing.
 */
public class LocateInTreeCmd extends AbstractCommand {
	
	/**
	 * Class ids in this list route to the Spaces tree and those in the next list to Equipment.
	 * Every other id, including null, goes to Hardware.
	 */
	private static final List<Integer> SPACE_TREE_CLASS_IDS 	 	= Arrays.asList(new Integer[]{806});
	private static final List<Integer> EQUIPMENT_TREE_CLASS_IDS 	= Arrays.asList(new Integer[]{805});

	private static final Logger LOGGER = Logger.getLogger(LocateInTreeCmd.class);

	/**
	 * Returns null when the frame has no view of the chosen type. The class id is read from the
	 * server again here.
	 */
	private NavTreeView determineNavTreeView(NavFrame navFrame, String reference) {
		
		NavTreeView navTree = null;
		
		Integer classId = determineReferenceClassId(reference);

		if (SPACE_TREE_CLASS_IDS.contains(classId)) {
			navTree = navFrame.getViewOfType("Spaces");
		} else if (EQUIPMENT_TREE_CLASS_IDS.contains(classId)) {
			navTree = navFrame.getViewOfType("Equipment");
		} else {
			navTree = navFrame.getViewOfType("Hardware");
		}
		
		return navTree;
	}

	private String determineReference(GlobalSearchResultsView view) {
		DefaultNavNodeModel node = null;
		DefaultNavNodeModel extensionNode = null;

		// Requires a selected node. The tree lookup uses the reference of the node built by
		// buildNonExtensionNode, not the selected node's own reference.
		node = (DefaultNavNodeModel)view.getSelectedNode();
		extensionNode = (DefaultNavNodeModel)WizardUtil.buildNonExtensionNode(node.getReference(), node.getName(), node.getClassId());			
		return extensionNode.getReference();
	}

	private String determineReference(SummaryView view) {
		return view.getSelectedNode().getReference();
	}

	/**
	 * Determines the appropriate reference of the object.
	 * <br>
	 * The results that may include extensions from the TrendViewer offer an NavObject
	 * For the other views it offer a NavNode which is not an instance of an extension
	 */
	private String determineReference(TrendViewer view) {
				
		String reference = (String)view.getSelectedData("SELECTED_OBJ_REF");
		String name = (String)view.getSelectedData("SELECTED_NAME");
		Integer classId = (Integer)view.getSelectedData("SELECTED_CLASSID");
		
		// Returns an empty reference when no reference or class id is selected. The name may be
		// null and is passed on as is.
		if (reference == null || classId == null) {
			return "";
		} else {
			DefaultNavNodeModel extensionNode = 
				(DefaultNavNodeModel)WizardUtil.buildNonExtensionNode(reference, name, classId);
			return extensionNode.getReference();			
		}
	}
	
	/**
	 * Only the first selected node is used, so at least one must be selected.
	 */
	private String determineReference(TSView view) {		
		DefaultNavNodeModel node = null;
		DefaultNavNodeModel extensionNode = null;

		// only one object should be selected
		node = (DefaultNavNodeModel)view.getSelectedNodes()[0];
		extensionNode = (DefaultNavNodeModel)WizardUtil.buildNonExtensionNode(node.getReference(), node.getName(), node.getClassId());			
		return extensionNode.getReference();
	}	

	/**
	 * Views not matched below fall back to their SELECTED_OBJ_REF data, which may be null.
	 */
	private String determineReference(Selectable view) {
		String reference = "";
		if (view instanceof GlobalSearchResultsView) {
			reference = determineReference((GlobalSearchResultsView)view);
		} else if (view instanceof SummaryView) {
			reference = determineReference((SummaryView)view);
		} else if (view instanceof TrendViewer) {
			reference = determineReference((TrendViewer)view);
		} else if (view instanceof TSView) {
			reference = determineReference((TSView)view);
		} else {
			reference = (String)view.getSelectedData("SELECTED_OBJ_REF");
		}
		return reference;
	}
	
	/**
	 * Returns null when the item reports an error, has no object, or the request fails with
	 * CommandExecutionException. Callers treat null as "not at the server".
	 */
	private Integer determineReferenceClassId(String reference) {
		
		ReadProperties readProperties = new ReadProperties();
		ReadPropertiesProp readProp = new ReadPropertiesProp();
		// object type property
		readProp.setId(77);
		ReadPropertiesInputs inputs = new ReadPropertiesInputs();
		inputs.setName(reference);
		inputs.setReadProps(Arrays.asList(new ReadPropertiesProp[]{readProp}));		
		readProperties.setObjects(Arrays.asList(new ReadPropertiesInputs[]{inputs}));
		
		try {
			// should always be one and only one item
			Item item = ItemMonitoringAndCommandingWS.readPropertyMultiple(reference, readProperties)
					.getItems().getItems().iterator().next();  
			
			if (item.getError() != null || item.getObject() == null) {
				return null;
			} else {
				return item.getObject().getClassId();
			}		
		} catch (CommandExecutionException e) {
			return null;
		}
	}

	/**
	 * The dialog is modal, so the command waits until it is dismissed.
	 */
	private void displayErrorNotification(String message) {
		JOptionPane.showMessageDialog(
				MetasysProperties.metasysFrame,
				message,
				LangStringResources.getString("locateInTree.error.title"),
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	@Override
	public void execute() throws CommandExecutionException {
		NavTreeView navTree = null;
		String reference = null;

		MultipleTargetComponentMap map = ((MultipleTargetComponentMap)getTarget());
		NavFrame navFrame = (NavFrame)map.get(MultipleTargetComponentMap.NAVIGATION_FRAME);
		SelectionManager manager = (SelectionManager)map.get(MultipleTargetComponentMap.SELECTION_MANAGER);			
		Selectable view = manager.getLastSelectedComponent();

		if (view == null) {
			displayErrorNotification(LangStringResources.getString("locateInTree.error.unexplained"));
			LOGGER.warn("The view is null.");
			return;
		}
		
		// The checks run in this order: view, server, tree, node. A failed check ends the command
		// after its dialog.
		reference = determineReference(view);
		
		// ensure that the reference exist at the server
		
		Integer referenceExistsAtServer = determineReferenceClassId(reference);
		
		// if the object does not exist at the server then leave
		if (referenceExistsAtServer == null) {			
			displayErrorNotification(MessageFormat.format(LangStringResources.getString("locateInTree.error.referenceDoesNotExistServer"), reference));
			LOGGER.warn("The reference is does not exist at the server: " + reference);
			return;
		}

		// This runs only after the server check, since the tree is chosen by the class id read
		// from the server.
		navTree = determineNavTreeView(navFrame, reference);

		if (navTree == null) {
			displayErrorNotification(MessageFormat.format(LangStringResources.getString("locateInTree.error.treeNotPresent"), reference));
			LOGGER.warn("Cannot locate in tree because the tree (i.e. spaces, equipment, or hardware) is not present. The user may not have permission for this view.");
			return;
		}
		
		// Used for whichever tree was chosen, not only Hardware.
		DefaultMutableTreeNode node = findNodeInHardwareView(navTree, reference);

		// if the object is not in the tree then leave
		if (node == null) {			
			displayErrorNotification(MessageFormat.format(LangStringResources.getString("locateInTree.error.referenceDoesNotExistTree"), reference));
			LOGGER.warn("The reference is not contained in the tree: " + reference);
			return;
		}

		navFrame.selectSpaceView(navTree);			
		// getPath runs from the tree root down to the node.
		TreePath treePath = new TreePath(node.getPath());
		navTree.scrollPathToVisible(treePath);
		navTree.setSelectionPath(treePath);
	}

	/**
	 * Locates the node. This method retrieves nodes from a navigation
	 * tree cache using the fully qualified reference.  If the node is not in
	 * the cache, will attempt to lazy load children nodes until the
	 * reference resolves.
	 */
	private DefaultMutableTreeNode findNodeInHardwareView(
			NavTreeView view,
			String reference) {

		// step 1: try to find the node in the tree

		DefaultMutableTreeNode node =
			view.findCachedNode(reference);

		// A cached hit needs no parsing or expansion.
		if (node != null) {
			return node;
		}

		// step 2 : try to fully-qualify

		FullyQualifiedReference rootRef;

		// A reference that cannot be parsed cannot be walked upward, so it is reported as not in
		// the tree.
		try {
			rootRef = FullyQualifiedReference.parse(reference);
		} catch (FullyQualifiedReferenceFormatException e) {
			// unable to parse reference
			return null;
		}

		//step 3: expand the deepest cached ancestor until the parent of the
		//reference has been reached and its children are loaded.
		DefaultMutableTreeNode ancestor = null;
	
		// Each pass expands the deepest cached ancestor, loading one more level. The loop ends
		// once that ancestor's toString equals the parent reference, or when the deepest ancestor
		// stays the same after an expansion, so node strings must match
		// reference strings. Example: for reference D under A > B > C with only A cached, the
		// passes expand A, B, then C. C is D's parent, so D is now cached.
		boolean ancestorRepeated = false;
		DefaultMutableTreeNode previousAncestor = null;
		while(!ancestorRepeated){
			ancestor = view.findDeepestCachedAncestorNode(rootRef);
			if (ancestor == previousAncestor) {
				break;
			}
			previousAncestor = ancestor;
			view.handleTreeExpansion(new TreePath(ancestor.getPath()));
			ancestorRepeated = rootRef.getParent().toString().equals(ancestor.toString());
		}

		// Still null when the expansion did not load the node.
		return view.findCachedNode(reference);
	}

}
