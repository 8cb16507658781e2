/*
 * Accepts drags of tree selections into the equipment definition editor and turns them into a map
 * from object reference to display name, which it passes to the controller's addPoints. It
 * recognizes two sources. TreePath arrays from a user-view tree supply reference and label from
 * their Node entries. NavNode arrays from a navigation tree have controllers expanded to every
 * point beneath them, with children fetched over the web service when a node holds none locally.
 * dragEnter runs the same extraction as drop, so a drag is accepted only when at least one
 * reference would result, and the map's insertion order is the order in which points are added.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class EquipmentDefinitionDropTargetListener implements DropTargetListener {

    private static Logger logger = Logger.getLogger(EquipmentDefinitionDropTargetListener.class);

    /**
     * Receives the extracted reference-to-name map on each successful drop; the constructor
     * requires it to be non-null.
     */
    private IEquipmentDefinitionEditorController controller;
    
    public EquipmentDefinitionDropTargetListener(IEquipmentDefinitionEditorController controller)
    {
        if (controller == null)
        {
            throw new IllegalArgumentException("controller");
        }
        this.controller = controller;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) 
    {
        List<DataFlavor> currentDataFlavors = dtde.getCurrentDataFlavorsAsList();
        LinkedHashMap<String, String> validItems = new LinkedHashMap<String, String>();
        try {
            //get current data flavor while dragging
            validItems = getValidFqrToShortNameFromDragDropEvent(currentDataFlavors, dtde.getTransferable());
        } catch (Exception e) {
            logger.error("Error processing Drag Enter Event", e);
        }
        
        //check for drag rejection
        if (validItems.size() == 0)
            dtde.rejectDrag();
        else
            dtde.acceptDrag(1);
    }

    /**
     * Acceptance decided in dragEnter is not re-evaluated while the pointer moves.
     */
    @Override
    public void dragOver(DropTargetDragEvent dtde) 
    {
        //do nothing
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) 
    {
        //do nothing
    }

    @Override
    public void dragExit(DropTargetEvent dte) 
    {
        //do nothing
    }

    @Override
    public void drop(DropTargetDropEvent dtde) 
    {
        // The wait cursor is set only after extraction succeeds. An UnsupportedFlavorException or
        // IOException rejects the drop before addPoints runs, while any other exception propagates
        // after the finally block restores the default cursor.
        try 
        {
            List<DataFlavor> currentDataFlavors = dtde.getCurrentDataFlavorsAsList();
            LinkedHashMap<String, String> validItems =  getValidFqrToShortNameFromDragDropEvent(currentDataFlavors, dtde.getTransferable());
            
            // changed cursor to indicate work
            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            controller.addPoints(validItems);
            dtde.acceptDrop(1);
            dtde.dropComplete(true);
        } 
        catch (UnsupportedFlavorException | IOException e) 
        {
            logger.error("Error processing Drop Event", e);
            dtde.rejectDrop();
        } 
        finally 
        {
            // Always set cursor back to default
            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Both flavors can be present at once. The lookup flavors differ from the probe flavors only
     * in their presentable name, which DataFlavor equality ignores, so each matches the serialized
     * flavor of the same array class. Nav-tree entries are put second and overwrite a user-view
     * label for the same reference.
     */
    private LinkedHashMap<String, String> getValidFqrToShortNameFromDragDropEvent(List<DataFlavor> currentDataFlavors, Transferable t) throws UnsupportedFlavorException, IOException
	{
    	LinkedHashMap<String, String> validItems = new LinkedHashMap<String, String>();
    	       
        //Check if the browse tree process can drop into the target
        boolean userViewTreeFlavor = currentDataFlavors.contains(new DataFlavor(TreePath[].class, "UserViewTreePath"));
        //check if the object search process can drop into the target
        boolean navTreeFlavor = currentDataFlavors.contains(new DataFlavor(NavNode[].class, "NavTreePath"));
    	
        if (userViewTreeFlavor) {
            TreePath[] paths = (TreePath[])t.getTransferData(new DataFlavor(TreePath[].class, "TreePaths"));
            validItems.putAll(getFqrToUserViewLabelMap(paths));
        }
        if (navTreeFlavor) {
            NavNode[] nodesToDrop = (NavNode[])t.getTransferData(new DataFlavor(NavNode[].class, "NavNodes"));
            validItems.putAll(getFqrsFromNavNode(Arrays.asList(nodesToDrop)));
        }
        return validItems;        
	}

    /**
     * Controllers are replaced, through recursion, by the points found beneath them, including
     * nested controllers. Point and object nodes map reference to name, and folders or any other
     * type contribute nothing.
     */
    private Map<? extends String, ? extends String> getFqrsFromNavNode(Collection<NavNode> collection)
    {
        LinkedHashMap<String, String> navNodeShortNames = new LinkedHashMap<>();
        
        for(NavNode node : collection)
        {
            if(node.getType().equals("controller")) //$NON-NLS-1$
            {
                Collection<NavNode> convertedPoints = getAllPointsUnderController(node);
                navNodeShortNames.putAll(getFqrsFromNavNode(convertedPoints));
            }
            else if (node.getType().equals("point") || node.getType().equals("object"))
            {
                navNodeShortNames.put(node.getReference(), node.getName());
            }
        }
        return navNodeShortNames;
    }
    
    /**
     * Gets all of the points under a given controller including recursively getting all points under all folders. This is done by invoking Get Nav View (Children) until a nav
     * view returns no more children.
     */
    private Collection<NavNode> getAllPointsUnderController(NavNode navNodeToGetPointsFrom)
    {
        // The result holds folders as well as points, and callers filter by type. Only folders
        // reporting isParent are descended into.
        Vector<NavNode> allNavNodes = new Vector<NavNode>();

        Collection<NavNode> directChildren = getDirectChildrenUnderNode(navNodeToGetPointsFrom);
        allNavNodes.addAll(directChildren);

        for (NavNode navNode : directChildren)
        {
            // Any navNode with folder type and it is also a parent then do recursively
            if (navNode.getType().equals("folder") && navNode.isParent()) //$NON-NLS-1$
            {
                Collection<NavNode> children = getAllPointsUnderController(navNode);
                // Inserts a folder's descendants just before the folder itself. Example: children
                // [F, P1], where F yields [P2, P3], give [P2, P3, F, P1].
                allNavNodes.addAll(allNavNodes.indexOf(navNode), children);
            }
        }

        return allNavNodes;
    }
    
    /**
     * Uses the node's local children when it has any. Otherwise it asks the web service for one
     * level of children using the node's reference, view type, class id and class version, and
     * converts the result. A null node or a failed call yields an empty list, so that branch adds
     * nothing apart from the log entry.
     */
    private Collection<NavNode> getDirectChildrenUnderNode(NavNode navNodeToGetChildrenFrom)
    {    
        if(navNodeToGetChildrenFrom == null)
        {
            return new ArrayList<>();
        }
        
        Collection<NavNode> navNodes = new ArrayList<NavNode>();
        if (navNodeToGetChildrenFrom.getChildCount() == 0)
        {
            try
            {
                // If there are no Children under this node then get the children from the controller
                navNodes = DomainObjectUtilities.getConvertedChildren(ItemMonitoringAndCommandingWS.getNavView(navNodeToGetChildrenFrom.getReference(), navNodeToGetChildrenFrom.getViewType(), navNodeToGetChildrenFrom.getClassId(), 1, false, -1, navNodeToGetChildrenFrom.getClassVersion()));
            }
            catch (CommandExecutionException e) 
            {
                logger.error("Could not get nav view for item: " + navNodeToGetChildrenFrom.getReference(), e);
                return new ArrayList<>();
            }
        }
        else
        {
            // Convert the existing children of NavNode to a Collection of NavNode objects
            Enumeration<?> children = navNodeToGetChildrenFrom.children();
            while (children.hasMoreElements())
            {
                navNodes.add((NavNode)children.nextElement());
            }
        }
        
        return navNodes;
    }
    
    /**
     * Only path ends that are Node instances count. A Node with class id 2001 is replaced by its
     * direct children rather than added itself.
     */
    private Map<? extends String, ? extends String> getFqrToUserViewLabelMap(TreePath[] paths)
    {
        LinkedHashMap<String, String> objectReferenceToLabelMap = new LinkedHashMap<String, String>();
        for (TreePath treePath : paths)
        {
            if (treePath.getLastPathComponent() instanceof Node)
            {
                // The views under Metasys object do not contain string labels/short names so they must be looked up using the property dictionary (Get View (Properties))
                if (((Node)treePath.getLastPathComponent()).getClassId() == 2001)
                {
                    objectReferenceToLabelMap.putAll(getMetasysObjectFqrsFromChildNodes(((Node)treePath.getLastPathComponent()).getNode()));
                }
                else
                {
                    objectReferenceToLabelMap.put(((Node)treePath.getLastPathComponent()).getReference(), ((Node)treePath.getLastPathComponent()).getLabel());
                }
            }
        }
        
        return objectReferenceToLabelMap;
    }

    /**
     * This method will copy points under a metasys object.
     *
     * @param childCollection
     * @return metasysObjectFqrToShortNames
     */
    private Map<? extends String, ? extends String> getMetasysObjectFqrsFromChildNodes(Collection<Node> childCollection)
    {
        // A null collection gives an empty map. Children with class id 2001 are skipped and not
        // expanded, so only one level below the dragged node is taken.
        if(childCollection == null)
        {
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, String> metasysObjectFqrToShortNames = new LinkedHashMap<>(childCollection.size());

        for (Node child : childCollection)
        {
            if(child.getClassId() != 2001)
            {
                metasysObjectFqrToShortNames.put(child.getReference(), child.getLabel());
            }
        }
        return metasysObjectFqrToShortNames;
    }
}
