package com.rennovio.framework.ui.component;

import java.util.EventObject;

/**
 * Carries the event a component fired (the trigger). Its source is the trigger's source, so the director
 * can map "source class:trigger class" to a command.
 */
public class ComponentChangedEvent extends EventObject
{
    private final EventObject triggerEvent;

    public ComponentChangedEvent(Object source, EventObject triggerEvent)
    {
        super(source);
        this.triggerEvent = triggerEvent;
    }

    public ComponentChangedEvent(EventObject triggerEvent)
    {
        this(triggerEvent.getSource(), triggerEvent);
    }

    public EventObject getTriggerEvent()
    {
        return triggerEvent;
    }
}
