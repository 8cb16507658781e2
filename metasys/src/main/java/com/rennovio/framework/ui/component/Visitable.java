package com.rennovio.framework.ui.component;

/**
 * A visitor that a selectable component accepts.
 */
public interface Visitable
{
    void visit(Object visited);
}
