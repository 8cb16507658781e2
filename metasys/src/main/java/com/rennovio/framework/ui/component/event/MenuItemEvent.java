package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

import com.rennovio.framework.ui.component.menu.MenuItemSpecification;

/**
 * Fired when the user picks a menu item; the source is the item's specification.
 */
public class MenuItemEvent extends EventObject
{
    private final boolean selected;

    public MenuItemEvent(MenuItemSpecification source, boolean selected)
    {
        super(source);
        this.selected = selected;
    }

    public MenuItemSpecification getSpecification()
    {
        return (MenuItemSpecification) getSource();
    }

    /** @return the state of a check box item after the pick */
    public boolean isSelected()
    {
        return selected;
    }
}
