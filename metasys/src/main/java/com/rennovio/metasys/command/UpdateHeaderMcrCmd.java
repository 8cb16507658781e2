/*
 * Command whose target must be a HeaderFrame: it reads the event list for the root node reference
 * from the event repository service and gives it to the header's alarm pane.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.ui.component.AlarmPane;

/**
 * Reads the events of the site's device from the server into the alarm pane of the header held
 * as the target.
 */
public class UpdateHeaderMcrCmd extends AbstractCommand
{
    private static final long serialVersionUID = 1L;

    public UpdateHeaderMcrCmd()
    {
    }

    public void execute() throws CommandExecutionException
    {
        HeaderFrame header = (HeaderFrame) getTarget();
        String reference = FrameworkProperties.getRootNodeReference();
        // Nothing happens when no root reference is set or the alarm component is not an
        // AlarmPane.
        if (reference == null || !(header.getAlarmComponent() instanceof AlarmPane))
        {
            return;
        }
        // A fresh empty EventList is passed in; the pane changes only when a non-null result with
        // a non-null list comes back, otherwise it keeps its earlier events.
        EventList events = EventRepositoryUserInterfaceWS.updateEventList(reference, new EventList());
        if (events != null && events.getEventList() != null)
        {
            ((AlarmPane) header.getAlarmComponent()).setEvents(reference, events.getEventList());
        }
    }
}
