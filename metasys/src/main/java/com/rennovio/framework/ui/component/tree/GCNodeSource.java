package com.rennovio.framework.ui.component.tree;

import com.rennovio.metasys.ui.component.tree.GCNavNodeModel;

/**
 * A view whose selected items can be handed to a global change (and to the annotation
 * commands) as global-change nodes.
 */
public interface GCNodeSource
{
    /** What the nodes are asked for. */
    enum MODE
    {
        /** the items selected */
        DEFAULT,
        /** the items selected, to be commanded */
        COMMAND
    }

    /** @return the selected nodes, or null when none is selected */
    GCNavNodeModel[] getSelectedGCNodes(MODE mode);
}
