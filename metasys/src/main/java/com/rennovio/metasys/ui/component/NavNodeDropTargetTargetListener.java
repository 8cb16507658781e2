package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.tree.NavNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A DropTargetListener implementation specifically for dropping Metasys NavNodes onto
 * a view or node in a view.
 * 
 */
public class NavNodeDropTargetTargetListener implements DropTargetListener
{

    /** nodeAddable receives the dropped nodes */
    private INavNodeAddable nodeAddable;
    private static Logger logger = Logger.getLogger(NavNodeDropTargetTargetListener.class);

    /**
     * Constructor that takes a controller. The controller is notified when the node is dropped.
     * 
     * @param nodeAddable - the controller responsible for the view (and the DropTarget which delegates its listening to
     *            this listener).
     */
    public NavNodeDropTargetTargetListener(INavNodeAddable nodeAddable)
    {
        // Rejected up front so the drag and drop callbacks can use nodeAddable without checks.
        if (nodeAddable == null)
        {
            throw new IllegalArgumentException("controller");
        }
        this.nodeAddable = nodeAddable;
    }

    /**
     * @see DropTargetListener#dragEnter(DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent event)
    {
        // DataFlavor equality compares MIME type and representation class, so the name
        // "NavTreePath" plays no part in this match.
        if (!event.getCurrentDataFlavorsAsList().contains(new DataFlavor(NavNode[].class, "NavTreePath")))
        {
            event.rejectDrag();
        }
        else
        {
            try
            {
                // The dragged nodes are read here so their class ids can be vetted. Any failure
                // while reading or checking is logged, and the drag is rejected.
                if (allClassIdsAreAcceptable((NavNode[]) event.getTransferable().getTransferData(
                        // get reference from an impl of Transferable
                        new DataFlavor(NavNode[].class, "NavTreePath"))))
                {
                    // acceptable, we copy!
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                    return;
                }
            }
            catch (Exception e)
            {
                logger.error("Could not perform drag operation.", e);
            }
            event.rejectDrag();
        }
    }
    
    /**
     * Helper for {@link #dragEnter(DropTargetDragEvent)} that iterates the array and determines if any of the classIds are not accepted
     * @param navNodes - nodes' classIds to check
     * @return true if all nodes are acceptable
     */
    private boolean allClassIdsAreAcceptable(NavNode[] navNodes)
    {
        // Holds the class ids the target refuses. A single refused node rejects the whole drag. An
        // empty array passes, since it has neither refused nor archive nodes.
        Collection exceptions = nodeAddable.getExceptions();
        for (NavNode node : navNodes)
        {
            if (exceptions.contains(node.getClassId()))
            {
                return false;
            }
        }
        // Archive nodes are never accepted, whatever the exceptions list holds.
        return !containsArchiveNode(navNodes);
    }

    /**
     * Does nothing
     */
    public void dragOver(DropTargetDragEvent event)
    {
        // Do nothing
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
        // No operation, use the identical action for now
    }

    public void dragExit(DropTargetEvent event)
    {
        // No operation, nothing special to clean up
    }

    public void drop(DropTargetDropEvent event)
    {
        // Only the flavor is checked here. The class id and archive checks run in dragEnter.
        if (event.getCurrentDataFlavorsAsList().contains(new DataFlavor(NavNode[].class, "NavTreePath")))
        {
            try
            {
                // we accept a copy
                event.acceptDrop(DnDConstants.ACTION_COPY);
                // call the controller to add the dropped nodes
                nodeAddable.add((NavNode[]) event.getTransferable().getTransferData(
                        // get reference from an impl of Transferable
                        new DataFlavor(NavNode[].class, "NavTreePath")));
                event.dropComplete(true);
            }
            catch (UnsupportedFlavorException e)
            {
                logger.error("Could not perform drop operation.", e);
                event.dropComplete(false);
            }
            catch (IOException e)
            {
                logger.error("Could not perform drop operation.", e);
                event.dropComplete(false);
            }
        }
    }
    
    /**
     * Helper for {@link #dragEnter(DropTargetDragEvent)} that iterates the array to determine if the array contains an archive node
     * 
     * @param navNodes - nodes to search
     * @return true if one of the navNodes is an archive node
     */
    private boolean containsArchiveNode(NavNode[] navNodes)
    {
        for (NavNode node : navNodes)
        {
            // The match is exact and case-sensitive, and getType must not return null.
            if (node.getType().equals("archive"))
            {
                return true;
            }
        }
        return false;
    }    
}
