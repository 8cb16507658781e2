/*
 * Presents items as a JTree that is filled on demand: a node's children are read from the
 * NavNodeSource just before it first expands, and once for the root when the view is built. The
 * loaded list and each node's childrenLoaded flag together stop a node from being read twice,
 * while a failed read takes the node off the list so that a later expansion tries again. Selection
 * changes send a SetSelectionEvent, a double click on a single selected node sends an
 * OpenViewerEvent, and a drag exports the selected nodes under NAV_NODES_FLAVOR. reloadChildren
 * and both updateView forms redraw or replace part of the tree, and the find methods search only
 * nodes already loaded, never the source.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.framework.ui.component.tree.NavView;

/**
 * A navigation tree: one navigation view of the site. Children are asked from the node source when a
 * node is first expanded; a selection is announced to the director, a double click opens the node's viewer.
 */
public class NavTreeView extends BasicView implements NavView
{
    private static final Logger logger = Logger.getLogger(NavTreeView.class);

    private final JTree tree;
    private final DefaultTreeModel model;
    private NavNodeSource source;
    /**
     * Nodes whose children have been asked for; contains and remove compare with equals.
     */
    private final List<NavNode> loaded = new ArrayList<NavNode>();
    /**
     * Shared by every instance; the constructor uses the source passed to it, not this one.
     */
    private static NavNodeSource defaultNavNodeSource;

    /** @return the source the main window's trees use (set by the director) */
    public static NavNodeSource getDefaultNavNodeSource()
    {
        return defaultNavNodeSource;
    }

    public static void setDefaultNavNodeSource(NavNodeSource source)
    {
        defaultNavNodeSource = source;
    }

    public NavTreeView(ViewDefinition viewDefinition, NavNode root, NavNodeSource source)
    {
        super(viewDefinition);
        this.source = source;
        // With asksAllowsChildren true, a node is a leaf only if it disallows children, so a node
        // whose children are not yet read can still show an expand handle.
        model = new DefaultTreeModel(root, true);
        tree = new JTree(model)
        {
            private static final long serialVersionUID = 1L;

            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                return value instanceof NavNode ? ((NavNode) value).getLabel()
                        : super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
            }
        };
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        // Several separate nodes can be selected, which is why getSelectedNodes and the drag work
        // on arrays.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillExpand(TreeExpansionEvent e)
            {
                // Runs before the expansion happens, so children inserted here show in that same
                // expansion.
                handleTreeExpansion(e.getPath());
            }

            public void treeWillCollapse(TreeExpansionEvent e)
            {
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                fireComponentChangedEvent(new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(NavTreeView.this)));
            }
        });
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // With more than one node selected, a double click opens nothing.
                if (e.getClickCount() == 2 && getSelectedNode() != null && getSelectedNodes().length == 1)
                {
                    fireComponentChangedEvent(new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(getSelectedNode())));
                }
            }
        });
        // the selected nodes are dragged onto the views that take items (their drop targets ask for NavNode[])
        if (!java.awt.GraphicsEnvironment.isHeadless())
        {
            // setDragEnabled throws HeadlessException without a display, hence the check above.
            tree.setDragEnabled(true);
        }
        tree.setTransferHandler(new NavNodeTransferHandler());
        add(new JScrollPane(tree), BorderLayout.CENTER);
        if (root != null)
        {
            // Reads the root's children at once, so the visible root shows its first level.
            handleTreeExpansion(new TreePath(root));
        }
    }

    /** The flavor of dragged navigation nodes (any name: flavors compare by type). */
    public static final java.awt.datatransfer.DataFlavor NAV_NODES_FLAVOR = new java.awt.datatransfer.DataFlavor(NavNode[].class, "NavTreePath");

    /** Drags the selected nodes as NavNode[]. */
    private class NavNodeTransferHandler extends javax.swing.TransferHandler
    {
        private static final long serialVersionUID = 1L;

        public int getSourceActions(javax.swing.JComponent c)
        {
            // Copy, move and link are all offered to drop targets.
            return COPY_OR_MOVE | LINK;
        }

        protected java.awt.datatransfer.Transferable createTransferable(javax.swing.JComponent c)
        {
            // The selection is taken when the drag starts; getTransferData returns this same
            // array.
            final NavNode[] nodes = getSelectedNodes();
            if (nodes.length == 0)
            {
                // Returning null means no drag starts when nothing is selected.
                return null;
            }
            return new java.awt.datatransfer.Transferable()
            {
                public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors()
                {
                    return new java.awt.datatransfer.DataFlavor[] { NAV_NODES_FLAVOR };
                }

                public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor)
                {
                    return NAV_NODES_FLAVOR.equals(flavor);
                }

                public Object getTransferData(java.awt.datatransfer.DataFlavor flavor)
                        throws java.awt.datatransfer.UnsupportedFlavorException
                {
                    if (!isDataFlavorSupported(flavor))
                    {
                        throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                    }
                    return nodes;
                }
            };
        }
    }

    public void setNavNodeSource(NavNodeSource source)
    {
        // Applies to later expansions only; while the source is null, expansion reads nothing.
        this.source = source;
    }

    /**
     * Loads the children of the path's last node the first time it is expanded.
     */
    public void handleTreeExpansion(TreePath path)
    {
        Object last = path.getLastPathComponent();
        // Ends that are not NavNodes, or a missing source, leave the tree as it is.
        if (!(last instanceof NavNode) || source == null)
        {
            return;
        }
        NavNode node = (NavNode) last;
        // Either mark is enough to skip: a node whose childrenLoaded is already true is never
        // read.
        if (loaded.contains(node) || node.isChildrenLoaded())
        {
            return;
        }
        // Marked before the read; the catch below takes the mark back.
        loaded.add(node);
        try
        {
            NavNode[] children = source.getChildren(node);
            // Set only after the source returns without throwing.
            node.setChildrenLoaded(true);
            for (NavNode child : children)
            {
                // Each child goes after the existing ones, keeping the source's order and firing
                // one insertion event per child.
                model.insertNodeInto(child, node, node.getChildCount());
            }
            if (children.length == 0)
            {
                // No insertion events fire for an empty result, so the tree is told directly that
                // the node changed.
                model.nodeStructureChanged(node);
            }
        }
        catch (Exception e)
        {
            // The error is logged, not rethrown: the expansion goes ahead with no children, and a
            // later one retries.
            loaded.remove(node);
            logger.error("Unable to read the children of " + node.getReference(), e);
        }
    }

    /** Reads a node's children again (after items were added or removed under it) and shows them. */
    public void reloadChildren(NavNode node)
    {
        // the node and its descendants: the new children equal the old ones and are read on their first expansion
        for (Enumeration<?> e = node.depthFirstEnumeration(); e.hasMoreElements();)
        {
            // depthFirstEnumeration includes the node itself, so the node is read again as well.
            loaded.remove(e.nextElement());
        }
        node.removeAllChildren();
        // Clearing both the flag and the list entry is what lets handleTreeExpansion read this
        // node again.
        node.setChildrenLoaded(false);
        // The tree sees the emptied node before the new children are inserted one by one.
        model.nodeStructureChanged(node);
        TreePath path = new TreePath(model.getPathToRoot(node));
        handleTreeExpansion(path);
        tree.expandPath(path);
    }

    public JTree getTree() { return tree; }
    public DefaultTreeModel getModel() { return model; }

    public NavNode getSelectedNode()
    {
        // getSelectionPath gives the first selected path, so with several selected this is only
        // one of them.
        TreePath p = tree.getSelectionPath();
        return p != null && p.getLastPathComponent() instanceof NavNode ? (NavNode) p.getLastPathComponent() : null;
    }

    public NavNode[] getSelectedNodes()
    {
        TreePath[] paths = tree.getSelectionPaths();
        List<NavNode> nodes = new ArrayList<NavNode>();
        if (paths != null)
        {
            for (TreePath p : paths)
            {
                if (p.getLastPathComponent() instanceof NavNode)
                {
                    nodes.add((NavNode) p.getLastPathComponent());
                }
            }
        }
        return nodes.toArray(new NavNode[nodes.size()]);
    }

    public Object getSelectedData(String key)
    {
        NavNode n = getSelectedNode();
        if (n == null)
        {
            return null;
        }
        // For example, "reference" and "SELECTED_OBJ_REF" both give the node's reference,
        // "SELECTED_NAME" gives its name, and any other key gives the node itself; the result is
        // null only when nothing is selected.
        if ("SELECTED_OBJ_REF".equals(key) || "reference".equals(key))
        {
            return n.getReference();
        }
        if ("SELECTED_NAME".equals(key))
        {
            return n.getName();
        }
        if ("SELECTED_CLASSID".equals(key))
        {
            return n.getClassId();
        }
        return n;
    }

    /** @return the loaded node with this reference, or null */
    public NavNode findCachedNode(String reference)
    {
        if (reference == null || model.getRoot() == null)
        {
            return null;
        }
        // The search is breadth first, so the shallowest match is returned; parts of the tree that
        // were never expanded are not searched.
        Enumeration<?> e = ((NavNode) model.getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            if (o instanceof NavNode && reference.equals(((NavNode) o).getReference()))
            {
                return (NavNode) o;
            }
        }
        return null;
    }

    /** @return the loaded node whose reference is the longest start of this reference */
    public NavNode findDeepestCachedAncestorNode(String reference)
    {
        NavNode best = null;
        Enumeration<?> e = ((NavNode) model.getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            if (o instanceof NavNode)
            {
                String r = ((NavNode) o).getReference();
                // Example: for "A.B.C" with loaded nodes "A" and "A.B", "A.B" wins because it is
                // longer; of equal lengths, the first found stays.
                if (r != null && reference.startsWith(r) && (best == null || r.length() > best.getReference().length()))
                {
                    best = (NavNode) o;
                }
            }
        }
        return best;
    }

    /** @return the loaded node whose reference is the longest start of this reference */
    public NavNode findDeepestCachedAncestorNode(com.rennovio.domain.reference.FullyQualifiedReference reference)
    {
        return findDeepestCachedAncestorNode(reference.toString());
    }

    public void expandPath(TreePath path) { tree.expandPath(path); }
    public void scrollPathToVisible(TreePath path) { tree.scrollPathToVisible(path); }
    public void setSelectionPath(TreePath path) { tree.setSelectionPath(path); }

    /** Shows a changed node again. */
    public void updateView(NavNode node)
    {
        model.nodeChanged(node);
    }

    /** Puts the children of a node read again (topNode) under the tree's node in place of its old ones, and shows them. */
    public void updateView(DefaultMutableTreeNode parentNode, DefaultNavNodeModel topNode)
    {
        // the old descendants leave the loaded list: the new children equal them and are read on their first expansion
        for (Enumeration<?> e = parentNode.depthFirstEnumeration(); e.hasMoreElements();)
        {
            Object o = e.nextElement();
            // The parent keeps its own mark; only its old descendants lose theirs.
            if (o != parentNode)
            {
                loaded.remove(o);
            }
        }
        parentNode.removeAllChildren();
        while (topNode.getChildCount() > 0)
        {
            // add removes the child from topNode, so index 0 always holds the next one, and the
            // loop ends when topNode is empty.
            parentNode.add((MutableTreeNode) topNode.getChildAt(0));
        }
        // Marks the parent as read so that expanding it won't ask the source again; a parent that
        // is not a NavNode gets no mark.
        if (parentNode instanceof NavNode)
        {
            ((NavNode) parentNode).setChildrenLoaded(true);
        }
        // One structure event covers all the moved children.
        model.nodeStructureChanged(parentNode);
    }

    public void unselect()
    {
        // Clearing the selection fires the selection listener, so a SetSelectionEvent follows if
        // something was selected.
        tree.clearSelection();
    }
}
