package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

import java.util.ArrayList;

import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Creates a tree panel filtered by valid parent classes, which represent the
 * allowed classes beneath which the requested class id may be loaded. Tree
 * panel displays classes filtered by the request class id. Allows the user to
 * select a parent node.
 */
public class ClassIDFilteredTreePanel extends AbstractTreeItem {
	
	private static final Logger LOGGER = Logger.getLogger(ClassIDFilteredTreePanel.class);

	/**
	 * The depth is passed to the tree as a string. The default is "-1".
	 */
	private String recursiveDepth = new String("-1");
	private ArrayList allowedClasses = new ArrayList();
	private boolean includeExtensions = true;
	private boolean filterNodes = true;

	/**
	 * Constructor.
	 */
	public ClassIDFilteredTreePanel(ChildListener c) {
		super(c);
		getTheTree().setUpdateType(1);
		getTheTree().setExpandsSelectedPaths(true);
		// Multi-selection is on from construction. populateTree sets the mode again.
		allowMultiSelection(new Boolean("true"));
	}

	/**
	 * Populate tree with nodes filtered by request class, and given specific
	 * parent classes.
	 */
	public void populateTree(){
		populateTree(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}
    
	public void populateTree(int multiSelect){
		if(LOGGER.isInfoEnabled()){
    		LOGGER.info(new StringBuffer("populateTree").toString());
    	}
		
		setupTree();	
		getTheTree().setShowNames(true);

		// This runs after setupTree, so the argument decides the final mode. The no-argument form
		// uses discontiguous selection.
		getTheTree().getSelectionModel().setSelectionMode(multiSelect);
	}

	/**
	 * Removes selected items whose class id is not among the allowed classes.
	 * The selection is valid only while an item remains selected.
	 */
	public boolean validateTreeSelection() {
		if (getTheTree().getSelectionCount() > 0){
			ArrayList objs = new ArrayList(getAllSelectionItems());
			// After a removal, i-- keeps the index on the element that shifted down. For example,
			// removing index 1 of [a, b, c] moves c to index 1, and c is then checked.
			for (int i = 0; i < objs.size(); i++) {
				if (!allowedClasses.contains(((DefaultNavNodeModel)objs.get(i)).getClassId())) {
					objs.remove(i);
					i--;
				}
			}
			// Only allowed items are reselected. If none remain, an empty list is passed and
			// nothing is selected.
			setSelections(objs);
		}

		if (getTheTree().getSelectionCount() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Sets one specific allowed class id, which is also used as the class filter.
	 *
	 * @param classId
	 *            The class id.
	 */
	public void setChildClass(Integer classId, String querySource) {
		allowedClasses.clear();
		allowedClasses.add(classId);
		getTheTree().setValidParentClassIds(allowedClasses);
		getTheTree().setClassIdFilter(classId);
	}
	
	public void setChildClass(ArrayList classIds, String querySource) {
		allowedClasses.clear();
		// A copy of the caller's list is stored, as in setChildClasses. An empty list throws on
		// get(0).
		allowedClasses = (ArrayList)classIds.clone();
		getTheTree().setValidParentClassIds(allowedClasses);
		getTheTree().setClassIdFilter((Integer)classIds.get(0));
	}

	/**
	 * Sets the request class filter of the tree, if a class id is given.
	 */	
	public void setRequestClassIdFilter(Integer classId) {
		if (classId != null){
			getTheTree().setRequestClassIdFilter(classId);
		}
	}

	/**
	 * Sets a copy of the list of allowed classes.
	 *
	 * @param parentClasses
	 */
	public void setChildClasses(ArrayList parentClasses) {
		// A copy is kept, so later changes to the caller's list do not affect the filter.
		this.allowedClasses = (ArrayList)parentClasses.clone();
		getTheTree().setValidParentClassIds(allowedClasses);
	}

	/**
	 * Sets whether the tree panel shows the extensions in the tree
	 */
	public void setShowExtensions(boolean show) {
		includeExtensions = show;
	}
	
	/**
	 * Sets whether class filter should be appied to the tree.
	 */
	public void setUseNodeFilter(boolean use) {
		filterNodes = use;
	}

	/**
	 * Sets the tree depth when creating.
	 */
	public void setRecursiveDepth(String depth) {
		this.recursiveDepth = depth;
	}

	/**
	 * Get the first of the allowed classIds.
	 */
	public Integer getChildClassId(){
		// Throws IndexOutOfBoundsException when no allowed class has been set.
		return (Integer)allowedClasses.get(0);
	}
	
	
	//////////Common methods for initializing the tree
    private void setupTree(){
		getTheTree().setValidParentClassIds(allowedClasses);
		
		if(filterNodes){
			// Only the first allowed class acts as the filter. Without node filtering this step is
			// skipped.
			getTheTree().setClassIdFilter((Integer)allowedClasses.get(0));
		}
		
		// Depth and extensions are set before the root expansion below, so that expansion uses
		// them.
		getTheTree().setRecursiveDepth(recursiveDepth);
		getTheTree().setIncludeExtensions(new Boolean(includeExtensions));

		//Method called to do the actual expansion on the root nodes.
		getTheTree().HandleTreeWillExpand(null);
    }
    
    public void setTreeForLocalApplDownload(boolean value){
    	getTheTree().setTreeForLocalApplDownload(value);
    }
    
	/**
	 * Cleans up the instance of this object
	 */
	public void cleanUp(){
		// Clears the panel's own copy of the list in place.
		if(allowedClasses != null){
			allowedClasses.clear();
			allowedClasses = null;
		}
		
		super.cleanUp();
	}
    
}
