package lt.selmera.swing.tree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * This class provides a tree node for a static tree.  Subclasses
 * must overwrite the abstract method
 * {@link #loadSubtree()} which is used to fill the tree under this node.
 * This method is called once, when the children of this node are
 * first accessed.
 */
public abstract class StaticTreeNode
  implements TreeNode
{
  /**
   * This field stores the parent of this node.
   */
  private TreeNode parent;

  /**
   * This field stores the sub-nodes of this tree.
   */
  private Vector nodes;

  /**
   * Creates the nodes which form the tree under this node.
   * @return a {@link Vector} which stores the nodes.
   */
  protected abstract Vector loadSubtree();

  /**
   * Returns a vector of the nodes contained in this node. This method
   * isn't declared by the interface, and therefore may not be used by
   * users of this interface. Use this method only if you know that the
   * particular node instance implements this class.
   */
  public Vector nodes()
  {
    // Does not trigger loading, so this is null until some child accessor has run.
    return nodes;
  }

  /**
   * Checks whether the nodes already have been loaded.
   */
  private void validateSubtree()
  {
    // Loads at most once while the result is non-null. If loadSubtree returns null, it is called
    // again on every access and the accessors then throw NullPointerException, as they do when
    // children are not allowed.
    if(getAllowsChildren()&&(nodes==null))
    {
      nodes=loadSubtree();
    }
  }

  /**
   * Returns the child at a particular position under this
   * tree <b>if</b> this tree is allowed to have children. If not,
   * then a {@link NullPointerException} will be throw.
   */
  public TreeNode getChildAt(int childIndex)
  {
    validateSubtree();
    // An index outside the loaded children makes Vector.elementAt throw
    // ArrayIndexOutOfBoundsException.
    return (TreeNode)(nodes.elementAt(childIndex));
  }

  /**
   * Returns the number of childs.
   */
  public int getChildCount()
  {
    validateSubtree();
    return nodes.size();
  }

  /**
   * Returns the index of a particular child. This call is only allowed
   * if a child is passed over which has been created by this tree <b>and</b>
   * this tree allows childs. If one of those preconditions is violated,
   * then a {@link NullPointerException} may occur.
   */
  public int getIndex(TreeNode node)
  {
    // Does not load the subtree itself; another child accessor must have run first.
    return nodes.indexOf(node);
  }

  /**
   * Returns an enumaration of the childs of this tree.
   */
  public Enumeration children()
  {
    validateSubtree();
    return nodes.elements();
  }

  /**
   * Tests whether this tree allows childs or not.
   */
  public boolean getAllowsChildren()
  {
    return true;
  }

  /**
   * Tests whether this tree is a leaf or not.
   */
  public boolean isLeaf()
  {
    validateSubtree();
    // Asking whether a node is a leaf loads its subtree, and a node whose subtree is empty counts
    // as a leaf.
    if(nodes.size()==0) return true;
    else return false;
  }

  /**
   * Returns the parent of this tree.
   */
  public TreeNode getParent()
  {
    return parent;
  }

  /**
   * Creates a new static tree node.
   * @param parent the parent of this node.
   */
  public StaticTreeNode(TreeNode parent)
  {
    // The parent is stored as given; a null parent makes this node a root.
    this.parent=parent;
  }
}
