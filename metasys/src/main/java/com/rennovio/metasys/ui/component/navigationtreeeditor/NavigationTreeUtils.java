package com.rennovio.metasys.ui.component.navigationtreeeditor;

import com.rennovio.domain.getnavview.Node;

/**
 * Questions about navigation-tree nodes the tree tools ask.
 */
public final class NavigationTreeUtils
{
    private NavigationTreeUtils()
    {
    }

    /** @return true for a supervisory device or server node */
    public static boolean isDevice(Node node)
    {
        return node != null && ("device".equals(node.getType()) || "server".equals(node.getType()));
    }
}
