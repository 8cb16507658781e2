package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * Asks for a report: the key of its title and the type of report ("Alarm", "Offline"...).
 */
public abstract class AbstractReportEvent extends EventObject
{
    private final String titleKey;
    private final String type;

    protected AbstractReportEvent(Object source, String titleKey, String type)
    {
        super(source);
        this.titleKey = titleKey;
        this.type = type;
    }

    public String getTitleKey() { return titleKey; }
    public String getType() { return type; }
}
