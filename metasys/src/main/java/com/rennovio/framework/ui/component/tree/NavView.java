package com.rennovio.framework.ui.component.tree;

/**
 * A view that shows navigation nodes and knows which one is selected.
 */
public interface NavView
{
    NavNode getSelectedNode();

    NavNode[] getSelectedNodes();
}
