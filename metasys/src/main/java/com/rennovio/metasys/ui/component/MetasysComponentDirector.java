/*
 * Builds the main window's regions and routes every event they fire. createComponents builds the
 * navigation frame, display frame, status bar and alarm header once and registers this director as
 * their listener; after the login, initializeComponents adds the menu bar and puts the regions
 * into the window. initializeMap fills two routing tables: event-to-command entries in the
 * inherited map, and per-menu-item commands, targets and client-side actions. componentChanged
 * handles selection, status, menu, view and command-view events itself and passes the rest to the
 * inherited map. The frames, selection manager, header and https label are lazily made static
 * singletons that every director shares.
 */
package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.Command;
import com.rennovio.framework.command.CommandFactory;
import com.rennovio.framework.command.CommandKey;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.AbstractComponentDirector;
import com.rennovio.framework.ui.component.ComponentChangedEvent;
import com.rennovio.framework.ui.component.ComponentException;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.ExportArchiveDataDirectable;
import com.rennovio.framework.ui.component.ImportArchiveDataDirectable;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.PanelLayout;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.event.ApplyChangesEvent;
import com.rennovio.framework.ui.component.event.BackupArchiveDatabaseEvent;
import com.rennovio.framework.ui.component.event.CreateArchiveDatabaseEvent;
import com.rennovio.framework.ui.component.event.DeleteArchiveDatabaseEvent;
import com.rennovio.framework.ui.component.event.ExportArchiveDataEvent;
import com.rennovio.framework.ui.component.event.GetConfigViewEvent;
import com.rennovio.framework.ui.component.event.ImportArchiveDataEvent;
import com.rennovio.framework.ui.component.event.PropertyListEvent;
import com.rennovio.framework.ui.component.event.GetClassInfoEvent;
import com.rennovio.framework.ui.component.event.GetViewListEvent;
import com.rennovio.framework.ui.component.event.GetViewEvent;
import com.rennovio.framework.ui.component.event.MenuItemEvent;
import com.rennovio.framework.ui.component.event.SaveViewEvent;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.event.UpdateHeaderEvent;
import com.rennovio.framework.ui.component.event.LogoutEvent;
import com.rennovio.metasys.ui.component.event.AlarmPaneEvent;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;
import com.rennovio.framework.ui.component.event.ReadPropertiesEvent;
import com.rennovio.framework.ui.component.event.SendCommandEvent;
import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.event.SetActivateableContainerEvent;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.event.UpdateStatusBarIconEvent;
import com.rennovio.framework.ui.component.menu.MenuItemSpecification;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.menu.MenuEnablementDescriptor;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.event.ReportEvent;
import com.rennovio.metasys.ui.component.event.SetMenuEnablementEvent;
import com.rennovio.metasys.ui.component.event.StopSimulationMenuItemEvent;
import com.rennovio.metasys.ui.component.menu.MenuFactory;

/**
 * Builds the regions of the main window (menu bar, navigation frame, display frame, status bar) and
 * takes every event its components fire: selection and activation go to the selection manager, menu
 * picks to the item's action, the rest through the event map to the commands.
 */
public class MetasysComponentDirector extends AbstractComponentDirector
{
    private static final Logger logger = Logger.getLogger(MetasysComponentDirector.class);

    /**
     * Package prefix under which every command class name below is resolved.
     */
    private static final String CMD = "com.rennovio.metasys.command.";

    /** How often (ms) the header reads the alarms again. */
    private static final int HEADER_REFRESH_PERIOD = 15000;

    /** Who a menu command is handed as its target. */
    enum TargetKind { MAP, SELECTION, NAVIGATION, DISPLAY, DIRECTOR, NONE }

    /**
     * Created lazily by the synchronized getters below and shared by all directors;
     * getNavigationSelection reads navFrame directly, so it never creates the frame.
     */
    private static NavFrame navFrame;
    private static DisplayFrame displayFrame;
    private static SelectionManager selectionManager;
    private static HttpsLabel httpsLabel;
    private static HeaderFrame headerFrame;
    /** The status bar's error icon: shown while the error window holds errors; a click opens it. */
    private ErrorStatusIconItem errorIcon;

    /**
     * command() fills this map and menuTargets together, so a menu item with a command always has
     * a target kind.
     */
    private final Map<MenuItemSpecification, String> menuCommands = new HashMap<MenuItemSpecification, String>();
    private final Map<MenuItemSpecification, TargetKind> menuTargets = new HashMap<MenuItemSpecification, TargetKind>();
    /**
     * Actions the client runs itself; menuItemSelected tries these before any command.
     */
    private final Map<MenuItemSpecification, Runnable> menuActions = new HashMap<MenuItemSpecification, Runnable>();
    /**
     * Menu items whose command receives a ReportEvent carrying this report type instead of a plain
     * MenuItemEvent.
     */
    private final Map<MenuItemSpecification, String> reportTypes = new HashMap<MenuItemSpecification, String>();

    /**
     * Kept from the latest createComponents call; initializeComponents and updateServiceModeColor
     * do nothing while it is null.
     */
    private JRootPane rootPane;
    private JMenuBar menuBar;
    /**
     * Null until the first build; once it is set, later createComponents calls skip the build.
     */
    private JPanel mainPanel;
    private JLabel statusIcon;
    private JLabel statusText;
    /**
     * Volatile, so a flag set on one thread is seen by others without locking.
     */
    private volatile boolean initialized;

    public MetasysComponentDirector()
    {
        super();
        // The factory makes each command class through its no-argument constructor, made
        // accessible so that non-public constructors work too.
        commandFactory = new CommandFactory(this)
        {
            protected Command getInstance(Class refClass)
            {
                try
                {
                    Constructor<?> c = refClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    return (Command) c.newInstance();
                }
                catch (Exception e)
                {
                    // A class that can't be made yields null; runCommand then does nothing, and
                    // menuItemSelected reports the item as not available.
                    logger.error("Unable to make command " + refClass.getName(), e);
                    return null;
                }
            }
        };
    }

    /**
     * A label that shows whether the connection to the server is secure (https).
     */
    public static class HttpsLabel extends JLabel
    {
        private boolean loginScreen;

        public HttpsLabel()
        {
            refresh();
        }

        public void setLoginScreen(boolean loginScreen)
        {
            this.loginScreen = loginScreen;
            refresh();
        }

        public boolean isLoginScreen()
        {
            return loginScreen;
        }

        public void refresh()
        {
            // The icon and tooltip keys are chosen by whether the framework reports a secure
            // connection; this runs on creation and whenever the login-screen flag is set.
            boolean secure = FrameworkProperties.isSecureConnection();
            setIcon(IconResources.getIcon(secure ? "https.icon.trusted" : "https.icon.none"));
            setToolTipText(LangStringResources.getString(secure ? "https.tooltip.trusted" : "https.tooltip.none"));
        }
    }

    public static synchronized NavFrame getNavFrame()
    {
        // Synchronized, so two threads asking at once still share one frame; the other getters
        // below work the same way.
        if (navFrame == null)
        {
            navFrame = new NavFrame();
        }
        return navFrame;
    }

    public static synchronized DisplayFrame getDisplayFrame()
    {
        if (displayFrame == null)
        {
            displayFrame = new DisplayFrame();
        }
        return displayFrame;
    }

    public static synchronized SelectionManager getSelectionManager()
    {
        if (selectionManager == null)
        {
            selectionManager = new SelectionManager();
        }
        return selectionManager;
    }

    /** @return the header of the main window, holding the alarm pane */
    public static synchronized HeaderFrame getHeaderFrame()
    {
        if (headerFrame == null)
        {
            headerFrame = new HeaderFrame();
            // The alarm pane is attached when the header is first made, so every caller sees the
            // same pane.
            headerFrame.setAlarmComponent(new AlarmPane());
        }
        return headerFrame;
    }

    public static synchronized HttpsLabel getHttpsLabel()
    {
        if (httpsLabel == null)
        {
            httpsLabel = new HttpsLabel();
        }
        return httpsLabel;
    }

    protected CommandFactory getCommandFactory()
    {
        return commandFactory;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    /**
     * Builds the regions once (the window asks again after each Log Off, and each build would report
     * their events to the director once more); they are put into the window by initializeComponents
     * after the login.
     */
    public void createComponents(final JRootPane root)
    {
        // Stored before the early return, so initializeComponents uses a later login's root pane
        // even though the regions are not rebuilt.
        this.rootPane = root;
        if (mainPanel != null)
        {
            return;
        }
        // Swing components are built on the event thread; called from another thread, this waits
        // until the build finishes.
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                NavFrame nav = getNavFrame();
                DisplayFrame display = getDisplayFrame();
                // The director listens to both frames and to each display panel, so their events
                // reach componentChanged.
                nav.addComponentChangedListener(MetasysComponentDirector.this);
                display.addComponentChangedListener(MetasysComponentDirector.this);
                for (DisplayPanel p : display.getDisplayPanels())
                {
                    p.addComponentChangedListener(MetasysComponentDirector.this);
                    // Each panel also reports selection and activation straight to the shared
                    // selection manager.
                    p.addSetSelectionListener(getSelectionManager());
                    p.addSetActivateableContainerListener(getSelectionManager());
                }
                // Continuous layout is on, so the panes redraw while the divider is dragged; the
                // divider starts 240 pixels in.
                JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, nav, display);
                split.setDividerLocation(240);
                nav.setMinimumSize(new Dimension(120, 100));
                statusIcon = new JLabel();
                statusText = new JLabel(" ");
                JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
                status.add(statusIcon);
                status.add(statusText);
                status.add(getHttpsLabel());
                // Hidden at first; the timer below shows it whenever the error window holds
                // errors.
                errorIcon = new ErrorStatusIconItem(MetasysComponentDirector.this);
                errorIcon.setShowErrorIcon(false);
                status.add(errorIcon);
                // Polls the error window every 2 seconds and shows or hides the icon to match.
                new javax.swing.Timer(2000, new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        errorIcon.setShowErrorIcon(!com.rennovio.metasys.ui.component.error.ErrorFrame.getInstance().getErrors().isEmpty());
                    }
                }).start();
                status.setBorder(BorderFactory.createEtchedBorder());
                mainPanel = new JPanel(new BorderLayout());
                mainPanel.add(split, BorderLayout.CENTER);
                mainPanel.add(status, BorderLayout.SOUTH);
                HeaderFrame header = getHeaderFrame();
                // The header and its alarm pane fire their events to this director as well.
                header.addComponentChangedListener(MetasysComponentDirector.this);
                ((AlarmPane) header.getAlarmComponent()).addComponentChangedListener(MetasysComponentDirector.this);
                mainPanel.add(header, BorderLayout.NORTH);
            }
        });
    }

    /**
     * Maps the events that go to commands, and the menu items to their actions.
     */
    public void initializeMap()
    {
        // Opening a viewer from a wrapped object runs the open-viewer command, with the display
        // frame passed along; componentChanged handles this event itself only when that command
        // class can't be loaded.
        addToEventTargetCmdMap(ObjectInstanceWrapper.class, OpenViewerEvent.class, getDisplayFrame(),
                new CommandKey(CMD + "OpenViewerMcrCmd"));
        // Acknowledge and discard events from the alarm pane go to their commands, with the header
        // passed along.
        addToEventTargetCmdMap(ObjectInstanceWrapper.class, AlarmPaneEvent.Acknowledge.class, getHeaderFrame(),
                new CommandKey(CMD + "AckEventMcrCmd"));
        addToEventTargetCmdMap(ObjectInstanceWrapper.class, AlarmPaneEvent.Discard.class, getHeaderFrame(),
                new CommandKey(CMD + "DiscardEventMcrCmd"));
        addToEventTargetCmdMap(HeaderFrame.class, UpdateHeaderEvent.class, getHeaderFrame(),
                new CommandKey(CMD + "UpdateHeaderMcrCmd"));
        // Logout normally runs the logout command; in simulation mode componentChanged catches the
        // event first and closes the simulation.
        addToEventTargetCmdMap(HeaderFrame.class, LogoutEvent.class, this, new CommandKey(CMD + "LogoutMcrCmd"));
        // the simulation client's frame fires this (its source a plain string) to end the simulation
        addToEventTargetCmdMap(String.class, StopSimulationMenuItemEvent.class, this, new CommandKey(CMD + "ExitMcrCmd"));
        addToEventTargetCmdMap(String.class, com.rennovio.framework.ui.component.event.NavNodeStatusChangedEvent.class, getNavFrame(), new CommandKey(CMD + "UpdateNavNodeStatusMcrCmd"));
        // New in an item's resource file viewer: the resource file extension wizard, then the new extension's tab
        addToEventTargetCmdMap(com.rennovio.metasys.ui.component.extensionviewer.ExtensionViewId.class,
                com.rennovio.metasys.ui.component.extensionviewer.ExtensionViewId.NewEvent.class, null, new CommandKey(CMD + "AddNodeViewMcrCmd"));
        // Each directable's request event is mapped, with no target, to the command that answers
        // it; for example, CreateArchiveDatabaseDirectable.execute fires the
        // CreateArchiveDatabaseEvent mapped below.
        directable(ReadPropertiesDirectable.class, ReadPropertiesEvent.class, "ReadPropertiesMcrCmd");
        directable(GetViewListDirectable.class, GetViewListEvent.class, "GetViewListMcrCmd");
        directable(GetClassInfoDirectable.class, GetClassInfoEvent.class, "GetClassInfoMcrCmd");
        directable(SendCommandDirectable.class, SendCommandEvent.class, "SendCommandMcrCmd");
        directable(ApplyArchiveChangesDirectable.class, ApplyChangesEvent.class, "ApplyArchiveChangesMcrCmd");
        directable(BackupArchiveDatabaseDirectable.class, BackupArchiveDatabaseEvent.class, "BackupArchiveDatabaseMcrCmd");
        directable(CreateArchiveDatabaseDirectable.class, CreateArchiveDatabaseEvent.class, "CreateArchiveDatabaseMcrCmd");
        directable(DeleteArchiveDatabaseDirectable.class, DeleteArchiveDatabaseEvent.class, "DeleteArchiveDatabaseMcrCmd");
        directable(ImportArchiveDataDirectable.class, ImportArchiveDataEvent.class, "ImportArchiveDataMcrCmd");
        directable(ExportArchiveDataDirectable.class, ExportArchiveDataEvent.class, "ExportArchiveDataMcrCmd");
        directable(PropertyListDirectable.class, PropertyListEvent.class, "PropertyListMcrCmd");
        directable(GetConfigViewDirectable.class, GetConfigViewEvent.class, "GOVGetConfigViewCmd");
        directable(com.rennovio.metasys.ui.component.customobjectcategory.CustomObjectCategoryView.class, GetViewEvent.class,
                "CustomObjectCategoryGetViewCmd");
        addToEventTargetCmdMap(com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionEditorView.class,
                com.rennovio.metasys.ui.component.event.EquipmentDefinitionEditorGetViewEvent.class, getDisplayFrame(),
                new CommandKey(CMD + "ViewEquipmentDefinitionCommand"));
        directable(com.rennovio.metasys.ui.component.printer.PrinterView.class,
                com.rennovio.metasys.ui.component.event.GetPrinterViewEvent.class, "PrinterGetViewCmd");
        directable(com.rennovio.metasys.ui.component.email.EmailView.class,
                com.rennovio.metasys.ui.component.event.GetEmailViewEvent.class, "EmailGetViewCmd");
        directable(com.rennovio.metasys.ui.component.pager.PagerView.class,
                com.rennovio.metasys.ui.component.event.GetPagerViewEvent.class, "PagerGetViewCmd");
        directable(com.rennovio.metasys.ui.component.syslog.SyslogView.class,
                com.rennovio.metasys.ui.component.event.GetSyslogViewEvent.class, "SyslogGetViewCmd");
        directable(com.rennovio.metasys.ui.component.engineering.EngineeringTreeView.class,
                com.rennovio.metasys.ui.component.event.GetEngNavViewEvent.class, "EngNavTreeViewExpandNodeCmd");
        directable(com.rennovio.metasys.ui.component.group.GroupView.class,
                com.rennovio.metasys.ui.component.event.GetGroupViewEvent.class, "GroupGetViewCmd");
        // Wizard views reuse the command of the matching ordinary view, but each source class
        // needs its own entry.
        directable(com.rennovio.metasys.ui.wizard.view.WizardGroupView.class,
                com.rennovio.metasys.ui.component.event.GetGroupViewEvent.class, "GroupGetViewCmd");
        directable(com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView.class,
                com.rennovio.metasys.ui.component.event.GetEnhancedScheduleViewEvent.class, "EnhancedScheduleGetViewCmd");
        directable(com.rennovio.metasys.ui.wizard.view.WizardEnhancedSchedule.class,
                com.rennovio.metasys.ui.component.event.GetEnhancedScheduleViewEvent.class, "EnhancedScheduleGetViewCmd");
        directable(com.rennovio.metasys.ui.component.eeo.EEOView.class,
                com.rennovio.metasys.ui.component.event.GetEEOViewEvent.class, "EEOGetViewCmd");
        directable(com.rennovio.metasys.ui.wizard.view.WizardEEOView.class,
                com.rennovio.metasys.ui.component.event.GetEEOViewEvent.class, "EEOGetViewCmd");
        // Menu items mapped to commands, with the target kind each command is handed.
        command(MetasysMenuItemSpecification.VIEW_SELECTED_ITEM, "OpenViewerMcrCmd", TargetKind.SELECTION);
        command(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE, "LocateInTreeCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.ACTION_ADD_GENERAL_ANNOTATION, "AddAnnotationMenuCmd", TargetKind.SELECTION);
        command(MetasysMenuItemSpecification.ACTION_VIEW_GENERAL_ANNOTATION, "ViewAnnotationMenuCmd", TargetKind.SELECTION);
        command(MetasysMenuItemSpecification.ACTION_START_SIMULATION, "StartSimulationMacroCmd", TargetKind.NAVIGATION);
        // Both export items share one command, which receives the menu item as its source and so
        // can tell them apart.
        command(MetasysMenuItemSpecification.ACTION_EXPORT_CAF_FILE, "ExportCAFFilesCmd", TargetKind.NAVIGATION);
        command(MetasysMenuItemSpecification.ACTION_EXPORT_ALL_CAF_FILES, "ExportCAFFilesCmd", TargetKind.NAVIGATION);
        command(MetasysMenuItemSpecification.ACTION_IMPORT_EQUIPMENT_DEF, "ImportEquipmentDefCmd", TargetKind.NAVIGATION);
        command(MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS, "ExtensionWizardCmd", TargetKind.SELECTION);
        command(MetasysMenuItemSpecification.EDIT_DELETE_ITEMS, "DeleteObjectMenuCmd", TargetKind.SELECTION);
        command(MetasysMenuItemSpecification.ITEM_PRINT, "PrintComponentCmd", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.ITEM_PRINT_PREVIEW, "PrintPreviewCmd", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.ITEM_NEW_ARCHIVE, "CreateArchiveCmd", TargetKind.NAVIGATION);
        command(MetasysMenuItemSpecification.QUERY_ALARM_REPORT, "QueryAlarmReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_OFFLINE_REPORT, "QueryOfflineReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_DISABLED_REPORT, "QueryDisabledReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_OVERRIDE_REPORT, "QueryOverrideReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_SUPERVISORY_OVERRIDE_REPORT, "QuerySupervisoryOverrideReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_TROUBLE_REPORT, "QueryTroubleReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_OUT_OF_SERVICE_REPORT, "QueryOutOfServiceReportCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.QUERY_DORMANT_USER_REPORT, "DormantReportCmd", TargetKind.MAP);
        // These eight query items are the report items: for each one, menuItemSelected fires a
        // ReportEvent naming its report type.
        reportTypes.put(MetasysMenuItemSpecification.QUERY_ALARM_REPORT, "Alarm");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_OFFLINE_REPORT, "Offline");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_DISABLED_REPORT, "Disabled");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_OVERRIDE_REPORT, "Override");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_SUPERVISORY_OVERRIDE_REPORT, "Supervisory_Override");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_TROUBLE_REPORT, "Trouble");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_OUT_OF_SERVICE_REPORT, "Out_Of_Service");
        reportTypes.put(MetasysMenuItemSpecification.QUERY_DORMANT_USER_REPORT, "Dormant_User_Account");
        command(MetasysMenuItemSpecification.CPM_VIEWER, "CPMViewerCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.DR_DIAGNOSTICS, "DataRefreshDiagnosticQueryCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.TOOLS_SPACES_TREE_EDITOR, "DisplaySpacesTreeEditorMenuItemCmd", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.N2_TOOLS_MAP_EXPORT, "StartMapExportCmd", TargetKind.NAVIGATION);
        command(MetasysMenuItemSpecification.VIEW_ACTION_Q, "ActionQueueUIMcrCmd", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.VIEW_CHANGE_RESULTS, "ViewChangeResultsCmd", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.VIEW_UPGRADE_LOG, "ViewUpgradeLogCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.VIEW_PARAMETER_SHEET_VIEWER, "ParameterSheetViewerCmd", TargetKind.MAP);
        command(MetasysMenuItemSpecification.INSERT_EQUIPMENT_DEFINITION, "ViewEquipmentDefinitionCommand", TargetKind.DISPLAY);
        command(MetasysMenuItemSpecification.EQUIPMENT_DISCOVERY, "ViewEquipmentDiscoveryWizard", TargetKind.MAP);
        command(MetasysMenuItemSpecification.RAPID_ARCHIVE_FIELD_CONTROLLER, "ViewRapidArchiveFieldControllerWizard", TargetKind.MAP);

        // Layout items switch the display frame's panel layout directly, without a command.
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_SINGLE_PANEL, layout(PanelLayout.SINGLE));
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_TWO_PANEL_HORIZONTAL, layout(PanelLayout.TWO_HORIZONTAL));
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_TWO_PANEL_VERTICAL, layout(PanelLayout.TWO_VERTICAL));
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_THREE_PANEL_HORIZONTAL, layout(PanelLayout.THREE_HORIZONTAL));
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_THREE_PANEL_VERTICAL, layout(PanelLayout.THREE_VERTICAL));
        action(MetasysMenuItemSpecification.PANEL_LAYOUT_FOUR_PANEL, layout(PanelLayout.FOUR));
        // Shared by two items; both refresh only the view selected in the display frame.
        Runnable refreshCurrent = new Runnable()
        {
            public void run()
            {
                View v = getDisplayFrame().getSelectedView();
                if (v != null)
                {
                    v.refresh();
                }
            }
        };
        action(MetasysMenuItemSpecification.ACTION_REFRESH, refreshCurrent);
        action(MetasysMenuItemSpecification.ACTION_REFRESH_CURRENT_TABS, refreshCurrent);
        // Refreshes the current viewer of every display panel and skips panels that have none.
        action(MetasysMenuItemSpecification.ACTION_REFRESH_ALL_TABS, new Runnable()
        {
            public void run()
            {
                for (DisplayPanel p : getDisplayFrame().getDisplayPanels())
                {
                    if (p.getCurrentViewer() != null)
                    {
                        p.getCurrentViewer().refresh();
                    }
                }
            }
        });
        // Runs after the built-in actions; action() replaces an earlier entry for the same item,
        // so anything registered here overrides those actions, and the tool entries below override
        // it in turn.
        MetasysMenuActions.register(this);
        // Tools > N2 tools: each field-device tool starts through its launcher (a passthru login first in configuration mode)
        tool(MetasysMenuItemSpecification.N2_TOOLS_HVAC_PRO, com.rennovio.metasys.tool.Tool.HVACPRO);
        tool(MetasysMenuItemSpecification.N2_TOOLS_GX_TOOL, com.rennovio.metasys.tool.Tool.GX);
        tool(MetasysMenuItemSpecification.N2_TOOLS_XTM_CONFIGURATOR, com.rennovio.metasys.tool.Tool.XTM);
        tool(MetasysMenuItemSpecification.N2_TOOLS_DX_COMMISSIONING, com.rennovio.metasys.tool.Tool.DX);
        tool(MetasysMenuItemSpecification.N2_TOOLS_N2_DEVICE_LOADER, com.rennovio.metasys.tool.Tool.N2LOADER);
        tool(MetasysMenuItemSpecification.N2_TOOLS_CCT, com.rennovio.metasys.tool.Tool.CCT);
    }

    /** Gives a Tools menu item its field-device tool. */
    private void tool(MenuItemSpecification spec, final com.rennovio.metasys.tool.Tool tool)
    {
        action(spec, new Runnable()
        {
            public void run()
            {
                // Each launch hands the tool the navigation frame.
                tool.execute(getNavFrame());
            }
        });
    }

    /** Maps the request a directable fires to the command that carries it out. */
    private void directable(Class<?> source, Class<?> event, String commandClass)
    {
        // No target object is passed for these requests.
        addToEventTargetCmdMap(source, event, null, new CommandKey(CMD + commandClass));
    }

    private void command(MenuItemSpecification spec, String commandClass, TargetKind target)
    {
        // Stores the full class name and its target kind together, which keeps both maps in step.
        menuCommands.put(spec, CMD + commandClass);
        menuTargets.put(spec, target);
    }

    /** Gives a menu item an action the client runs itself. */
    void action(MenuItemSpecification spec, Runnable r)
    {
        // Package-visible; a second call for the same item replaces the first.
        menuActions.put(spec, r);
    }

    private Runnable layout(final int type)
    {
        return new Runnable()
        {
            public void run()
            {
                getDisplayFrame().setPanelLayout(type);
            }
        };
    }

    /** @return true when the item has an action or a command */
    public boolean hasMenuAction(MenuItemSpecification spec)
    {
        // True for either kind of entry, so report and tool items count too.
        return menuActions.containsKey(spec) || menuCommands.containsKey(spec);
    }

    public void componentChanged(ComponentChangedEvent event) throws ComponentException
    {
        // The event a component fired; the chain below tests it in order, and the first match
        // wins.
        EventObject trigger = event.getTriggerEvent();
        if (trigger instanceof SetSelectionEvent)
        {
            // Selection and activation go straight to the shared selection manager rather than
            // through the command map.
            getSelectionManager().setSelection((SetSelectionEvent) trigger);
        }
        else if (trigger instanceof SetActivateableContainerEvent)
        {
            getSelectionManager().setActivateableContainer((SetActivateableContainerEvent) trigger);
        }
        else if (trigger instanceof UpdateStatusBarIconEvent)
        {
            Object s = ((UpdateStatusBarIconEvent) trigger).getSource();
            // The icon name is the wrapper's string for a wrapped source, or the string form of
            // any other source.
            String icon = s instanceof ObjectInstanceWrapper ? ((ObjectInstanceWrapper) s).getString() : String.valueOf(s);
            // Ignored before the status bar exists.
            if (statusIcon != null && icon != null)
            {
                statusIcon.setIcon(IconResources.getIconFromFile(icon));
            }
        }
        else if (trigger instanceof SetMenuEnablementEvent)
        {
            for (MenuEnablementDescriptor d : ((SetMenuEnablementEvent) trigger).getDescriptors())
            {
                // Each descriptor sets the enabled state of one menu item in the menu factory.
                MenuFactory.getInstance().setMenuItemEnablement(d.getSpecification(), d.isEnabled());
            }
        }
        else if (trigger instanceof GetViewEvent && trigger.getSource() instanceof GenericObjectView)
        {
            // Generic views come as many subclasses, which an exact-class map entry can't match,
            // so the command is made here for any of them.
            runCommand(CMD + "GOVGetViewCmd", trigger, trigger.getSource(), null);
        }
        else if (trigger instanceof SaveViewEvent && trigger.getSource() instanceof GenericObjectView)
        {
            // Saving a generic view writes its changed values here rather than through a command.
            saveView((GenericObjectView) trigger.getSource());
        }
        else if (trigger instanceof com.rennovio.metasys.ui.component.command.GetCommandViewEvent && trigger.getSource() instanceof CommandView)
        {
            // Uses the command class when it can be loaded; otherwise loadCommandView reads the
            // commands inline.
            if (commandExists(CMD + "CVGetCommandViewCmd"))
            {
                runCommand(CMD + "CVGetCommandViewCmd", trigger, trigger.getSource(), null);
            }
            else
            {
                loadCommandView((CommandView) trigger.getSource());
            }
        }
        else if (trigger instanceof com.rennovio.metasys.ui.component.event.ShowErrorFrameEvent)
        {
            com.rennovio.metasys.ui.component.error.ErrorFrame.getInstance().showFrame();
        }
        else if (trigger instanceof MenuItemEvent)
        {
            // A menu pick goes to menuItemSelected, which catches a command's failure and shows it
            // in the status bar.
            menuItemSelected(((MenuItemEvent) trigger).getSpecification());
        }
        else if (trigger instanceof LogoutEvent && MetasysProperties.serviceModeIsSimulation())
        {
            // the simulation client has no login to return to: Log Off ends it
            MetasysProperties.metasysFrame.closeSimulation();
        }
        else if (trigger instanceof OpenViewerEvent && !commandExists(CMD + "OpenViewerMcrCmd"))
        {
            // Reached only when the open-viewer command class can't be loaded; otherwise the
            // mapped command handles the event.
            openViewer(((ObjectInstanceWrapper) ((OpenViewerEvent) trigger).getSource()).getNavNode());
        }
        else
        {
            // Everything else goes to the inherited handling, which looks the event up in the map
            // filled by initializeMap.
            super.componentChanged(event);
        }
    }

    /**
     * Makes and runs a command for an event that the map can't hold (its source is any subclass).
     */
    private void runCommand(String className, EventObject trigger, Object source, Object target) throws ComponentException
    {
        // The source and target are passed as given; the generic-view and command-view cases pass
        // no target.
        Command command = getCommandFactory().create(new CommandKey(className), trigger, source, target);
        if (command == null)
        {
            // A command the factory couldn't make is skipped without an error.
            return;
        }
        try
        {
            command.processCommand();
        }
        catch (Exception e)
        {
            // Only the message is carried into the ComponentException.
            throw new ComponentException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads the commands of a command view's item with the remote command itself (what
     * CVGetCommandViewCmd does through ItemSupportWS).
     */
    private void loadCommandView(CommandView view)
    {
        com.rennovio.domain.getcommandview.CommandViewData data = null;
        try
        {
            // The attribute variant of the remote command is configured from its own properties
            // file.
            String props = view.hasPropertyId() ? "/com/rennovio/metasys/command/getpropertycommandviewrmtcmd.properties"
                    : "/com/rennovio/metasys/command/getcommandviewrmtcmd.properties";
            java.util.Properties p = new java.util.Properties();
            java.io.InputStream in = MetasysComponentDirector.class.getResourceAsStream(props);
            try
            {
                // A missing resource makes loading or closing fail, and the catch below reports
                // that as an error on the view.
                p.load(in);
            }
            finally
            {
                in.close();
            }
            com.rennovio.metasys.command.GetCommandViewRmtCmd cmd = new com.rennovio.metasys.command.GetCommandViewRmtCmd(p);
            cmd.setReference(view.getReference());
            if (view.hasPropertyId())
            {
                cmd.setPropertyId(String.valueOf(view.getPropertyId()));
            }
            cmd.processCommand();
            data = cmd.getResult();
            if (data != null && data.getError() != null)
            {
                // A server-reported error goes to the view's status line, and the data is still
                // used for the model below.
                view.setError(data.getError());
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to read the commands of " + view.getReference(), e);
            // Any failure becomes error -1 with the exception's message, and data stays null.
            view.setError(new com.rennovio.domain.core.Error(-1, e.getMessage()));
        }
        // The category falls back to 5 when the reply has no command list or no category, the same
        // default the view starts with.
        Integer category = data != null && data.getCommandList() != null ? data.getCommandList().getItemCategory() : null;
        // setModel runs on every path, so the view's list and Send button are refreshed even after
        // a failure.
        view.setModel(new com.rennovio.metasys.ui.component.command.DefaultCVModel(data), category == null ? 5 : category.intValue());
    }

    /** @return the nodes selected in the navigation tree shown */
    public NavNode[] getNavigationSelection()
    {
        // Reads the static field rather than calling getNavFrame, so no frame is created; any view
        // other than a tree view gives an empty array.
        if (navFrame != null && navFrame.getSelectedView() instanceof com.rennovio.framework.ui.component.tree.NavView)
        {
            return ((com.rennovio.framework.ui.component.tree.NavView) navFrame.getSelectedView()).getSelectedNodes();
        }
        return new NavNode[0];
    }

    /**
     * Writes the values changed in a generic view to its item.
     */
    private void saveView(GenericObjectView view) throws ComponentException
    {
        // Only views backed by the server's model are written; others are ignored.
        if (!(view.getModel() instanceof MetasysGOVModel))
        {
            return;
        }
        try
        {
            // The class version text is parsed as a float; text that isn't a number fails here and
            // is reported like a failed write.
            Float version = view.getClassVersion() == null ? null : Float.valueOf(view.getClassVersion());
            int n = ((MetasysGOVModel) view.getModel()).writeChanges(view.getClassId(), version);
            // The count of values written appears in the main status bar.
            setStatusText(n + " " + LangStringResources.getString("gov.valueswritten"));
        }
        catch (Exception e)
        {
            logger.error("Unable to write " + view.getReference(), e);
            // The failure shows in the view's own status line and is also raised to the caller.
            view.setStatusText(e.getMessage());
            throw new ComponentException(e.getMessage());
        }
    }

    private static boolean commandExists(String className)
    {
        try
        {
            // Class.forName also initializes the class; the check runs on every matching event.
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Runs the action of a menu item: its own action, else its command with the target it needs.
     */
    public void menuItemSelected(MenuItemSpecification spec)
    {
        // A client action wins over a command mapped to the same item.
        Runnable r = menuActions.get(spec);
        if (r != null)
        {
            r.run();
            return;
        }
        String cmd = menuCommands.get(spec);
        if (cmd == null)
        {
            // An item with neither an action nor a command shows "not available" with its label in
            // the status bar.
            setStatusText(LangStringResources.getString("menuframe.notavailable") + ": " + LangStringResources.getString(spec.getMessageKey()));
            return;
        }
        String report = reportTypes.get(spec);
        // Report items get a ReportEvent naming the report type; other items get a MenuItemEvent
        // with its flag false.
        EventObject trigger = report != null ? new ReportEvent(spec, spec.getMessageKey(), report) : new MenuItemEvent(spec, false);
        // The menu item itself is the source, and the target is built from its kind on each pick.
        Command command = getCommandFactory().create(new CommandKey(cmd), trigger, spec, targetOf(menuTargets.get(spec)));
        if (command == null)
        {
            setStatusText(LangStringResources.getString("menuframe.notavailable") + ": " + LangStringResources.getString(spec.getMessageKey()));
            return;
        }
        try
        {
            command.processCommand();
        }
        catch (Exception e)
        {
            // Failures are logged and shown in the status bar, not passed on.
            logger.error("Menu command failed: " + cmd, e);
            setStatusText(e.getMessage());
        }
    }

    private Object targetOf(TargetKind kind)
    {
        // The kind is never null here, because command() records a kind with every mapped command.
        switch (kind)
        {
            case MAP:
                // A new map is built on each call, holding the three shared components under their
                // keys.
                MultipleTargetComponentMap map = new MultipleTargetComponentMap();
                map.put(MultipleTargetComponentMap.DISPLAY_FRAME, getDisplayFrame());
                map.put(MultipleTargetComponentMap.NAVIGATION_FRAME, getNavFrame());
                map.put(MultipleTargetComponentMap.SELECTION_MANAGER, getSelectionManager());
                return map;
            case SELECTION:
                return getSelectionManager();
            case NAVIGATION:
                return getNavFrame();
            case DISPLAY:
                return getDisplayFrame();
            case DIRECTOR:
                return this;
            // NONE, and any other kind not listed, gives no target.
            default:
                return null;
        }
    }

    /**
     * Opens the viewer of a node in the active display panel.
     */
    public void openViewer(NavNode node)
    {
        if (node == null)
        {
            return;
        }
        // The viewer opens in the display panel that is active now.
        DisplayPanel dp = getDisplayFrame().getCurrentLayout().getActiveDisplayPanel();
        // The three flags go to the factory as given, and its result is cast to a tabbed viewer.
        TabbedItemViewer tiv = (TabbedItemViewer) MetasysComponentFactory.instance().createTabbedItemViewer(node, true, true, false);
        dp.addViewer(node.getDisplayValue(), tiv);
        dp.revalidate();
        dp.repaint();
    }

    public void setStatusText(String text)
    {
        // Text set before the status bar exists is dropped; null shows as a single space, which
        // keeps the bar's height.
        if (statusText != null)
        {
            statusText.setText(text == null ? " " : text);
        }
    }

    /**
     * Puts the main screen into the window (after the login) and loads the navigation views.
     */
    public void initializeComponents()
    {
        // Needs createComponents to have run first; otherwise nothing is shown.
        if (rootPane == null || mainPanel == null)
        {
            return;
        }
        // The menus depend on the user's permissions, so they are made after the login.
        menuBar = MenuBarCreationStrategyFactory.getInstance().getMenuBarCreationStrategy().createMenuBar();
        // The strategy is cached by its factory, so later logins build the same kind of bar until
        // the factory is reset.
        rootPane.setJMenuBar(menuBar);
        if (MetasysProperties.serviceModeIsConfig())
        {
            // an archive open at the login turns on the Insert and Query menus
            com.rennovio.metasys.ui.wizard.archive.AbstractArchiveWizard.setArchiveMenusEnablement();
        }
        // The main panel replaces the login screen's contents.
        rootPane.getContentPane().removeAll();
        rootPane.getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Leaving the login screen updates the https label.
        getHttpsLabel().setLoginScreen(false);
        loadNavigationViews();
        // The header reads the alarms every 15 seconds until prepareForDeleteAndLogout stops it.
        getHeaderFrame().startRefresh(HEADER_REFRESH_PERIOD);
        rootPane.revalidate();
        rootPane.repaint();
    }

    /**
     * Fills the navigation frame: the all-items tree of the site, read from the server as it expands.
     */
    public void loadNavigationViews()
    {
        // The server-backed node source is set once and kept for every tree made later.
        if (NavTreeView.getDefaultNavNodeSource() == null)
        {
            NavTreeView.setDefaultNavNodeSource(new ServerNavNodeSource());
        }
        NavFrame nav = getNavFrame();
        // Views from an earlier login are removed before the new tree is added.
        nav.removeAllViews();
        // The root has an empty reference and is labelled as all items; its children come from the
        // node source.
        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        root.setLabel(LangStringResources.getString("navtree.allitems"));
        root.setIsParent(true);
        root.setType("Hardware");
        ViewDefinition def = new ViewDefinition("", 0, ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, "Hardware");
        def.setTitle(LangStringResources.getString("navtree.allitems"));
        NavTreeView tree = new NavTreeView(def, root, NavTreeView.getDefaultNavNodeSource());
        tree.setTitle(def.getTitle());
        nav.addView(tree);
        // When the root already has children, the first one becomes the framework's root node and
        // the top row is expanded.
        if (root.getChildCount() > 0)
        {
            FrameworkProperties.setRootNode((NavNode) root.getChildAt(0));
            tree.getTree().expandRow(0);
        }
    }

    /**
     * Opens the views the user starts with: the active panel stays empty until a node is opened.
     */
    public void loadStartupViews()
    {
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                // Activates the default display panel on the event thread, so that nodes opened
                // later land there.
                getSelectionManager().activateContainer(getDisplayFrame().getDefaultDisplayPanel());
            }
        });
    }

    /**
     * Gives the window the colour of its service mode (the configuration tool and simulation stand out).
     */
    public void updateServiceModeColor()
    {
        if (rootPane == null)
        {
            return;
        }
        Color c = null;
        // Simulation is tested first, so it wins if both modes report true; online mode gets no
        // colour.
        if (MetasysProperties.serviceModeIsSimulation())
        {
            c = new Color(0xE8C66B);
        }
        else if (MetasysProperties.serviceModeIsConfig())
        {
            c = new Color(0x9FC5A8);
        }
        // Draws a 3-pixel line border in the mode's colour, or removes the border.
        rootPane.setBorder(c == null ? null : BorderFactory.createLineBorder(c, 3));
    }

    /**
     * Before a logout: each viewer shown is taken out of its panel, prepared for delete once (false
     * when one refuses); then the header stops reading the alarms. The director keeps its event map
     * for the next login.
     */
    public boolean prepareForDeleteAndLogout()
    {
        for (DisplayPanel p : getDisplayFrame().getDisplayPanels())
        {
            // The first panel that refuses stops the loop: the panels before it stay emptied, and
            // the header keeps refreshing.
            if (!p.removeSingleItem(p.getCurrentViewer()))
            {
                return false;
            }
        }
        // Stops the alarm refresh that initializeComponents started.
        getHeaderFrame().stopRefresh();
        return true;
    }

    public boolean prepareForDelete()
    {
        boolean ok = true;
        for (DisplayPanel p : getDisplayFrame().getDisplayPanels())
        {
            if (p.getCurrentViewer() != null)
            {
                // The &= asks every viewer, even after one has refused.
                ok &= p.getCurrentViewer().prepareForDelete();
            }
        }
        // The inherited clean-up runs only when every viewer agreed.
        return ok && super.prepareForDelete();
    }

    private static void runOnEventThread(Runnable r)
    {
        // On the event thread the work runs directly, because invokeAndWait can't be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored, and the call returns without waiting for the work.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown by the work is logged through its cause, and the caller
            // continues.
            logger.error("Unable to build the main window", e.getCause());
        }
    }
}
