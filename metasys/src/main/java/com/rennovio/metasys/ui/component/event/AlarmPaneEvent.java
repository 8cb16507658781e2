package com.rennovio.metasys.ui.component.event;

import java.util.EventObject;

/**
 * A press of the alarm pane's Acknowledge or Discard button; the source wraps the pane.
 */
public class AlarmPaneEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /** The acknowledge button. */
    public static class Acknowledge extends AlarmPaneEvent
    {
        private static final long serialVersionUID = 1L;

        public Acknowledge(Object source)
        {
            super(source);
        }
    }

    /** The discard button. */
    public static class Discard extends AlarmPaneEvent
    {
        private static final long serialVersionUID = 1L;

        public Discard(Object source)
        {
            super(source);
        }
    }

    public AlarmPaneEvent(Object source)
    {
        super(source);
    }
}
