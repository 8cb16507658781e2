package com.rennovio.metasys.ui.component.command;

import java.util.EventObject;

/**
 * A command view asks for the commands of its item (the director's command sets its model).
 */
public class GetCommandViewEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public GetCommandViewEvent(Object source)
    {
        super(source);
    }
}
