package com.rennovio.metasys.ui.component.event;

/**
 * A report asked for from the Query menu.
 */
public class ReportEvent extends AbstractReportEvent
{
    public ReportEvent(Object source, String titleKey, String type)
    {
        super(source, titleKey, type);
    }
}
