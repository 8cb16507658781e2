package com.rennovio.metasys.ui.component;

import java.util.Collection;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * A view that takes navigation nodes dropped on it, except nodes of the classes it names.
 */
public interface INavNodeAddable
{
    /** @return the class ids (Integer) it does not take */
    Collection getExceptions();

    void add(NavNode[] nodes);
}
