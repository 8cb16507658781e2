package com.rennovio.framework.ui.component;

import java.awt.Component;
import java.util.EventObject;

/**
 * A part of the screen that can be the selection the menus act on.
 */
public interface Selectable
{
    void unselect();

    /** @return the event that announces this selection */
    EventObject getEvent();

    Object getSelectedData(String key);

    Component getComponent();

    void accept(Visitable visitor);
}
