package com.rennovio.framework.ui.component.menu;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Lays out a menu bar and makes its items.
 */
public interface MenuBarCreationStrategy
{
    JMenuBar createMenuBar();

    JMenuItem createMenuItem(MenuItemSpecification specification);
}
