package com.rennovio.metasys.ui.component.tree;

import java.util.List;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;

/**
 * The navigation trees' source: the children of a node, one level at a time, from the server's
 * navigation view of the node (the site's top for the reference "").
 */
public class ServerNavNodeSource implements NavNodeSource
{
    public NavNode[] getChildren(NavNode parent) throws Exception
    {
        String viewType = parent.getViewType() != null ? parent.getViewType() : "Hardware";
        String ref = parent.getReference() == null ? "" : parent.getReference();
        Node node = ItemMonitoringAndCommandingWS.getNavView(ref, viewType, ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 1,
                false, -1, parent.getClassVersion());
        List<DefaultNavNodeModel> children = DomainObjectUtilities.getConvertedChildren(node);
        for (DefaultNavNodeModel c : children)
        {
            if (c.getViewType() == null)
            {
                c.setViewType(viewType);
            }
        }
        return children.toArray(new NavNode[children.size()]);
    }
}
