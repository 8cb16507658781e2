package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.WizardTree;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Panel holding a wizard tree in a scroll pane; selection changes are
 * reported to the owner.
 */
public abstract class AbstractTreeItem extends JPanel implements IDisposable {

	private static final Logger LOGGER = Logger.getLogger(AbstractTreeItem.class);

	// Tree Management
	private JScrollPane theScroll = new JScrollPane();

	private WizardTree theTree = null;

	private BorderLayout borderLayout1 = new BorderLayout();

	private ChildListener owner = null;

	public AbstractTreeItem(ChildListener c) {
		super();
		owner = c;
		// The tree starts in single selection. allowMultiSelection can switch the mode later.
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		theTree = MetasysComponentFactory.instance().createWizardTree();
		theTree.setSelectionModel(selectionModel); //can't pass it to the Properties.
		theTree.setExpandsSelectedPaths(false);
		setLayout(borderLayout1);
		theScroll.getViewport().add(theTree, null);
		add(theScroll, BorderLayout.CENTER);
		theTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				theTreeValueChanged(event);
			}
		});
	}

	public String toString() {
			return new StringBuffer(50).append("AbstractTreeItem:").toString();
	}

	public void allowMultiSelection(Boolean allowMulti) {
		// The cast expects the selection model to be a DefaultTreeSelectionModel, as installed in
		// the constructor. A null argument throws when unboxed.
		DefaultTreeSelectionModel selectionModel = (DefaultTreeSelectionModel)theTree.getSelectionModel();
		if (allowMulti.booleanValue()) {
			selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		}
		else {
			selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
	}

	public boolean validateTreeSelection() {
   		return true;
	}

	abstract public void populateTree();

	/**
	 * Every selection change reaches the owner's updateValidation, whether or not validity
	 * changes.
	 */
	protected void theTreeValueChanged(TreeSelectionEvent e) {
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("theTreeValueChanged").toString());
    	}
		owner.updateValidation();
	}

	/**
	 * Set the selection to the node represented by the specified object
	 * in the underlying tree model.
	 *
	 * NOTE: If the object is not found and its reference contains a '/',
	 *  the node matching the part before the first '/' is selected first,
	 *  which fills the tree below it, and the object is then looked up again.
	 *  If no node is found, the selection is cleared.
	 *
	 * @param obj The NaveNodeModel of the node to be found.
	 */
	public void setSelection(DefaultNavNodeModel obj) {
		if (obj == null) {	// no selection
			this.getTheTree().clearSelection();
			return ;
		}
		DefaultTreeModel model = (DefaultTreeModel)this.getTheTree().getModel();
		if (model == null) {
			LOGGER.error("Cannot select an item in the tree before populating it.");
			return;
		}
	    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
	    if (rootNode == null) return ;

	    DefaultMutableTreeNode node = rootNode;
	    // The root is tested here because findNode only looks at descendants, never at the node it
	    // is given.
	    if (!obj.equals(rootNode.getUserObject())) {	// not a match, try to find child node
	    	node = findNode(rootNode, obj);
	    	if (node == null) {		// node won't be found in the root's directory
	    		int n = obj.getReference().indexOf('/');
	    		if (n != -1) {	// try to match the root of the object
			    	// For a reference such as "site/dev1", a model built from "site" is looked up.
			    	// It is selected so that its children load, then "site/dev1" is searched
			    	// again.
			    	node = findNode(rootNode, new DefaultNavNodeModel(obj.getReference().substring(0, n)));
					if (node != null) {		// root matched, populate to the full depth.
						TreePath path = new TreePath(node.getPath());		//select the root
						getTheTree().setSelectionPath(path);				//populate the tree
						node = findNode(rootNode, obj);						//try to find the object
					}
	    		}
	    	}
	    }
		// The selection is cleared when there is no match, so a stale selection never remains.
		if (node == null) {
			this.getTheTree().clearSelection();
		} else {
			TreePath path = new TreePath(node.getPath());
			getTheTree().scrollPathToVisible(path);	//scroll to make it visible first !!!
			getTheTree().setSelectionPath(path);	//then set selection
		}
	}

    /**
     * Depth-first search in child order. The first match wins, so with equal user objects the
     * earliest in pre-order is returned. Returns null when nothing matches.
     */
    private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, DefaultNavNodeModel obj) {
    	DefaultMutableTreeNode ret = null;
    	int cnt = parent.getChildCount();
    	DefaultMutableTreeNode curr;
    	for (int n = 0; n < cnt; n++) {
    		curr = (DefaultMutableTreeNode)parent.getChildAt(n);
    		if (obj.equals(curr.getUserObject())) {		// matched an object at the current level
    			ret = curr;
    			break;
    		} else {									// not a match at current level
    			DefaultMutableTreeNode next = findNode(curr, obj);
    			if (next != null) {
    				ret = next;
    				break;
    			}
    		}
    	}
    	return ret;
    }

	public String getSelectedItem(){
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("getSelectedItem").toString());
    	}
		// Returns an empty string, not null, when nothing is selected.
		String retVal = "";
		DefaultNavNodeModel selItem = getSelectionItem();

		if (selItem != null) {
			retVal = selItem.getReference();
		}

		return retVal;
	}

	public void selectRootItem() {
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("getSelectedItem").toString());
    	}
		// Row 0 is the top displayed row. An empty tree leaves the selection as it is.
		if (getTheTree().getRowCount() >0){
			getTheTree().setSelectionRow(0);
		}
	}

	/**
	 * Get the parent model of the argument node
	 *
	 * @param obj The NaveNodeModel of the node to be found.
	 */
	public DefaultNavNodeModel getParentOfItem(DefaultNavNodeModel obj) {

		if (obj == null) {	// no selection
			return null;
		}
		DefaultTreeModel model = (DefaultTreeModel)this.getTheTree().getModel();
		if (model == null) {
			LOGGER.error("Cannot get a parent item from tree before populating it.");
			return null;
		}
	    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
	    if (rootNode == null) return null;

	    DefaultMutableTreeNode node = rootNode;
        if (!obj.equals(rootNode.getUserObject())) {	// not a match, try to find child node
	    	node = findNode(rootNode, obj);
	    }
        if (node == null) return null;

        // The root has no parent, so asking for the root itself yields null.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        if (parent == null) return null;

        return (DefaultNavNodeModel)parent.getUserObject();
	}

	/**
	 * Returns the selected item, or null if nothing is selected
	 */
	public DefaultNavNodeModel getSelectionItem() {
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("getSelectedNode").toString());
    	}
		DefaultNavNodeModel ret = null;
		// A selection count of zero means there is no path to read, so null is returned before
		// getSelectionPath is used.
		if (getTheTree().getSelectionCount() <= 0) return ret;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getTheTree().getSelectionPath().getLastPathComponent();

		if(node == null) {
			LOGGER.error("NULL tree item selected.");
		} else {
			ret = getTheTree().getUserObject(node);
		}
		return ret;
	}

	/**
	 * Returns an ArrayList of all selected items, or null if nothing is selected
	 */
	public Collection<DefaultNavNodeModel> getAllSelectionItems() {
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("getSelectedNode").toString());
    	}
		int cnt = getTheTree().getSelectionCount();
		// Returns null rather than an empty list when nothing is selected, so callers must check
		// for null.
		if (cnt <= 0) return null;
		ArrayList<DefaultNavNodeModel> results = new ArrayList<DefaultNavNodeModel>();
		TreePath[] paths = getTheTree().getSelectionPaths();
		// The loop bound comes from getSelectionCount and is expected to equal the length of the
		// selection paths array.
		for (int n = 0; n < cnt; n++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[n].getLastPathComponent();
			if(node == null) {
				LOGGER.error("NULL tree item selected.");
			} else {
				results.add(getTheTree().getUserObject(node));
			}
		}

		return results;
	}

	/**
	 * Set selection of the specified objects in the underlying tree model.
	 *
	 * @param objs	ArrayList containing the NaveNodeModels to be selected.
	 */
	public void setSelections(ArrayList objs) {
		if (objs == null) {	// no selection
			this.getTheTree().clearSelection();
			return ;
		}
		DefaultTreeModel model = (DefaultTreeModel)this.getTheTree().getModel();
		if (model == null) {
			LOGGER.error("Cannot select an item in the tree before populating it.");
			return;
		}
	    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
	    if (rootNode == null) return ;

	    DefaultMutableTreeNode node = rootNode;
	    TreePath[] paths = new TreePath[objs.size()];

	    for (int i = 0; i < objs.size(); i++) {
			DefaultNavNodeModel obj = (DefaultNavNodeModel)objs.get(i);
			node = rootNode;
		    if (!obj.equals(rootNode.getUserObject())) {	// not a match at root level
		    	node = findNode(rootNode, obj);				// try to find the rest of the object
		    }
			// A single unmatched object clears the whole selection, and none of the others get
			// selected.
			if (node == null) {
				this.getTheTree().clearSelection();
				return;
			}
			paths[i] = new TreePath(node.getPath());
	    }
	    // An empty list skips scrolling and passes an empty array to setSelectionPaths.
	    if (paths.length > 0) {
	    	// Only the last path is scrolled into view.
	    	getTheTree().scrollPathToVisible(paths[paths.length - 1]);	//scroll to make it visible first !!!
	    }
	    getTheTree().setSelectionPaths(paths);	//then set selection
	}



	public void setIncludeExtensions(Boolean include){
		theTree.setIncludeExtensions(include);
	}

	public Boolean getIncludeExtensions(){
		return (theTree.getIncludeExtensions());
	}

	public void setRoot(DefaultNavNodeModel root){
		theTree.setRoot(root);
	}

	public DefaultNavNodeModel getRoot(){
		return (theTree.getRoot());
	}

	public String getRootRef(){
		return theTree.getRootRef();
	}

	public WizardTree getTheTree(){
		return theTree;
	}

	/**
	 * @see com.rennovio.framework.ui.IDisposable#cleanUp()
	 */
	public void cleanUp() {
		// After cleanUp the tree and scroll pane are null, so no method that uses the tree may be
		// called again.
		owner = null;
		
		if (theScroll != null) {
			theScroll.removeAll();
			theScroll = null; 	
		}
		
		if (theTree != null) {
			theTree.cleanUp();
			theTree = null; 	
		}

		this.removeAll();
	}


}
