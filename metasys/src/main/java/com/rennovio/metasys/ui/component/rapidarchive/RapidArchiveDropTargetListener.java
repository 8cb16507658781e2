/*
 * Accepts drags of navigation tree nodes over an AbstractParameterView, or over any component
 * inside one, as copies. On drop it hands the nodes to that view's controller to load into its
 * table. A transfer lacking the NavNode[] flavor, or a target outside such a view, is rejected
 * both while dragging and at the drop.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * Takes navigation tree items dropped on the rapid archive's table: the field controllers below
 * the dropped supervisory devices are loaded into the table (as the wizard loads them at start).
 * Only transfers offering the NavNode[] "NavTreePaths" flavor are taken.
 */
public class RapidArchiveDropTargetListener implements DropTargetListener
{
    private static final Logger logger = Logger.getLogger(RapidArchiveDropTargetListener.class);
    /**
     * Flavors are matched on the NavNode[] representation class; the second argument is only a
     * presentable name.
     */
    private static final DataFlavor NAV_TREE_PATHS = new DataFlavor(NavNode[].class, "NavTreePaths");

    public void dragEnter(DropTargetDragEvent dtde)
    {
        check(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
        check(dtde);
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        check(dtde);
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * Runs on enter, over and action change, so acceptance is rechecked as the pointer moves.
     */
    private void check(DropTargetDragEvent dtde)
    {
        if (dtde.isDataFlavorSupported(NAV_TREE_PATHS) && findView(dtde.getDropTargetContext().getComponent()) != null)
        {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else
        {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde)
    {
        AbstractParameterView view = findView(dtde.getDropTargetContext().getComponent());
        // A view without a controller has nowhere to load the nodes, so the drop is refused.
        if (view == null || !dtde.isDataFlavorSupported(NAV_TREE_PATHS) || view.controller == null)
        {
            dtde.rejectDrop();
            return;
        }
        try
        {
            // The drop must be accepted before the transfer data can be read.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            NavNode[] nodes = (NavNode[]) dtde.getTransferable().getTransferData(NAV_TREE_PATHS);
            // The array is copied into a new list before it reaches the controller.
            view.controller.populateExistingControllers(new ArrayList<NavNode>(Arrays.asList(nodes)));
            dtde.dropComplete(true);
        }
        catch (Exception e)
        {
            // Any failure while reading or loading ends the drop as unsuccessful.
            logger.error("Unable to take the dropped items", e);
            dtde.dropComplete(false);
        }
    }

    private static AbstractParameterView findView(java.awt.Component c)
    {
        // The component itself when it is a view, otherwise its nearest view ancestor, or null
        // when it has none.
        return c instanceof AbstractParameterView ? (AbstractParameterView) c
                : (AbstractParameterView) SwingUtilities.getAncestorOfClass(AbstractParameterView.class, c);
    }
}
