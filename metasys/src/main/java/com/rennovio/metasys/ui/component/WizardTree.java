package com.rennovio.metasys.ui.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.metasys.ui.component.tree.WizardTreeNodeRenderer;

/**
 * The tree of the site the wizards choose items in. Its nodes hold DefaultNavNodeModels; the
 * children of a node are read when it is first expanded, optionally only of one class, and nodes
 * that may not be parents of the new item can be refused as a selection.
 */
public class WizardTree extends JTree implements DirectableComponent
{
    private static final Logger logger = Logger.getLogger(WizardTree.class);

    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private DefaultNavNodeModel root;
    private Boolean includeExtensions = Boolean.FALSE;
    private String recursiveDepth = "1";
    private Integer classIdFilter;
    private Integer requestClassIdFilter;
    private String classVersionFilter;
    private TreePath nodeToExpand;
    private ArrayList<Integer> validParentClassIds;
    private boolean treeForLocalApplDownload;
    private boolean showNames;
    private int updateType;
    private NavNodeSource source;
    private boolean expandSites;
    private final WizardTreeNodeRenderer renderer = new WizardTreeNodeRenderer();

    public WizardTree()
    {
        // no model until populated (no rows): the wizard pages populate a tree that has none
        super((javax.swing.tree.TreeModel) null);
        setRootVisible(true);
        setShowsRootHandles(true);
        // rows show the item's name (with its label once setShowNames is on), not its reference
        setCellRenderer(renderer);
        renderer.setShowNames(showNames);
        addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillExpand(TreeExpansionEvent e)
            {
                HandleTreeWillExpand(e.getPath());
            }

            public void treeWillCollapse(TreeExpansionEvent e)
            {
            }
        });
    }

    public void setNavNodeSource(NavNodeSource source) { this.source = source; }

    /** Whether the sites under the root open when the tree is first filled. */
    public void setExpandSites(boolean expandSites) { this.expandSites = expandSites; }
    public boolean isExpandSites() { return expandSites; }

    /**
     * Fills the tree with the items under which an item of the class may be created. When the
     * server can't say (no such request in this client's server), the tree shows the whole
     * navigation tree and every container counts as a parent.
     *
     * @param parent the node to fill under, or null for the root
     */
    public void populateTreeUsingGetPotentialParents(Object parent, Integer classId, String classVersion)
    {
        com.rennovio.metasys.ui.component.GetPotentialParentsDirectable d =
                MetasysComponentFactory.instance().createGetPotentialParentsDirectable();
        d.setReference(getUserObject(parent) == null ? getRootRef() : getUserObject(parent).getReference());
        d.setClassId(classId);
        d.setClassVersion(classVersion);
        d.execute();
        if (d.getReturnedTopNode() != null && "".equals(d.getErrorString()))
        {
            if (getUserObject(parent) == null)
            {
                root = d.getReturnedTopNode();
            }
        }
        else
        {
            logger.info(d.getErrorString() + ": the whole navigation tree is offered");
        }
        HandleTreeWillExpand(getUserObject(parent) == null ? null : new TreePath(((DefaultMutableTreeNode) parent).getPath()));
        if (expandSites && getModel().getRoot() instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode r = (DefaultMutableTreeNode) getModel().getRoot();
            for (int i = 0; i < r.getChildCount(); i++)
            {
                expandPath(new TreePath(((DefaultMutableTreeNode) r.getChildAt(i)).getPath()));
            }
        }
    }

    private NavNodeSource source()
    {
        return source != null ? source : NavTreeView.getDefaultNavNodeSource();
    }

    /**
     * Reads the children of the path's node (or the root's when the path is null) if not read yet.
     */
    public void HandleTreeWillExpand(TreePath path)
    {
        if (!(getModel() instanceof DefaultTreeModel))
        {
            setModel(new DefaultTreeModel(null, true));
        }
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode node;
        if (path == null)
        {
            if (root == null)
            {
                root = new DefaultNavNodeModel("");
                // the site's top, named as the navigation tree names it
                root.setLabel(LangStringResources.getString("navtree.allitems"));
                root.setIsParent(true);
            }
            node = new DefaultMutableTreeNode(root, true);
            model.setRoot(node);
        }
        else
        {
            node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getChildCount() > 0)
            {
                return;
            }
        }
        nodeToExpand = path;
        DefaultNavNodeModel parent = getUserObject(node);
        if (parent == null || source() == null)
        {
            return;
        }
        try
        {
            for (NavNode child : source().getChildren(parent))
            {
                // a container (site, device, folder, integration) stays: the filtered class may be below it
                boolean container = child.isParent() || (child.getType() != null && !"object".equals(child.getType()));
                if (classIdFilter != null && child.getClassId() != null && !container && !classIdFilter.equals(child.getClassId()))
                {
                    continue;
                }
                if (!Boolean.TRUE.equals(includeExtensions) && com.rennovio.metasys.ui.wizard.WizardUtil.isExtension(child.getClassId()))
                {
                    continue;
                }
                model.insertNodeInto(new DefaultMutableTreeNode(child instanceof DefaultNavNodeModel ? child : new DefaultNavNodeModel(child), container), node,
                        node.getChildCount());
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to read the children of " + parent.getReference(), e);
        }
        model.nodeStructureChanged(node);
        if (path == null)
        {
            // the top level shows at once, and with expandSites each site's devices too
            expandPath(new TreePath(node.getPath()));
            for (int i = 0; expandSites && i < node.getChildCount(); i++)
            {
                expandPath(new TreePath(((DefaultMutableTreeNode) node.getChildAt(i)).getPath()));
            }
        }
    }

    /** @return the navigation node a tree node holds, or null */
    public DefaultNavNodeModel getUserObject(Object treeNode)
    {
        if (treeNode instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) treeNode).getUserObject() instanceof DefaultNavNodeModel)
        {
            return (DefaultNavNodeModel) ((DefaultMutableTreeNode) treeNode).getUserObject();
        }
        return null;
    }

    /** @return true when a node is selected and each selected node may be a parent */
    public boolean validateTreeSelection()
    {
        TreePath[] paths = getSelectionPaths();
        if (paths == null || paths.length == 0)
        {
            return false;
        }
        for (TreePath p : paths)
        {
            DefaultNavNodeModel n = getUserObject(p.getLastPathComponent());
            if (n == null || !n.getValidParent())
            {
                return false;
            }
            if (validParentClassIds != null && !validParentClassIds.isEmpty() && n.getClassId() != null
                    && !validParentClassIds.contains(n.getClassId()))
            {
                return false;
            }
        }
        return true;
    }

    /** Selects, under the path's node, the child with the reference (after reading the children again). */
    public void setSelectedItemForPath(TreePath path, String reference)
    {
        HandleTreeWillExpand(path);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            DefaultNavNodeModel n = getUserObject(node.getChildAt(i));
            if (n != null && reference != null && reference.equals(n.getReference()))
            {
                TreePath p = path.pathByAddingChild(node.getChildAt(i));
                setSelectionPath(p);
                scrollPathToVisible(p);
                return;
            }
        }
    }

    public void setRoot(DefaultNavNodeModel root)
    {
        this.root = root;
        HandleTreeWillExpand(null);
    }

    public DefaultNavNodeModel getRoot() { return root; }
    public String getRootRef() { return root == null ? "" : root.getReference(); }
    public void setIncludeExtensions(Boolean b) { includeExtensions = b; }
    public Boolean getIncludeExtensions() { return includeExtensions; }
    public void setRecursiveDepth(String d) { recursiveDepth = d; }
    public String getRecursiveDepth() { return recursiveDepth; }
    public void setClassIdFilter(Integer c) { classIdFilter = c; }
    public Integer getClassIdFilter() { return classIdFilter; }
    public void setRequestClassIdFilter(Integer c) { requestClassIdFilter = c; }
    public Integer getRequestClassIdFilter() { return requestClassIdFilter; }
    public void setClassVersionFilter(String v) { classVersionFilter = v; }
    public String getClassVersionFilter() { return classVersionFilter; }
    public TreePath getNodeToExpand() { return nodeToExpand; }
    public void setValidParentClassIds(Collection ids)
    {
        validParentClassIds = new ArrayList<Integer>();
        if (ids != null)
        {
            for (Object o : ids)
            {
                validParentClassIds.add((Integer) o);
            }
        }
        renderer.setValidParents(validParentClassIds);
    }
    public void setTreeForLocalApplDownload(boolean b) { treeForLocalApplDownload = b; }
    public boolean isTreeForLocalApplDownloadOnly() { return treeForLocalApplDownload; }
    // the rows shown so far are measured again, with or without their labels
    public void setShowNames(boolean b) { showNames = b; renderer.setShowNames(b); firePropertyChange(CELL_RENDERER_PROPERTY, null, renderer); }
    public boolean isShowNames() { return showNames; }
    public void setUpdateType(int t) { updateType = t; }
    public int getUpdateType() { return updateType; }

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }

    public void removeComponentChangedListeners()
    {
        helper.cleanUp();
    }

    public void cleanUp()
    {
        removeComponentChangedListeners();
        // the pages listening to the selection are being cleaned up too: emptying the tree tells them nothing
        for (javax.swing.event.TreeSelectionListener l : getTreeSelectionListeners())
        {
            removeTreeSelectionListener(l);
        }
        setModel(null);
    }
}
