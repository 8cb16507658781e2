package lt.selmera.swing.tree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Tree node implementation that uses lazy initialization of its children.
 * 
 * Subclasses are responsible for resolving subnode objects and implementing
 * <b>loadSubtree</b> method.
 * 
 */
public abstract class StaticTreeNode implements TreeNode {
	private TreeNode parent;
	/**
	 * Null until first requested through a TreeNode method; then holds whatever loadSubtree
	 * returned.
	 */
	private Vector nodes;

	/**
	 * This method is called when reference to children nodes is needed for
	 * the first time of the life of this object.
	 * 
	 * @return vector of the children nodes ({@link TreeNode} objects).
	 */
	protected abstract Vector loadSubtree();

    /**
     * Returns null while the children are not loaded yet; it does not trigger loading.
     */
    public Vector nodes() {
        return nodes;
    }

	/**
	 * Loads at most once, since later calls see nodes set; a node disallowing children never
	 * loads.
	 */
	private void validateSubtree() {
		if ((getAllowsChildren()) && (nodes == null))
			nodes = loadSubtree();
	}

	// /////////////////////////////////////////////
	// /////////// TreeNode interface impl ////////
	// /////////////////////////////////////////////

	public TreeNode getChildAt(int i) {
		validateSubtree();
		return ((TreeNode) nodes.elementAt(i));
	}

	public int getChildCount() {
		validateSubtree();
		return nodes.size();
	}

	public int getIndex(TreeNode treenode) {
		validateSubtree();
        return nodes.indexOf(treenode);
	}

	public Enumeration children() {
		validateSubtree();
		return nodes.elements();
	}

	public boolean isLeaf() {
		// Asking forces loading; an empty loaded subtree makes a leaf.
		validateSubtree();
		if (nodes.size() == 0)
			return true;
		else
			return false;
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Creates a node with the given parent node; the parent may be null for a
	 * root node.
	 */
	public StaticTreeNode(TreeNode treenode) {
		parent = treenode;
	}
}
