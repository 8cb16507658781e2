package com.rennovio.metasys.ui.component;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.menu.MenuFactory;
import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * An implementation of the MenuBarComponentCreationStrategy interface, used for creating the View and All Items Organizer
 * versions of the MenuBar.
 *
 */
public class ConfigMenuBarCreationStrategy extends MetasysMenuBarCreationStrategy {

    /**
     * Constructs a new MetasysMenuBar for use with View OR
     * All Items Organizer.
     *
     * @param menuBar the MetasysMenuBar to initialize.
     */
    @Override
    protected void initializeMenuBar( JMenuBar menuBar ) {
        // The bar shows menus left to right in the order they are added here, so moving a line
        // moves that menu on the bar.
        menuBar.add( buildItemMenu() );
        menuBar.add( buildEditMenu() );
        menuBar.add( buildViewMenu() );
        menuBar.add( buildActionMenu() );
        menuBar.add( buildInsertMenu() );
        menuBar.add( buildToolsMenu() );
        menuBar.add( buildFacilityMenu() );
        menuBar.add( buildQueryMenu() );
        menuBar.add( buildHelpMenu() );
    }

    /**
     * Builds and returns the Action menu for the menu bar.
     *
     * @return the Action menu.
     */
    @Override
    JMenu buildActionMenu() {
        // Create the menu itself.
        JMenu actionMenu = createMenu( MetasysMenuSpecification.MENU_ACTION, null );

        // The path will contain just the Action menu name.
        Vector path = new Vector( 1 );
        // Every Action item shares this one-entry path naming the Action menu, and the same Vector
        // is passed to each createMenuItem call below.
        path.add( "menuframe.action" );

        // Add the empty menu item.
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_EMPTY, path ) ).setEnabled( false );

        // Add the rest of the menu items.
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_DISCOVER_SITE, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_MODIFY, path ) );
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE, path ) );

        // Kept in a local so it can be disabled after being added. The other Action items are
        // added inline because nothing is done to them afterwards.
        JMenuItem startSimItem = createMenuItem( MetasysMenuItemSpecification.ACTION_START_SIMULATION, path );
        actionMenu.add( startSimItem );

        // When simulation is not allowed the item stays in the menu but is greyed out. Both the
        // Swing item and the MenuFactory record are switched off, so the item built here and the
        // factory's enablement state agree.
        if ( !MetasysProperties.isSimulationAllowed() ) {
            startSimItem.setEnabled( false );
            MenuFactory.getInstance().setMenuItemEnablement( MetasysMenuItemSpecification.ACTION_START_SIMULATION, false );
        }

        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_RENAME, path ) );
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_IMPORT_INTEGRATION, path ));
		actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_EXPORT_CAF_FILE, path ));
	    actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_EXPORT_ALL_CAF_FILES, path ));

        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_IMPORT_SUMMARY_DEF, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_EXPORT_SUMMARY_DEF, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_SCT_EXPORT_CONTROLLERTEMPLATE, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_SCT_IMPORT_CONTROLLERTEMPLATE, path ));
        actionMenu.add(createMenuItem(MetasysMenuItemSpecification.ACTION_IMPORT_EQUIPMENT_DEF, path));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_EXPORT_EQUIPMENT_DEF, path ));
        actionMenu.add(createMenuItem(MetasysMenuItemSpecification.ACTION_OPEN_DISCOVERY_EXISTING_EQUIPMENT_DEF, path));
        
        // Separator
        actionMenu.addSeparator();
        
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH, path ));
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH_CURRENT_TABS, path ) );
        actionMenu.add( createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH_ALL_TABS, path ) );

        // Gives the menu a minimum of 20 by 23 pixels, the same minimum the Item, Query, Tools and
        // View menus set.
        actionMenu.setMinimumSize( new Dimension( 20, 23 ) );

        return actionMenu;
    }

    /**
     * Builds and returns the Database menu for the menu bar.
     *
     * @return the Database menu.
     */
    protected JMenu buildDatabaseMenu() {


        // The Database submenu sits directly in Tools, so it is located by the Tools path alone.
        // Its own items below use a two-entry path, Tools then Database.
        Vector path = new Vector( 1 );
        path.add( "menuframe.tools" );
        // Create the menu itself.
        JMenu databaseMenu = createMenu( MetasysMenuSpecification.MENU_TOOLS_DATABASE, path );

        // The path will contain both the Tools and Database menu names.
        Vector innerPath = new Vector( 2 );
        innerPath.add( "menuframe.tools" );
        innerPath.add( "menuframe.tools.database" );

        // Add the menu items.
        databaseMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DATABASE_CREATE_BACKUP, innerPath ));
        databaseMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DATABASE_RESTORE_BACKUP, innerPath ) );
        databaseMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DATABASE_REINDEX, innerPath ) );
        databaseMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DATABASE_IMPORT, innerPath ));
        databaseMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DATABASE_EXPORT, innerPath ) );

        return databaseMenu;
    }

    /**
     * Builds and returns the Diagnostics menu for the menu bar.
     *
     * @return the Diagnostics menu.
     */
    protected JMenu buildDiagnosticsMenu() {
        // As with the Database submenu, this submenu hangs under Tools and gets the one-entry
        // Tools path, while its items get the longer two-entry path.
        Vector path = new Vector( 1 );
        path.add( "menuframe.tools" );


        // Create the menu itself.
        JMenu diagnosticsMenu = createMenu( MetasysMenuSpecification.MENU_TOOLS_DIAGNOSTICS, path );

        // The path will contain both the Tools and Diagnostics menu names.
        Vector innerPath = new Vector( 2 );
        innerPath.add( "menuframe.tools" );
        innerPath.add( MetasysMenuSpecification.MENU_TOOLS_DIAGNOSTICS );
        
        // Add the menu items.
        diagnosticsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DIAGNOSTICS_ARCHIVE_STATS_TOOL, innerPath ));
        // This View-named item is placed in Diagnostics and carries the Diagnostics path, not the
        // View path.
        diagnosticsMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_UPGRADE_LOG, innerPath ));
        diagnosticsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DIAGNOSTICS_DEVICE_DISCOVERY, innerPath ));
        diagnosticsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_DIAGNOSTICS_GET_DEBUG_FILES, innerPath ));

        return diagnosticsMenu;
    }

    /**
     * Builds and returns the Insert menu for the menu bar.
     *
     * @return the Insert menu.
     */
    @Override
    protected JMenu buildInsertMenu() {
        // Create the menu itself, and disable it.
        JMenu insertMenu = createMenu( MetasysMenuSpecification.MENU_INSERT, null );
        // The menu is built disabled but still holds all of its items, so its contents exist even
        // while the bar entry cannot be opened.
        insertMenu.setEnabled( false );

        // The path will contain just the Insert menu name.
        Vector path = new Vector( 1 );
        path.add( "menuframe.insert" );

        // Add the rest of the menu items.
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_SITE, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_SUPERVISORY_DEVICE, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_METASYS_SERVER, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_INTEGRATION, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_FIELD_DEVICE, path ));
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_FIELD_POINT, path ) );
        insertMenu.addSeparator();  // Separator.
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_FOLDER, path ) );

        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_CONTROL_SYSTEM, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_OBJECT, path ) );
        insertMenu.addSeparator();  // Separator.
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_GRAPHIC, path ) );

        // The XAML graphic item is added only when this flag is set. Otherwise it is absent rather
        // than disabled, so the entries after it move up one place.
        if ( FrameworkProperties.dataRefreshDeviceStateMenu )
            insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_XAML_GRAPHIC, path ) );

        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_TREND_STUDY, path ));
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_NAVIGATION_VIEW, path ) );
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_SUMMARY_DEF_VIEW, path ));
        insertMenu.add( createMenuItem( MetasysMenuItemSpecification.INSERT_SCT_SUMMARY_DEF_VIEW, path ) );

        return insertMenu;
    }

    /**
     * Builds and returns the Item menu for the menu bar.
     *
     * @return the Item menu.
     */
    @Override
    JMenu buildItemMenu() {
        // Create the menu itself.
        JMenu itemMenu = createMenu( MetasysMenuSpecification.MENU_ITEM, null );

        // The path will contain just the Item menu name.
        Vector path = new Vector( 1 );
        path.add( "menuframe.item" );

        // Add the menu items.
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_NEW_ARCHIVE, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_OPEN_ARCHIVE, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_CLOSE_ARCHIVE, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_CREATE_ARCHIVE_COPY, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_DELETE_ARCHIVE, path ) );
        itemMenu.addSeparator();  // Separator
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_EXPORT_ITEM, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_IMPORT_ITEM, path ) );
        itemMenu.addSeparator();  // Separator
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_PAGE_SETUP, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_PRINT_PREVIEW, path ) );
        itemMenu.add( createMenuItem( MetasysMenuItemSpecification.ITEM_PRINT, path ) );
        itemMenu.setMinimumSize( new Dimension( 20, 23 ) );

        return itemMenu;
    }

    /**
     * Builds and returns the N2 Tools menu for the menu bar.
     *
     * @return the N2 Tools menu.
     */
    protected JMenu buildN2ToolsMenu() {

    	// This uses the same two-level scheme as the Database submenu: Tools alone for the
    	// submenu, then Tools and N2 Tools for its items.
    	Vector path = new Vector( 1 );
        path.add( "menuframe.tools" );

        // Create the menu itself.
        JMenu n2ToolsMenu = createMenu( MetasysMenuSpecification.MENU_TOOLS_N2_TOOLS, path );

        // The path will contain both the Tools and N2Tools menu names.
        Vector innerPath = new Vector( 2 );
        innerPath.add( "menuframe.tools" );
        innerPath.add( "menuframe.tools.n2tools" );

        // Add the menu items.
        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_HVAC_PRO, innerPath ) );
        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_GX_TOOL, innerPath ));

        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_XTM_CONFIGURATOR, innerPath ));
        
        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_DX_COMMISSIONING, innerPath ) );

        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_N2_DEVICE_LOADER, innerPath ));
        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_CCT, innerPath ));

        n2ToolsMenu.addSeparator();  // Separator
        n2ToolsMenu.add( createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_MAP_EXPORT, innerPath ));

        return n2ToolsMenu;
    }

    /**
     * Builds and returns the Query menu for the menu bar.
     *
     * @return the Query menu.
     */
    @Override
    JMenu buildQueryMenu() {
        // Create the menu itself, and disable it.
        JMenu queryMenu = createMenu( MetasysMenuSpecification.MENU_QUERY, null );
        // Built disabled, like the Insert menu, but the Global Search item is still created and
        // added.
        queryMenu.setEnabled( false );

        // The path is left empty.
        Vector path = new Vector( 1 );

        // Add the menu item(s).
        queryMenu.add( createMenuItem( MetasysMenuItemSpecification.GLOBAL_SEARCH, path ) );

        queryMenu.setMinimumSize( new Dimension( 20, 23 ) );

        return queryMenu;
    }

    /**
     * Builds and returns the Facility menu for the menu bar.
     *
     * @return the Facility menu.
     */
    @Override
    protected JMenu buildFacilityMenu() {

        // Create the menu itself.
    	JMenu facilityMenu = createMenu( MetasysMenuSpecification.MENU_FACILITY, null );

        // The path is left empty.
        Vector path = new Vector( 1 );
        
        // Facility items get an empty path, as the Query item does, rather than a path naming the
        // Facility menu.
        facilityMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_SPACES_TREE_EDITOR, path ));
        facilityMenu.add(createMenuItem( MetasysMenuItemSpecification.INSERT_EQUIPMENT_DEFINITION, path ));
        facilityMenu.add(createMenuItem(MetasysMenuItemSpecification.EQUIPMENT_DISCOVERY, path));

        return facilityMenu;
    }

    /**
     * Builds and returns the Tools menu for the menu bar.
     *
     * @return the Tools menu.
     */
    @Override
    protected JMenu buildToolsMenu() {
        // Create the menu itself.
        JMenu toolsMenu = createMenu( MetasysMenuSpecification.MENU_TOOLS, null );

        // The path will contain just the Tools menu name.
        Vector path = new Vector( 1 );
        path.add( "menuframe.tools" );

        // Both items are created before being added so they can be disabled first for Active
        // Directory users. They still appear in the menu, only greyed out.
        JMenuItem userProfileItem = createMenuItem( MetasysMenuItemSpecification.TOOLS_USER_PROFILE, path );
        JMenuItem changePasswordItem = createMenuItem( MetasysMenuItemSpecification.TOOLS_CHANGE_PASSWORD, path );

        // If a user is logged in from Active Directory, disable the user profile
        // and change password items.
        if ( FrameworkProperties.isLoggedInUserActiveDirectory ) {
            userProfileItem.setEnabled( false );
            changePasswordItem.setEnabled( false );
        }

        // Add the menu items.
        toolsMenu.add( userProfileItem );
        toolsMenu.add( changePasswordItem );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_ADMINISTRATOR, path ));
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_PREFERENCES, path ));
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_CERTIFICATE_MANAGEMENT, path ));
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_ALL_ITEMS_ORGANIZER, path ) );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.SELECT_NETWORK_INTERFACE, path ));
        toolsMenu.addSeparator();  // Separator
        // The Database, N2 Tools and Diagnostics submenus are built here and placed between plain
        // items, so they appear as cascading entries in this position.
        toolsMenu.add( buildDatabaseMenu() );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.RAPID_ARCHIVE_FIELD_CONTROLLER, path ) );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_LOAD_ARCHIVE, path ) );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_TRUNK_UTILITIES, path ));
        toolsMenu.add( buildN2ToolsMenu() );
        toolsMenu.add( createMenuItem( MetasysMenuItemSpecification.TOOLS_SECURITY_BACKUPRESTORE, path ));
        toolsMenu.add( buildDiagnosticsMenu() );


        toolsMenu.setMinimumSize( new Dimension( 20, 23 ) );
        // What goes on the bar is the menu returned by buildAdditionalToolsMenu, given this menu
        // and the one-entry Tools path, rather than toolsMenu directly.
        return buildAdditionalToolsMenu( toolsMenu, path );
    }

    /**
     * Builds and returns the View Menu for the menu bar.
     *
     * @return the View menu.
     */
    @Override
    protected JMenu buildViewMenu() {
        // Create the menu itself.
        JMenu viewMenu = createMenu( MetasysMenuSpecification.MENU_VIEW, null );

        // The path will contain just the View menu name.
        Vector path = new Vector( 1 );
        path.add( "menuframe.view" );

        // Add the menu items and separators.
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_SELECTED_ITEM, path ) );
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_TAILORED_SUMMARY_VIEWER, path ) );
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_PARAMETER_SHEET_VIEWER, path ) );
        viewMenu.addSeparator();
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_ACTION_Q, path ));
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_CHANGE_RESULTS, path ) );
        viewMenu.addSeparator();

        // Add the two label menu items.
        JMenuItem item = createMenuItem( MetasysMenuItemSpecification.VIEW_ITEM_NAMES, path );
        // The check box state is taken from the extended-labels user preference only if the
        // factory returned a JCheckBoxMenuItem. Any other item type is added with its default
        // state.
        if ( item instanceof JCheckBoxMenuItem ){
        	JCheckBoxMenuItem chkbox = (JCheckBoxMenuItem)item;
        	boolean extendedLabels = UserPreferenceManager.getInstance().getEnableExtendedLabels();
			chkbox.setState(extendedLabels);
        }
        viewMenu.add(item);
        item = createMenuItem( MetasysMenuItemSpecification.VIEW_PRODUCT_VERSION_LABELS, path );
        // Product version labels start selected every time this menu is built. Unlike item names,
        // no user preference is read for them.
        item.setSelected(true);
        viewMenu.add( item );
        viewMenu.add( createMenuItem( MetasysMenuItemSpecification.VIEW_VALIDATION_SETTINGS, path ) );

        viewMenu.addSeparator();
        viewMenu.add( buildPanelLayoutMenu() );

        viewMenu.setMinimumSize( new Dimension( 20, 23 ) );

        return viewMenu;
    }


    /**
     * Builds and returns the Help menu for the menu bar.
     * @return the help menu.
     */
    @Override
    protected JMenu buildHelpMenu(){
        // Starts from the superclass Help menu and adds to it, so the entries built there are
        // kept.
        JMenu helpMenu = super.buildHelpMenu();

        // Inserted at index 0, so the SCT help item comes before every entry the superclass added.
        // insert returns the item it inserted, and that item is then handed to
        // getSctHelp().addHelpToButton.
        final JMenuItem sctHelpMenuItem = buildHelpMenuItem(MetasysMenuItemSpecification.SCT_HELP);
        /* This is needed to add the help functionality to our menu item */
        WebWorxHelp.getSctHelp().addHelpToButton(helpMenu.insert(sctHelpMenuItem, 0));

        return helpMenu;
    }

}
