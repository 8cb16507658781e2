package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.Visitable;
import com.rennovio.metasys.ui.component.device.AbstractDestinationsView;

/**
 * A visitor of the client's components that tells the destinations views apart.
 */
public interface MetasysVisitable extends Visitable
{
    void visit(AbstractDestinationsView view);
}
