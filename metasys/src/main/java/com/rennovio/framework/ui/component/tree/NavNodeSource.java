package com.rennovio.framework.ui.component.tree;

/**
 * Where a navigation tree gets the children of a node (the server's navigation view).
 */
public interface NavNodeSource
{
    /**
     * @param parent the node to expand
     * @return its children, never null
     * @throws Exception when the server can't be asked
     */
    NavNode[] getChildren(NavNode parent) throws Exception;
}
