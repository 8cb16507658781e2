/*
 * Edits the Spaces navigation tree and writes the edits back through the item web services. load
 * rebuilds the tree model from the server's view and clears the pending lists. Add, rename and
 * delete change only the local tree, recording removed server spaces in deleted. save walks the
 * tree to write names and create spaces, then deletes; created and deleted keep its progress, so a
 * save retried after a failure does not repeat creations or deletions.
 */
package com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.navigationtreeeditor.BaseTreePanel;

/**
 * The spaces tree editor (Facility > Spaces tree editor): the site's Spaces navigation tree; in edit
 * mode spaces are added below the selected one, renamed and deleted, and Save writes that to the
 * server (new spaces created, names written, deleted spaces removed); what the server refuses is
 * told and the editor stays in edit mode.
 */
public class SpacesTreeView extends BaseTreePanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(SpacesTreeView.class);

    /** Attribute of an item's name. */
    static final int NAME_ATTRIBUTE = 2390;

    /**
     * Spaces taken out of the tree that exist on the server and wait for Save to delete them;
     * added spaces never created are not kept, as there is nothing to delete.
     */
    private final List<SpacesTreeNode> deleted = new ArrayList<SpacesTreeNode>();
    /** New spaces that a save has already created on the server. */
    private final List<SpacesTreeNode> created = new ArrayList<SpacesTreeNode>();
    private final JButton addButton = new JButton(LangStringResources.getString("spacestreeeditor.add"));
    private final JButton renameButton = new JButton(LangStringResources.getString("spacestreeeditor.rename"));
    private final JButton deleteButton = new JButton(LangStringResources.getString("spacestreeeditor.delete"));
    private boolean initialized;

    public SpacesTreeView(ViewDefinition definition)
    {
        super(definition);
        setTitle(LangStringResources.getString("spacestreeeditor.title"));
        addButton.setName("add");
        renameButton.setName("rename");
        deleteButton.setName("delete");
        JPanel edits = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        edits.add(addButton);
        edits.add(renameButton);
        edits.add(deleteButton);
        buttonPanel.add(edits);
        addButton.addActionListener(e -> addSpace());
        renameButton.addActionListener(e -> renameSpace());
        deleteButton.addActionListener(e -> deleteSpace());
        tree.setCellRenderer(new SpacesTreeCellRenderer(this));
        setViewEditable(true);
        // This goes through the override below, so the add, rename and delete buttons start
        // hidden; BaseTreePanel's Edit, Save and Cancel listeners reach the override too.
        setEditMode(false);
    }

    /** Reads the spaces tree (once; Cancel and Save read it again). */
    public void initialize()
    {
        if (!initialized)
        {
            initialized = true;
            load();
        }
    }

    public void prepareForShow()
    {
        initialize();
    }

    public void refresh()
    {
        load();
    }

    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        addButton.setVisible(editMode);
        renameButton.setVisible(editMode);
        deleteButton.setVisible(editMode);
    }

    protected void load()
    {
        // A tree read afresh holds no pending work, so both lists are emptied before the read.
        deleted.clear();
        created.clear();
        try
        {
            Node root = ItemMonitoringAndCommandingWS.getNavView("", "Spaces", ViewConstants.VIEW_SPACE_NAVIGATION_TREE, 99, false, -1, "1.0");
            SpacesTreeNode top = root == null ? null : node(root);
            treeModel.setRoot(top);
            // getRowCount is read on each pass, and expanding row i inserts its children as the
            // rows after it, so they are expanded in turn and the whole tree ends up open.
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                tree.expandRow(i);
            }
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the spaces tree", e);
            // With no root, addSpace finds no parent and asks nothing.
            treeModel.setRoot(null);
        }
    }

    private static SpacesTreeNode node(Node n)
    {
        // The item name is preferred and the label is used when it is missing; children are built
        // recursively in the server's order.
        SpacesTreeNode t = new SpacesTreeNode(n.getReference(), n.getItemName() != null ? n.getItemName() : n.getLabel(), n.getClassId());
        if (n.getNode() != null)
        {
            for (Node c : n.getNode())
            {
                t.add(node(c));
            }
        }
        return t;
    }

    public SpacesTreeNode getRoot()
    {
        return (SpacesTreeNode) treeModel.getRoot();
    }

    private SpacesTreeNode selected()
    {
        TreePath p = tree.getSelectionPath();
        return p == null ? null : (SpacesTreeNode) p.getLastPathComponent();
    }

    private String askName(String initial)
    {
        String name = JOptionPane.showInputDialog(this, LangStringResources.getString("spacestreeeditor.name"), initial);
        return name == null ? null : name.trim();
    }

    void addSpace()
    {
        SpacesTreeNode parent = selected() != null ? selected() : getRoot();
        String name = parent == null ? null : askName("");
        // Cancel gives null and blank input trims to empty; both add nothing.
        if (name != null && !name.isEmpty())
        {
            addSpace(parent, name);
        }
    }

    /** Adds a new space below parent (saved with Save). */
    public SpacesTreeNode addSpace(SpacesTreeNode parent, String name)
    {
        SpacesTreeNode n = SpacesTreeNode.newSpace(parent, name);
        // Inserted through the model so the tree is told, as the parent's last child. Its
        // reference is the parent's plus a dot and the name: parent R and name Lobby give R.Lobby.
        treeModel.insertNodeInto(n, parent, parent.getChildCount());
        tree.scrollPathToVisible(new TreePath(n.getPath()));
        tree.setSelectionPath(new TreePath(n.getPath()));
        return n;
    }

    void renameSpace()
    {
        SpacesTreeNode n = selected();
        // The root cannot be renamed or deleted.
        String name = n == null || n == getRoot() ? null : askName(n.getName());
        if (name != null && !name.isEmpty())
        {
            renameSpace(n, name);
        }
    }

    public void renameSpace(SpacesTreeNode n, String name)
    {
        // For a server space only the name changes, so isRenamed holds until the name equals the
        // read one again. For an added space, its reference and those of the added spaces below it
        // are rebuilt.
        n.setName(name);
        treeModel.nodeChanged(n);
    }

    void deleteSpace()
    {
        SpacesTreeNode n = selected();
        if (n != null && n != getRoot())
        {
            deleteSpace(n);
        }
    }

    /** Takes the space and the spaces below it out of the tree (deleted with Save). */
    public void deleteSpace(SpacesTreeNode n)
    {
        // A space added and not yet created only vanishes locally; one created by an earlier,
        // partly failed save is on the server and must be deleted like a read space.
        if (!n.isAdded() || created.contains(n))
        {
            deleted.add(n);
        }
        // The spaces below go with it, so any of them not yet created are never saved.
        treeModel.removeNodeFromParent(n);
    }

    /**
     * Writes the changes: names first, then the new spaces (parents before children), then the
     * deleted ones; stops at the first the server refuses and tells it.
     */
    protected boolean save()
    {
        SpacesTreeNode root = getRoot();
        try
        {
            List<SpacesTreeNode> all = new ArrayList<SpacesTreeNode>();
            if (root != null)
            {
                // Preorder puts each parent before its children, which create needs because a new
                // space is made under its parent's reference.
                for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();)
                {
                    all.add((SpacesTreeNode) e.nextElement());
                }
            }
            for (SpacesTreeNode n : all)
            {
                // A node keeps its read name until the next load, so a retried save writes the
                // same names again.
                if (n.isRenamed())
                {
                    Data d = new Data();
                    d.setString(n.getName());
                    ItemMonitoringAndCommandingWS.writePropertyMultiple(
                            DomainObjectUtilities.createView(new Integer[] { Integer.valueOf(NAME_ATTRIBUTE) }, new Data[] { d }),
                            n.getReference(), n.getClassId(), Float.valueOf(1.0f));
                }
            }
            for (SpacesTreeNode n : all)
            {
                // created marks spaces made by an earlier pass of a failed save, so they are not
                // made twice.
                if (n.isAdded() && !created.contains(n))
                {
                    create(n);
                    created.add(n);
                }
            }
            // A copy is iterated because deleted shrinks inside the loop. An entry leaves only
            // after its delete call returned, so a failure keeps the rest for the next try.
            List<SpacesTreeNode> gone = new ArrayList<SpacesTreeNode>(deleted);
            for (SpacesTreeNode n : gone)
            {
                ItemCreationWS.deleteItem(n.getReference(), null);
                deleted.remove(n);
            }
            return true;
        }
        catch (Exception e)
        {
            // Any failure ends the save at that point: earlier writes stay done, the message shows
            // the exception text, and false keeps the editor in edit mode.
            logger.error("Unable to save the spaces tree", e);
            JOptionPane.showMessageDialog(this, LangStringResources.getString("spacestreeeditor.saveFailed") + ": " + e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    private static void create(SpacesTreeNode n) throws Exception
    {
        // Fully qualified because the name clashes with java.lang.Object.
        com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
        o.setRef(n.getReference());
        o.setClassId(n.getClassId());
        Data name = new Data();
        name.setString(n.getName());
        List<Property> props = new ArrayList<Property>();
        props.add(new Property(name, Integer.valueOf(NAME_ATTRIBUTE)));
        o.setProperty(props);
        CreateItemResult r = ItemCreationWS.createItem(((SpacesTreeNode) n.getParent()).getReference(), o, Boolean.FALSE);
        // A missing result or status counts as success. A non-zero status becomes an exception
        // carrying the server's error text, or the reference when there is none.
        if (r != null && r.getStatusCode() != null && r.getStatusCode().intValue() != 0)
        {
            throw new CommandExecutionException(r.getErrorString() != null ? r.getErrorString() : n.getReference());
        }
    }
}
