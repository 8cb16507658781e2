package com.rennovio.metasys.ui.component.engineering;

import com.rennovio.domain.getnavview.Node;

/**
 * Turns the server's engineering view nodes into tree nodes.
 */
public final class EngineeringNodeUtilities
{
    private EngineeringNodeUtilities()
    {
    }

    /** @return the node with its children */
    public static EngineeringNavNode createDefaultNavNode(Node node)
    {
        EngineeringNavNode n = new EngineeringNavNode(node.getLabel() != null ? node.getLabel() : node.getItemName(), node.getClassId(),
                node.getEngParam1(), node.getEngParam2(), node.getEngParam3());
        for (Node child : node.getNode())
        {
            n.getChildren().add(createDefaultNavNode(child));
        }
        return n;
    }
}
