package com.rennovio.framework.ui.component;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import com.rennovio.framework.type.InvalidPropertyException;

/**
 * A component that takes drops.
 */
public interface DropComponent
{
    /** @return the drop action it accepts (DnDConstants), or DnDConstants.ACTION_NONE */
    int acceptDrag(DropTargetDragEvent event);

    void drop(DropTargetDropEvent event) throws UnsupportedFlavorException, IOException, InvalidPropertyException;
}
