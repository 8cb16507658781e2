package com.rennovio.metasys.ui.component.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

import com.rennovio.framework.ui.component.menu.MenuItemSpecification;

/**
 * Holds whether each menu item may be used, and applies it to every Swing item made for it (an item
 * can stand in the menu bar and in popup menus at once).
 */
public class MenuFactory
{
    private static final MenuFactory INSTANCE = new MenuFactory();

    private final Map<MenuItemSpecification, Boolean> enablement = new HashMap<MenuItemSpecification, Boolean>();
    private final Map<MenuItemSpecification, List<JMenuItem>> items = new HashMap<MenuItemSpecification, List<JMenuItem>>();

    public static MenuFactory getInstance()
    {
        return INSTANCE;
    }

    public synchronized void setMenuItemEnablement(MenuItemSpecification spec, boolean enabled)
    {
        enablement.put(spec, Boolean.valueOf(enabled));
        List<JMenuItem> list = items.get(spec);
        if (list != null)
        {
            for (JMenuItem item : list)
            {
                item.setEnabled(enabled);
            }
        }
    }

    /** @return the enablement set for the item; true when none was set */
    public synchronized boolean isMenuItemEnabled(MenuItemSpecification spec)
    {
        Boolean b = enablement.get(spec);
        return b == null || b.booleanValue();
    }

    /** Remembers a Swing item made for the specification and gives it the enablement held for it. */
    public synchronized void register(MenuItemSpecification spec, JMenuItem item)
    {
        List<JMenuItem> list = items.get(spec);
        if (list == null)
        {
            list = new ArrayList<JMenuItem>();
            items.put(spec, list);
        }
        list.add(item);
        Boolean b = enablement.get(spec);
        if (b != null)
        {
            item.setEnabled(b.booleanValue());
        }
    }
}
