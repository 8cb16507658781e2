package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * A syslog view asks for its data (SyslogGetViewCmd answers).
 */
public class GetSyslogViewEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public GetSyslogViewEvent(Object source)
    {
        super(source);
    }
}
