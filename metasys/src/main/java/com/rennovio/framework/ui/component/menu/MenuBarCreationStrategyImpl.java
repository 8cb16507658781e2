package com.rennovio.framework.ui.component.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.tools.AdditionalToolsMenuItem;

/**
 * The common part of the menu bar strategies: makes menus and items from their specifications and
 * records the path (the keys of the menus above) of each item.
 */
public abstract class MenuBarCreationStrategyImpl implements MenuBarCreationStrategy
{
    private static final Logger logger = Logger.getLogger(MenuBarCreationStrategyImpl.class);

    /** Client property of each item: the keys of the menus above it. */
    public static final String MENU_PATH = "menuPath";

    public JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();
        initializeMenuBar(bar);
        return bar;
    }

    protected abstract void initializeMenuBar(JMenuBar menuBar);

    /**
     * @param spec the menu's specification
     * @param path the keys of the menus above it, or null for a menu of the bar
     */
    public JMenu createMenu(MenuItemSpecification spec, Vector path)
    {
        JMenuItem item = spec.getMenuItem(false);
        JMenu menu = item instanceof JMenu ? (JMenu) item : new JMenu(item.getText());
        menu.putClientProperty(MENU_PATH, path);
        return menu;
    }

    public JMenuItem createMenuItem(MenuItemSpecification spec, Vector path)
    {
        JMenuItem item = createMenuItem(spec);
        item.putClientProperty(MENU_PATH, path);
        return item;
    }

    public JMenuItem createMenuItem(MenuItemSpecification spec)
    {
        return spec.getMenuItem(false);
    }

    /**
     * Adds the programs named in the system preferences to the tools menu; each item starts its program.
     */
    protected JMenu buildAdditionalToolsMenu(JMenu toolsMenu, Vector path)
    {
        Vector<AdditionalToolsMenuItem> tools = null;
        try
        {
            tools = SystemPreferenceManager.getInstance().getApplications();
        }
        catch (RuntimeException e)
        {
            logger.warn("No additional tools: " + e.getMessage());
        }
        if (tools == null || tools.isEmpty())
        {
            return toolsMenu;
        }
        toolsMenu.addSeparator();
        for (final AdditionalToolsMenuItem tool : tools)
        {
            if (Boolean.FALSE.equals(tool.getAvailableInToolsMenu()))
            {
                continue;
            }
            JMenuItem item = new JMenuItem(tool.getMenuItemName());
            if (tool.getMnemonic() != null)
            {
                item.setMnemonic(tool.getMnemonic().charValue());
            }
            item.putClientProperty(MENU_PATH, path);
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        new ProcessBuilder(tool.getExecutablePath()).start();
                    }
                    catch (IOException ex)
                    {
                        logger.error("Unable to start " + tool.getExecutablePath(), ex);
                        JOptionPane.showMessageDialog(null, ex.getMessage());
                    }
                }
            });
            toolsMenu.add(item);
        }
        return toolsMenu;
    }
}
