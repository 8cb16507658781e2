package com.rennovio.metasys.ui.component.engineering;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ui.component.event.GetEngNavViewEvent;

/**
 * The engineering view of an integration: its field bus as the integration sees it online, read a
 * level at a time as nodes expand (the director runs EngNavTreeViewExpandNodeCmd for each).
 */
public class EngineeringTreeView extends BasicView
{
    private static final long serialVersionUID = 1L;

    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel model = new DefaultTreeModel(root, true);
    private final JTree tree = new JTree(model);
    private final JLabel status = new JLabel(" ");
    private TreePath expandingTreePath;
    private boolean loaded;

    public EngineeringTreeView(ViewDefinition definition)
    {
        super(definition);
        setTitle(definition.getTitle());
        tree.setShowsRootHandles(true);
        tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillExpand(TreeExpansionEvent e)
            {
                expand(e.getPath());
            }

            public void treeWillCollapse(TreeExpansionEvent e)
            {
            }
        });
        setLayout(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    /** @return the integration */
    public String getDeviceReference()
    {
        return getReference();
    }

    /** @return the node whose level is being read, or null while the top level is */
    public TreePath getExpandingTreePath()
    {
        return expandingTreePath;
    }

    public JTree getTree()
    {
        return tree;
    }

    /** Reads the top level the first time the view shows. */
    public void prepareForShow()
    {
        if (!loaded)
        {
            expand(null);
        }
    }

    /** Asks for the level below a node (null: the top level) unless it was read. */
    void expand(TreePath path)
    {
        DefaultMutableTreeNode node = path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node != null && (node.getChildCount() > 0 || node == root))
        {
            return;
        }
        expandingTreePath = path;
        status.setText(LangStringResources.getString("engineering.reading"));
        fireComponentChangedEvent(new GetEngNavViewEvent(this));
    }

    /** Shows the level read: the top level, or the children of the node being expanded. */
    public void updateTree(EngineeringNavNode node)
    {
        status.setText(" ");
        if (node == null)
        {
            return;
        }
        DefaultMutableTreeNode parent = expandingTreePath == null ? root : (DefaultMutableTreeNode) expandingTreePath.getLastPathComponent();
        if (parent == root)
        {
            root.setUserObject(node);
            loaded = true;
        }
        parent.removeAllChildren();
        for (EngineeringNavNode child : node.getChildren())
        {
            // a part of a device (engParam2 set) has nothing below it
            parent.add(new DefaultMutableTreeNode(child, child.getEngParam2() == 0));
        }
        model.nodeStructureChanged(parent);
        if (parent == root)
        {
            tree.expandPath(new TreePath(root));
        }
    }

    /** Shows the server's error. */
    public void updateTree(Integer code, String content)
    {
        status.setText(LangStringResources.getString("engineering.error") + " " + code + ": " + content);
    }
}
