/*
 * Builds each drop-down of the application's menu bar (Action, Insert, Item, Query, Tools, View)
 * by overriding the parent strategy's build hooks. Each hook creates a menu from its spec, makes
 * one crumb vector of parent text IDs, and hands that vector with every item spec to
 * createMenuItem. A few items are enabled or disabled at build time from static
 * FrameworkProperties flags, the logged-in user's properties or user preferences. Two of those
 * enablement choices are also written into the shared MenuFactory singleton. buildToolsMenu calls
 * buildN2ToolsMenu to nest a submenu, and buildViewMenu consults the shouldDisable hook.
 */
package com.rennovio.metasys.ui.component;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.menu.MenuItemSpecification;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.menu.MenuFactory;
import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Within each build method, items appear in the order they are added, because each add or
 * addSeparator appends to the end of the menu.
 */
public class OnlineMenuBarCreationStrategy extends MetasysMenuBarCreationStrategy
{
    /**
     * This method initializes start menu for the N2 Tools
     */
    
    protected JMenu buildN2ToolsMenu()
    {
        // N2 Tools Page
        Vector menueParentNode = new Vector(1);
        // The submenu gets its parent's text ID as its crumb, unlike the top-level menus below,
        // which pass null, because buildToolsMenu nests it under the Tools menu.
        menueParentNode.add("menuframe.tools");
        JMenu n2ToolsMenu = createMenu( MetasysMenuSpecification.MENU_TOOLS_N2_TOOLS, menueParentNode );

        // HVAC Pro
        Vector toolMenuTextIDCrumb = new Vector(2);
        // Items here get a two-level crumb, the Tools menu and then this submenu, and all six
        // items share this one vector instance.
        toolMenuTextIDCrumb.add("menuframe.tools");
        toolMenuTextIDCrumb.add("menuframe.tools.n2tools");
        JMenuItem hvacProMenuItem = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_HVAC_PRO, toolMenuTextIDCrumb );
        n2ToolsMenu.add( hvacProMenuItem );
        
        // XCT Tool (GX Tool)
        JMenuItem gxToolMenuItem = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_GX_TOOL, toolMenuTextIDCrumb );
        n2ToolsMenu.add( gxToolMenuItem );
        
        // XTM Configurator
        JMenuItem xtmConfigMenuItem = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_XTM_CONFIGURATOR, toolMenuTextIDCrumb );
        n2ToolsMenu.add( xtmConfigMenuItem );
        
        // DX Commissioning Tool
        JMenuItem dxCommissioningMenuItem = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_DX_COMMISSIONING, toolMenuTextIDCrumb );
        n2ToolsMenu.add( dxCommissioningMenuItem );
        
        // N2 Device Loader
        JMenuItem n2ProtocolStartMenu = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_N2_DEVICE_LOADER, toolMenuTextIDCrumb );
        n2ToolsMenu.add( n2ProtocolStartMenu );
        
        // CCT Tool
        JMenuItem cctToolMenuItem = this.createMenuItem( MetasysMenuItemSpecification.N2_TOOLS_CCT, toolMenuTextIDCrumb );
        n2ToolsMenu.add( cctToolMenuItem );
         
        // This is never null as written, but buildToolsMenu still checks for null before adding
        // it.
        return n2ToolsMenu;
    }

    /**
     * This method creates the Action menu.
     * 
     * @return The constructed Action menu object.
     */
    @Override
    protected JMenu buildActionMenu()
    {
        // Top-level menus pass a null crumb because they have no parent menu, while their items
        // receive the one-entry crumb built next.
        JMenu actionMenu = this.createMenu( MetasysMenuSpecification.MENU_ACTION, null );

        Vector actionMenuTextIDCrumb = new Vector(1);
        actionMenuTextIDCrumb.add("menuframe.action");
        
        JMenuItem actionEmptyItem =  this.createMenuItem( MetasysMenuItemSpecification.ACTION_EMPTY, actionMenuTextIDCrumb );
        // The placeholder is built disabled, so it is shown but cannot be chosen.
        actionEmptyItem.setEnabled( false );
        actionMenu.add( actionEmptyItem );

        JMenuItem actionLocateInTreeItem = this.createMenuItem(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE, actionMenuTextIDCrumb);
        // The null check comes first so that with no logged-in user the && short-circuits to false
        // instead of dereferencing null. With a user, the item follows their getCanViewNavTree
        // permission.
        boolean enableLocateInTreeMenuItem = MetasysProperties.getUser() != null && MetasysProperties.getUser().getUserProperties().getCanViewNavTree();
        actionLocateInTreeItem.setEnabled( enableLocateInTreeMenuItem );
        // The same flag is recorded in the shared MenuFactory singleton so that its stored
        // enablement for this spec matches the item's own state.
        MenuFactory.getInstance().setMenuItemEnablement(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE, enableLocateInTreeMenuItem);
        actionMenu.add( actionLocateInTreeItem );
        // The remaining items are added with whatever enablement createMenuItem gives them.
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_TBD, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_COMMANDS, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_MODIFY, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_ADD_GENERAL_ANNOTATION, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_VIEW_GENERAL_ANNOTATION, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH_CURRENT_TABS, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH_ALL_TABS, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_REFRESH, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_ANNOTATIONS, actionMenuTextIDCrumb ) );        
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_CLEAR_AUDIT_LOG, actionMenuTextIDCrumb ) );  

        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_IMPORT_SUMMARY_DEF, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_EXPORT_SUMMARY_DEF, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_IMPORT_INTEGRATION, actionMenuTextIDCrumb ) );
        actionMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ACTION_REMOVE_FROM_SITE, actionMenuTextIDCrumb ) );

        // Every top-level menu built here gets the same 20 by 23 pixel minimum size, so a layout
        // that honours minimum sizes will not shrink it below that.
        actionMenu.setMinimumSize(new Dimension(20, 23));

        return actionMenu;
    }
    
    
    /**
     * This method creates the Insert menu.
     * 
     * @return The constructed Insert menu object.
     */
    @Override
    protected JMenu buildInsertMenu()
    {
        JMenu insertMenu = this.createMenu( MetasysMenuSpecification.MENU_INSERT, null );

        Vector insertMenuTextIDCrumb = new Vector(1);
        insertMenuTextIDCrumb.add("menuframe.insert");
        
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_INTEGRATION, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_FIELD_DEVICE, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_FIELD_POINT, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_FOLDER, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_CONTROL_SYSTEM, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_OBJECT, insertMenuTextIDCrumb ) );
        // The separator divides the first six insert targets from the graphic, trend study,
        // navigation view and summary definition view entries.
        insertMenu.addSeparator();
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_GRAPHIC, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_TREND_STUDY, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_NAVIGATION_VIEW, insertMenuTextIDCrumb ) );
        insertMenu.add( this.createMenuItem( MetasysMenuItemSpecification.INSERT_SUMMARY_DEF_VIEW, insertMenuTextIDCrumb ) );
        insertMenu.setMinimumSize(new Dimension(20, 23));

        return insertMenu;
    }
    
    /**
     * This method creates the Item menu.
     * 
     * @return The constructed Item menu object.
     */
    @Override
    protected JMenu buildItemMenu()
    {
        JMenu itemMenu = this.createMenu( MetasysMenuSpecification.MENU_ITEM, null );

        Vector itemMenuTextIDCrumb = new Vector(1);
        itemMenuTextIDCrumb.add("menuframe.item");
        
        itemMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ITEM_PAGE_SETUP, itemMenuTextIDCrumb ) );
        itemMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ITEM_PRINT_PREVIEW, itemMenuTextIDCrumb ) );
        itemMenu.add( this.createMenuItem( MetasysMenuItemSpecification.ITEM_PRINT, itemMenuTextIDCrumb ) );

        itemMenu.setMinimumSize(new Dimension(20, 23));

        return itemMenu;
    }

    /**
     * This method creates the Query menu.
     * 
     * @return The constructed Query menu object.
     */
    @Override
    protected JMenu buildQueryMenu()
    {
        JMenu queryMenu = this.createMenu( MetasysMenuSpecification.MENU_QUERY, null );

        Vector queryMenuTextIDCrumb = new Vector(1);
        queryMenuTextIDCrumb.add("menuframe.query");

        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_ALARM_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_OFFLINE_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_DISABLED_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_OVERRIDE_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_SUPERVISORY_OVERRIDE_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_TROUBLE_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_OUT_OF_SERVICE_REPORT, queryMenuTextIDCrumb ) );
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.QUERY_DORMANT_USER_REPORT, queryMenuTextIDCrumb ) );
        // The separator sets off the global search group from the reports above it.
        queryMenu.addSeparator();
        
        // Start for global search
        queryMenu.add( this.createMenuItem( MetasysMenuItemSpecification.GLOBAL_SEARCH, queryMenuTextIDCrumb ) );
        // Open, Save and Delete start disabled while the plain global search entry keeps its
        // default enablement; nothing in this class enables them again.
        JMenuItem globalSearchOpenMenu =  this.createMenuItem( MetasysMenuItemSpecification.GLOBAL_SEARCH_OPEN, queryMenuTextIDCrumb );
        globalSearchOpenMenu.setEnabled( false );
        queryMenu.add( globalSearchOpenMenu );
        JMenuItem globalSearchSaveMenu =  this.createMenuItem( MetasysMenuItemSpecification.GLOBAL_SEARCH_SAVE, queryMenuTextIDCrumb );
        globalSearchSaveMenu.setEnabled( false );
        queryMenu.add( globalSearchSaveMenu );
        JMenuItem globalSearchDeleteMenu =  this.createMenuItem( MetasysMenuItemSpecification.GLOBAL_SEARCH_DELETE, queryMenuTextIDCrumb );
        globalSearchDeleteMenu.setEnabled( false );
        queryMenu.add( globalSearchDeleteMenu );
        queryMenu.addSeparator();
        
        //Scheduled Report
        JMenuItem newScheduledReport = this.createMenuItem( MetasysMenuItemSpecification.NEW_SCHEDULED_REPORT, queryMenuTextIDCrumb ); 
        // The new scheduled report item also starts disabled.
        newScheduledReport.setEnabled(false);
        queryMenu.add( newScheduledReport );
        
        // The six items in this block exist only when the static dataRefreshDeviceStateMenu flag
        // is true at the moment the menu is built, and each is added disabled. A menu that is
        // already built does not gain or lose them if the flag changes later.
        if (FrameworkProperties.dataRefreshDeviceStateMenu ==  true)
        {
         //Device states
           JMenuItem deviceStateMenu =  this.createMenuItem( MetasysMenuItemSpecification.DEVICE_STATES, queryMenuTextIDCrumb );   
           deviceStateMenu.setEnabled(false);
            queryMenu.add( deviceStateMenu );
        //CPMViewer
            JMenuItem cpmViewerMenu =  this.createMenuItem( MetasysMenuItemSpecification.CPM_VIEWER, queryMenuTextIDCrumb );    
            cpmViewerMenu.setEnabled(false);
            queryMenu.add( cpmViewerMenu );     
        //DR shutdown
            JMenuItem drShutDownMenu =  this.createMenuItem( MetasysMenuItemSpecification.DR_SHUTDOWN, queryMenuTextIDCrumb );  
            drShutDownMenu.setEnabled(false);
            queryMenu.add( drShutDownMenu );
        
        //DR diagnostics
            JMenuItem drDiagnosticsMenu =  this.createMenuItem( MetasysMenuItemSpecification.DR_DIAGNOSTICS, queryMenuTextIDCrumb );
            drDiagnosticsMenu.setEnabled(false);
            queryMenu.add( drDiagnosticsMenu );
        //Messenger Viewer
            JMenuItem messageViewerMenu =  this.createMenuItem( MetasysMenuItemSpecification.MESSENGER_VIEWER, queryMenuTextIDCrumb );
            messageViewerMenu.setEnabled(false);
            queryMenu.add( messageViewerMenu );  
            
        //Routed Messages
            JMenuItem routedMsgsMenu =  this.createMenuItem( MetasysMenuItemSpecification.ROUTED_MSGS, queryMenuTextIDCrumb );
            routedMsgsMenu.setEnabled(false);
            queryMenu.add( routedMsgsMenu );  
            
        }

        queryMenu.setMinimumSize(new Dimension(20, 23));

        return queryMenu;
    }  

    /**
     * This method creates the Tools menu.
     * 
     * @return The constructed Tools menu object.
     */
    @Override
    protected JMenu buildToolsMenu()
    {
        JMenu toolsMenu = this.createMenu( MetasysMenuSpecification.MENU_TOOLS, null );

        Vector toolsMenuTextIDCrumb = new Vector(1);
        toolsMenuTextIDCrumb.add("menuframe.tools");
        
        // Both items are created before the check so that they can be disabled when
        // isLoggedInUserActiveDirectory is true; otherwise they keep the enablement createMenuItem
        // gave them.
        JMenuItem userProfileItem = this.createMenuItem( MetasysMenuItemSpecification.TOOLS_USER_PROFILE, toolsMenuTextIDCrumb );
        JMenuItem changePasswordItem = this.createMenuItem( MetasysMenuItemSpecification.TOOLS_CHANGE_PASSWORD, toolsMenuTextIDCrumb );
        
        // Active Directory users cannot edit their profile or password here
        if( FrameworkProperties.isLoggedInUserActiveDirectory == true )
        {
            userProfileItem.setEnabled( false );
            changePasswordItem.setEnabled( false );
        }
        
        toolsMenu.add( userProfileItem );
        toolsMenu.add( changePasswordItem );
        toolsMenu.add( this.createMenuItem( MetasysMenuItemSpecification.TOOLS_ADMINISTRATOR, toolsMenuTextIDCrumb ) );
        toolsMenu.add( this.createMenuItem( MetasysMenuItemSpecification.TOOLS_PREFERENCES, toolsMenuTextIDCrumb ) );
        toolsMenu.add( this.createMenuItem( MetasysMenuItemSpecification.TOOLS_ALL_ITEMS_ORGANIZER, toolsMenuTextIDCrumb ) );
        toolsMenu.addSeparator();
        
        // The MARS entry appears only when useMARS is set; without it, the separator is followed
        // directly by the N2 tools submenu.
        if (FrameworkProperties.useMARS)
        {
            toolsMenu.add(this.createMenuItem( MetasysMenuItemSpecification.TOOLS_MARS, toolsMenuTextIDCrumb ));
        }

        JMenu n2ToolsMenu = this.buildN2ToolsMenu();
        
        // buildN2ToolsMenu is protected and can be overridden, so this null check lets a subclass
        // leave out the submenu by returning null.
        if ( n2ToolsMenu != null )
            toolsMenu.add( n2ToolsMenu );
        
        // The method returns whatever buildAdditionalToolsMenu returns after receiving the built
        // menu and the same one-entry crumb, so that hook decides the final Tools menu.
        return this.buildAdditionalToolsMenu(toolsMenu,toolsMenuTextIDCrumb);
    }

    /**
     * This method creates the View menu.
     * 
     * @return The constructed View menu object.
     */
    @Override
    protected JMenu buildViewMenu()
    {
        JMenu viewMenu = this.createMenu( MetasysMenuSpecification.MENU_VIEW, null );

        Vector viewMenuTextIDCrumb = new Vector(1);
        viewMenuTextIDCrumb.add("menuframe.view");
        viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_SELECTED_ITEM, viewMenuTextIDCrumb ) );
        viewMenu.addSeparator();

        viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_EVENT_VIEWER, viewMenuTextIDCrumb ) );
        
        // The audit viewer is disabled only when shouldDisable returns true for its spec, which
        // this class never does. The factory is updated too, so its record matches the item.
        JMenuItem auditViewerMenuItem = this.createMenuItem( MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER, viewMenuTextIDCrumb );
        if ( this.shouldDisable( MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER ) == true )
        {
            auditViewerMenuItem.setEnabled( false );
            MenuFactory.getInstance().setMenuItemEnablement( MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER, false );
        }
        viewMenu.add( auditViewerMenuItem );
        viewMenu.addSeparator();

        viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_TREND_VIEWER, viewMenuTextIDCrumb ) );
        viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_TAILORED_SUMMARY_VIEWER, viewMenuTextIDCrumb ) );
        JMenuItem scheduledReportViewerMenuItem = this.createMenuItem( MetasysMenuItemSpecification.VIEW_SCHEDULED_REPORT, viewMenuTextIDCrumb );
        // The scheduled report viewer is built disabled.
        scheduledReportViewerMenuItem.setEnabled(false);
        viewMenu.add( scheduledReportViewerMenuItem );

        viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_CHANGE_RESULTS, viewMenuTextIDCrumb ) ); 

        viewMenu.addSeparator();
        
        JMenuItem itemNamesViewMenuItem = this.createMenuItem( MetasysMenuItemSpecification.VIEW_ITEM_NAMES, viewMenuTextIDCrumb );
        // The initial selected state is read once at build time from the getEnableExtendedLabels
        // preference.
        itemNamesViewMenuItem.setSelected( UserPreferenceManager.getInstance().getEnableExtendedLabels() );
        viewMenu.add( itemNamesViewMenuItem );

        // The validation labels item is added only when the static useMVE flag is true.
        if( FrameworkProperties.useMVE == true )
        {
            viewMenu.add( this.createMenuItem( MetasysMenuItemSpecification.VIEW_VALIDATION_LABELS, viewMenuTextIDCrumb ) );
        }        

        JMenuItem alarmPopupsViewMenuItem = this.createMenuItem( MetasysMenuItemSpecification.VIEW_ALARM_POPUPS, viewMenuTextIDCrumb );
        // In simulation mode the user's permission is not read, so the item keeps its default
        // enablement from createMenuItem. Otherwise its enablement follows the logged-in user's
        // getCanDisableAlarmPopUps.
        if( MetasysProperties.serviceModeIsSimulation() == false )
        {
            alarmPopupsViewMenuItem.setEnabled( MetasysProperties.getUser().getUserProperties().getCanDisableAlarmPopUps() );
        }
        // In either mode, the selected state comes from the default alarm pop-up preference.
        alarmPopupsViewMenuItem.setSelected( UserPreferenceManager.getInstance().getDefaultEnableAlarmPopUps() );
        viewMenu.add( alarmPopupsViewMenuItem );

        viewMenu.addSeparator();
        // The submenu from buildPanelLayoutMenu is appended last, after a separator.
        viewMenu.add( buildPanelLayoutMenu() );
        viewMenu.setMinimumSize(new Dimension(20, 23));
        
        return viewMenu;
    }

    /**
     * buildViewMenu calls this hook to ask whether an item should be disabled. This class returns
     * false for every spec, so nothing is disabled through it unless a subclass overrides it.
     */
    protected boolean shouldDisable( MenuItemSpecification inSpecification )
    {
        return false;
    }
    
}
