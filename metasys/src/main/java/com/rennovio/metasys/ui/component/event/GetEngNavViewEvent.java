package com.rennovio.metasys.ui.component.event;

import com.rennovio.framework.command.CommandTriggerEvent;

/**
 * An engineering tree asks for the level below the node it expands (EngNavTreeViewExpandNodeCmd
 * answers); the command marks it failed when the server cannot be read.
 */
public class GetEngNavViewEvent extends CommandTriggerEvent
{
    private static final long serialVersionUID = 1L;

    public GetEngNavViewEvent(Object source)
    {
        super(source);
    }
}
