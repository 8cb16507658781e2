package com.rennovio.metasys.ui.component;

import com.rennovio.framework.comm.URLVerifier;
import com.rennovio.framework.ui.component.menu.MenuBarCreationStrategyImpl;
import com.rennovio.framework.ui.component.menu.MenuItemSpecification;
import com.rennovio.metasys.MetasysProperties;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * Lays out the Metasys menu bar. Subclasses supply the action, insert, item, query, tools and view
 * menus; the edit, help, panel layout and facility menus are built here.
 */
abstract class MetasysMenuBarCreationStrategy
        extends
            MenuBarCreationStrategyImpl
{
    private static final Logger logger = Logger.getLogger(MetasysMenuBarCreationStrategy.class.getName());

    private static Future<Boolean> graphicsHelpInstalled;
    
    /**
     * The graphics help check starts once, when the class loads, and runs asynchronously. Building
     * the help menu later only waits for whatever part of it remains. A malformed URL is logged,
     * and the check still starts, with a null URL.
     */
    static 
    {
        URL url = null;
        try
        {
            url = new URL(WebWorxHelp.getGraphicsHelp().getHelpFilePath());
        }
        catch (MalformedURLException e)
        {
            logger.warn("Invalid graphics help file URL.");
        }
        graphicsHelpInstalled  = URLVerifier.checkURLExists_AsynchronousCall(url); 
    }

    /**
     * @return The action menu.
     */
    abstract JMenu buildActionMenu();
    
    public boolean getIsGraphicsHelpInstalled()
    {
        try
        {
            // Blocks until the asynchronous check completes. An interrupted wait and a failed
            // check both report false, which hides the Graphics Help item.
            return graphicsHelpInstalled.get().booleanValue();
        }
        catch (InterruptedException e)
        {
            //   Leave as false.
        }
        catch (ExecutionException e)
        {
            //   Leave as false.
        }
        return false;
    }

    /**
     * Builds the edit menu.
     * 
     * @return the edit menu.
     */
    protected JMenu buildEditMenu()
    {
        JMenu editMenu = createMenu(MetasysMenuSpecification.MENU_EDIT, null);

        // Path naming the parent menu of the created items; edit items sit under the edit key.
        Vector<String> menuPath = new Vector<String>(1);
        menuPath.add(MetasysMenuSpecification.MENU_EDIT_KEY);
        
        // Copy and Paste appear only in config service mode. Delete is always present.
        if (MetasysProperties.serviceModeIsConfig())
        {
            editMenu.add(createMenuItem(MetasysMenuItemSpecification.EDIT_COPY, menuPath));
            editMenu.add(createMenuItem(MetasysMenuItemSpecification.EDIT_PASTE, menuPath));
        }
        editMenu.add(createMenuItem(MetasysMenuItemSpecification.EDIT_DELETE_ITEMS, menuPath));
        
        editMenu.setMinimumSize(new Dimension(20, 23));

        return editMenu;
    }

    /**
     * Builds the help menu.
     * 
     * @return the menu.
     */
    protected JMenu buildHelpMenu()
    {
        JMenu helpMenu = createMenu(MetasysMenuSpecification.MENU_HELP, null);

        //  Enable the Help Button for Metasys or ODS
        // ---------------------------------------
        JMenuItem menuItem = helpMenu.add(buildHelpMenuItem(MetasysMenuItemSpecification.HELP_METASYS_HELP));
        WebWorxHelp odsHelp;
        // The first Help item opens ODS help when running as ODS, and Metasys help otherwise.
        if (MetasysProperties.isODS())
        {
        	//  ODS Help
        	// ---------
        	odsHelp = WebWorxHelp.getODSHelp();
        }
        else
        {
        	//  Metasys Help
        	// ------------
        	odsHelp = WebWorxHelp.getMetasysHelp();
        }
    	odsHelp.addHelpToButton(menuItem);

    	//   Graphics help is only added when it is installed.
    	if (getIsGraphicsHelpInstalled())
    	{
		    menuItem = helpMenu.add(buildHelpMenuItem(MetasysMenuItemSpecification.HELP_METASYS_GRAPHICS_HELP));
		    WebWorxHelp.getGraphicsHelp().addGraphicsHelpToButton(menuItem);
    	}
        
        // About stays last, after the optional Graphics Help item.
        helpMenu.add(createMenuItem(MetasysMenuItemSpecification.HELP_ABOUT_METASYS, getHelpMenuPath()));

        // Same minimum size as the edit menu.
        helpMenu.setMinimumSize(new Dimension(20, 23));

        return helpMenu;
    }

    /**
     * Retrieves the path for help sub-menu items.
     * 
     * @return the path to help menu items.
     */
    protected Vector<String> getHelpMenuPath()
    {
        Vector<String> path = new Vector<String>(1);
        path.add(MetasysMenuSpecification.MENU_HELP_KEY);
        return path;
    }

    /**
     * Builds a help menu item.
     * 
     * @param specification the item's specification.
     * 
     * @return the menu item.
     */
    protected JMenuItem buildHelpMenuItem(MenuItemSpecification specification)
    {
        return createMenuItem(specification, getHelpMenuPath());
    }

    /**
     * @return Returns the Insert menu.
     */
    abstract JMenu buildInsertMenu();

    /**
     * @return Returns the item menu.
     */
    abstract JMenu buildItemMenu();

    /**
     * Builds the Panel Layout menu and returns it.
     * This menu allows us to determine what layout to show on the panel layout manager.
     * 
     * @return the panel layout menu.
     */
    protected JMenu buildPanelLayoutMenu()
    {
        Vector<String> menuPath = new Vector<String>(1);
        menuPath.add(MetasysMenuSpecification.MENU_VIEW_KEY);

        JMenu panelLayoutMenu = createMenu(MetasysMenuSpecification.MENU_VIEW_PANEL_LAYOUT, menuPath);

        // These items sit two levels deep, under View and then Panel Layout, so their path carries
        // both keys in that order.
        menuPath = new Vector<String>(2);
        menuPath.add(MetasysMenuSpecification.MENU_VIEW_KEY);
        menuPath.add(MetasysMenuSpecification.MENU_VIEW_PANEL_LAYOUT_KEY);

        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_SINGLE_PANEL, menuPath));
        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_TWO_PANEL_HORIZONTAL, menuPath));
        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_TWO_PANEL_VERTICAL, menuPath));
        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_THREE_PANEL_HORIZONTAL, menuPath));
        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_THREE_PANEL_VERTICAL, menuPath));
        panelLayoutMenu.add(createMenuItem(MetasysMenuItemSpecification.PANEL_LAYOUT_FOUR_PANEL, menuPath));

        return panelLayoutMenu;
    }

    /**
     * @return Returns the query menu.
     */
    abstract JMenu buildQueryMenu();

    /**
     * @return Returns the tools menu.
     */
    abstract JMenu buildToolsMenu();

    /**
     * Builds the view menu and returns it.
     * 
     * @return the view menu.
     */
    abstract JMenu buildViewMenu();

    /**
     * {@inheritDoc}
     */
    protected void initializeMenuBar(JMenuBar menuBar)
    {
        // The add order is the left-to-right order of menus on the bar. The facility and panel
        // layout menus are not added here.
        menuBar.add(buildItemMenu());
        menuBar.add(buildEditMenu());
        menuBar.add(buildViewMenu());
        menuBar.add(buildActionMenu());
        menuBar.add(buildInsertMenu());
        menuBar.add(buildToolsMenu());
        menuBar.add(buildQueryMenu());
        menuBar.add(buildHelpMenu());
    }

    /**
     * Builds the facility menu and returns it.
     * 
     * @return the facility menu.
     */
    protected JMenu buildFacilityMenu()
    {
        JMenu facilityMenu = createMenu(MetasysMenuSpecification.MENU_FACILITY, null);

        // The facility menu is always created disabled.
        facilityMenu.setEnabled(false);

        return facilityMenu;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Creates the menu items. For top level menu items, it calls the various build methods defined in this
     * class.
     */
    @Override
    public JMenuItem createMenuItem(MenuItemSpecification menuItemSpec)
    {
        // Specs are matched by identity against the shared constants, so only those exact
        // instances reach the build methods. MENU_FACILITY is not matched and falls through to the
        // last line.
        if (menuItemSpec == MetasysMenuSpecification.MENU_ACTION)
        {
            return buildActionMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_EDIT)
        {
            return buildEditMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_HELP)
        {
            return buildHelpMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_INSERT)
        {
            return buildInsertMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_ITEM)
        {
            return buildItemMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_QUERY)
        {
            return buildQueryMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_TOOLS)
        {
            return buildToolsMenu();
        }
        if (menuItemSpec == MetasysMenuSpecification.MENU_VIEW)
        {
            return buildViewMenu();
        }

        // Any other spec builds its own item with false as the flag, never calling back into this
        // strategy.
        return menuItemSpec.getMenuItem(false);
    }
}
