/*
 * Declares the menu items as shared constants, each built from a resource key and a kind, ITEM or
 * CHECKBOX. The single package-private constructor hands the key and kind to
 * MenuItemSpecification, together with two nulls and true. Code in this package, such as
 * MetasysMenuActions, attaches actions to items by passing these instances to the director.
 * authorize hands a Swing JMenuItem and its specification to the menu factory. getComponentFactory
 * ties the base class to MetasysComponentFactory's instance.
 */
package com.rennovio.metasys.ui.component;

import javax.swing.JMenuItem;

import com.rennovio.framework.ui.component.BaseComponentFactory;
import com.rennovio.framework.ui.component.menu.MenuItemSpecification;
import com.rennovio.metasys.ui.component.menu.MenuFactory;

/**
 * The items of the Online and Config menu bars. Each item's label is read under its key; picking it
 * fires a MenuItemEvent that the component director turns into the item's action.
 */
public class MetasysMenuItemSpecification extends MenuItemSpecification
{
    /**
     * Short aliases of the base class's kind tokens keep the table below readable. They are
     * declared above the constants, so they already hold their values when each constant is built.
     */
    private static final String ITEM = MenuItemSpecification.ITEM;
    /**
     * Four constants use CHECKBOX: VIEW_ALARM_POPUPS, VIEW_ITEM_NAMES, VIEW_PRODUCT_VERSION_LABELS
     * and VIEW_VALIDATION_LABELS. Every other constant uses ITEM.
     */
    private static final String CHECKBOX = MenuItemSpecification.CHECKBOX;

    /**
     * Constants are in alphabetical order of their names. Each key starts with menuframe. followed
     * by a menu part such as action, item, insert, tools or view. A name's prefix does not always
     * match that part: CPM_VIEWER and SCT_HELP sit under menuframe.item.
     */
    public static final MetasysMenuItemSpecification ACTION_ADD_GENERAL_ANNOTATION = new MetasysMenuItemSpecification("menuframe.action.add_general_annotation", ITEM);
    public static final MetasysMenuItemSpecification ACTION_ANNOTATIONS = new MetasysMenuItemSpecification("menuframe.action.annotations", ITEM);
    public static final MetasysMenuItemSpecification ACTION_CLEAR_AUDIT_LOG = new MetasysMenuItemSpecification("menuframe.action.clear_audit_log", ITEM);
    /**
     * MetasysMenuActions runs the command view for this item only when exactly one node is
     * selected and that node has commands.
     */
    public static final MetasysMenuItemSpecification ACTION_COMMANDS = new MetasysMenuItemSpecification("menuframe.action.commands", ITEM);
    /**
     * Its action passes the selection current at pick time to ToolWizards.discoverSite.
     */
    public static final MetasysMenuItemSpecification ACTION_DISCOVER_SITE = new MetasysMenuItemSpecification("menuframe.action.discover_site", ITEM);
    public static final MetasysMenuItemSpecification ACTION_EMPTY = new MetasysMenuItemSpecification("menuframe.action.empty", ITEM);
    public static final MetasysMenuItemSpecification ACTION_EXPORT_ALL_CAF_FILES = new MetasysMenuItemSpecification("menuframe.action.export_all_caf_files", ITEM);
    public static final MetasysMenuItemSpecification ACTION_EXPORT_CAF_FILE = new MetasysMenuItemSpecification("menuframe.action.export_caf_file", ITEM);
    public static final MetasysMenuItemSpecification ACTION_EXPORT_EQUIPMENT_DEF = new MetasysMenuItemSpecification("menuframe.action.export_equipment_def", ITEM);
    public static final MetasysMenuItemSpecification ACTION_EXPORT_SUMMARY_DEF = new MetasysMenuItemSpecification("menuframe.action.export_summary_def", ITEM);
    public static final MetasysMenuItemSpecification ACTION_IMPORT_EQUIPMENT_DEF = new MetasysMenuItemSpecification("menuframe.action.import_equipment_def", ITEM);
    public static final MetasysMenuItemSpecification ACTION_IMPORT_INTEGRATION = new MetasysMenuItemSpecification("menuframe.action.import_integration", ITEM);
    public static final MetasysMenuItemSpecification ACTION_IMPORT_SUMMARY_DEF = new MetasysMenuItemSpecification("menuframe.action.import_summary_def", ITEM);
    public static final MetasysMenuItemSpecification ACTION_LOCATE_IN_TREE = new MetasysMenuItemSpecification("menuframe.action.locate_in_tree", ITEM);
    public static final MetasysMenuItemSpecification ACTION_MODIFY = new MetasysMenuItemSpecification("menuframe.action.modify", ITEM);
    /**
     * Its action accepts only a single selected node whose class id is 807; anything else gets the
     * select-one-item status text.
     */
    public static final MetasysMenuItemSpecification ACTION_OPEN_DISCOVERY_EXISTING_EQUIPMENT_DEF = new MetasysMenuItemSpecification("menuframe.action.open_discovery_existing_equipment_def", ITEM);
    public static final MetasysMenuItemSpecification ACTION_REFRESH = new MetasysMenuItemSpecification("menuframe.action.refresh", ITEM);
    public static final MetasysMenuItemSpecification ACTION_REFRESH_ALL_TABS = new MetasysMenuItemSpecification("menuframe.action.refresh_all_tabs", ITEM);
    public static final MetasysMenuItemSpecification ACTION_REFRESH_CURRENT_TABS = new MetasysMenuItemSpecification("menuframe.action.refresh_current_tabs", ITEM);
    public static final MetasysMenuItemSpecification ACTION_REMOVE_FROM_SITE = new MetasysMenuItemSpecification("menuframe.action.remove_from_site", ITEM);
    public static final MetasysMenuItemSpecification ACTION_RENAME = new MetasysMenuItemSpecification("menuframe.action.rename", ITEM);
    public static final MetasysMenuItemSpecification ACTION_SCT_EXPORT_CONTROLLERTEMPLATE = new MetasysMenuItemSpecification("menuframe.action.sct_export_controllertemplate", ITEM);
    public static final MetasysMenuItemSpecification ACTION_SCT_IMPORT_CONTROLLERTEMPLATE = new MetasysMenuItemSpecification("menuframe.action.sct_import_controllertemplate", ITEM);
    public static final MetasysMenuItemSpecification ACTION_SHOW_EXTENSIONS = new MetasysMenuItemSpecification("menuframe.action.show_extensions", ITEM);
    public static final MetasysMenuItemSpecification ACTION_START_SIMULATION = new MetasysMenuItemSpecification("menuframe.action.start_simulation", ITEM);
    public static final MetasysMenuItemSpecification ACTION_TBD = new MetasysMenuItemSpecification("menuframe.action.tbd", ITEM);
    public static final MetasysMenuItemSpecification ACTION_VIEW_GENERAL_ANNOTATION = new MetasysMenuItemSpecification("menuframe.action.view_general_annotation", ITEM);
    /**
     * CPM_VIEWER through EQUIPMENT_DISCOVERY use the item, edit or item-prefixed keys shown; the
     * two DR_ constants share the menuframe.item part.
     */
    public static final MetasysMenuItemSpecification CPM_VIEWER = new MetasysMenuItemSpecification("menuframe.item.cpm_viewer", ITEM);
    public static final MetasysMenuItemSpecification DEVICE_STATES = new MetasysMenuItemSpecification("menuframe.item.device_states", ITEM);
    public static final MetasysMenuItemSpecification DR_DIAGNOSTICS = new MetasysMenuItemSpecification("menuframe.item.dr_diagnostics", ITEM);
    public static final MetasysMenuItemSpecification DR_SHUTDOWN = new MetasysMenuItemSpecification("menuframe.item.dr_shutdown", ITEM);
    public static final MetasysMenuItemSpecification EDIT_COPY = new MetasysMenuItemSpecification("menuframe.edit.copy", ITEM);
    public static final MetasysMenuItemSpecification EDIT_DELETE_ITEMS = new MetasysMenuItemSpecification("menuframe.edit.delete_items", ITEM);
    public static final MetasysMenuItemSpecification EDIT_PASTE = new MetasysMenuItemSpecification("menuframe.edit.paste", ITEM);
    public static final MetasysMenuItemSpecification EQUIPMENT_DISCOVERY = new MetasysMenuItemSpecification("menuframe.item.equipment_discovery", ITEM);
    /**
     * Opens a global search view in the active display panel, whose results view reports changes
     * to the director. The open, save and delete constants below extend the same key stem with a
     * suffix.
     */
    public static final MetasysMenuItemSpecification GLOBAL_SEARCH = new MetasysMenuItemSpecification("menuframe.item.global_search", ITEM);
    public static final MetasysMenuItemSpecification GLOBAL_SEARCH_DELETE = new MetasysMenuItemSpecification("menuframe.item.global_search_delete", ITEM);
    public static final MetasysMenuItemSpecification GLOBAL_SEARCH_OPEN = new MetasysMenuItemSpecification("menuframe.item.global_search_open", ITEM);
    public static final MetasysMenuItemSpecification GLOBAL_SEARCH_SAVE = new MetasysMenuItemSpecification("menuframe.item.global_search_save", ITEM);
    /**
     * Opens an about dialog listing the site version information, centred on the root frame.
     */
    public static final MetasysMenuItemSpecification HELP_ABOUT_METASYS = new MetasysMenuItemSpecification("menuframe.help.about_metasys", ITEM);
    /**
     * This item, HELP_METASYS_HELP and SCT_HELP share one Runnable in MetasysMenuActions that does
     * nothing when run.
     */
    public static final MetasysMenuItemSpecification HELP_METASYS_GRAPHICS_HELP = new MetasysMenuItemSpecification("menuframe.help.metasys_graphics_help", ITEM);
    public static final MetasysMenuItemSpecification HELP_METASYS_HELP = new MetasysMenuItemSpecification("menuframe.help.metasys_help", ITEM);
    /**
     * MetasysMenuActions wires seven insert items through its insert helper. INSERT_OBJECT,
     * INSERT_FIELD_POINT, INSERT_INTEGRATION, INSERT_SUPERVISORY_DEVICE and INSERT_METASYS_SERVER
     * open the wizard's type page; INSERT_FOLDER and INSERT_EQUIPMENT_DEFINITION go straight to
     * one class.
     */
    public static final MetasysMenuItemSpecification INSERT_CONTROL_SYSTEM = new MetasysMenuItemSpecification("menuframe.insert.control_system", ITEM);
    /**
     * Its wizard gets class id 807 and a default base name read from the resources.
     */
    public static final MetasysMenuItemSpecification INSERT_EQUIPMENT_DEFINITION = new MetasysMenuItemSpecification("menuframe.insert.equipment_definition", ITEM);
    public static final MetasysMenuItemSpecification INSERT_FIELD_DEVICE = new MetasysMenuItemSpecification("menuframe.insert.field_device", ITEM);
    public static final MetasysMenuItemSpecification INSERT_FIELD_POINT = new MetasysMenuItemSpecification("menuframe.insert.field_point", ITEM);
    /**
     * Its wizard gets a fixed class id and the folder default base name instead of a type page.
     */
    public static final MetasysMenuItemSpecification INSERT_FOLDER = new MetasysMenuItemSpecification("menuframe.insert.folder", ITEM);
    public static final MetasysMenuItemSpecification INSERT_GRAPHIC = new MetasysMenuItemSpecification("menuframe.insert.graphic", ITEM);
    public static final MetasysMenuItemSpecification INSERT_INTEGRATION = new MetasysMenuItemSpecification("menuframe.insert.integration", ITEM);
    public static final MetasysMenuItemSpecification INSERT_METASYS_SERVER = new MetasysMenuItemSpecification("menuframe.insert.metasys_server", ITEM);
    public static final MetasysMenuItemSpecification INSERT_NAVIGATION_VIEW = new MetasysMenuItemSpecification("menuframe.insert.navigation_view", ITEM);
    public static final MetasysMenuItemSpecification INSERT_OBJECT = new MetasysMenuItemSpecification("menuframe.insert.object", ITEM);
    public static final MetasysMenuItemSpecification INSERT_SCT_SUMMARY_DEF_VIEW = new MetasysMenuItemSpecification("menuframe.insert.sct_summary_def_view", ITEM);
    public static final MetasysMenuItemSpecification INSERT_SITE = new MetasysMenuItemSpecification("menuframe.insert.site", ITEM);
    public static final MetasysMenuItemSpecification INSERT_SUMMARY_DEF_VIEW = new MetasysMenuItemSpecification("menuframe.insert.summary_def_view", ITEM);
    public static final MetasysMenuItemSpecification INSERT_SUPERVISORY_DEVICE = new MetasysMenuItemSpecification("menuframe.insert.supervisory_device", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.trendStudy instead of the object
     * wizard.
     */
    public static final MetasysMenuItemSpecification INSERT_TREND_STUDY = new MetasysMenuItemSpecification("menuframe.insert.trend_study", ITEM);
    public static final MetasysMenuItemSpecification INSERT_XAML_GRAPHIC = new MetasysMenuItemSpecification("menuframe.insert.xaml_graphic", ITEM);
    /**
     * ITEM_CLOSE_ARCHIVE, ITEM_CREATE_ARCHIVE_COPY and ITEM_OPEN_ARCHIVE call ArchiveWizards
     * without looking at the tree selection.
     */
    public static final MetasysMenuItemSpecification ITEM_CLOSE_ARCHIVE = new MetasysMenuItemSpecification("menuframe.item.close_archive", ITEM);
    public static final MetasysMenuItemSpecification ITEM_CREATE_ARCHIVE_COPY = new MetasysMenuItemSpecification("menuframe.item.create_archive_copy", ITEM);
    /**
     * Its key also titles the delete-archive choice dialog and starts the success message. Editing
     * that one resource string changes the menu label and both texts.
     */
    public static final MetasysMenuItemSpecification ITEM_DELETE_ARCHIVE = new MetasysMenuItemSpecification("menuframe.item.delete_archive", ITEM);
    /**
     * The same key titles the export result dialog in archiveData, and ITEM_IMPORT_ITEM's key does
     * the same for an import.
     */
    public static final MetasysMenuItemSpecification ITEM_EXPORT_ITEM = new MetasysMenuItemSpecification("menuframe.item.export_item", ITEM);
    public static final MetasysMenuItemSpecification ITEM_IMPORT_ITEM = new MetasysMenuItemSpecification("menuframe.item.import_item", ITEM);
    public static final MetasysMenuItemSpecification ITEM_NEW_ARCHIVE = new MetasysMenuItemSpecification("menuframe.item.new_archive", ITEM);
    public static final MetasysMenuItemSpecification ITEM_OPEN_ARCHIVE = new MetasysMenuItemSpecification("menuframe.item.open_archive", ITEM);
    /**
     * Its action only calls PrintUtil.pageSetup.
     */
    public static final MetasysMenuItemSpecification ITEM_PAGE_SETUP = new MetasysMenuItemSpecification("menuframe.item.page_setup", ITEM);
    public static final MetasysMenuItemSpecification ITEM_PRINT = new MetasysMenuItemSpecification("menuframe.item.print", ITEM);
    public static final MetasysMenuItemSpecification ITEM_PRINT_PREVIEW = new MetasysMenuItemSpecification("menuframe.item.print_preview", ITEM);
    public static final MetasysMenuItemSpecification MESSENGER_VIEWER = new MetasysMenuItemSpecification("menuframe.item.messenger_viewer", ITEM);
    /**
     * N2 tool keys nest one level deeper than the other tools, under menuframe.tools.n2tools.
     */
    public static final MetasysMenuItemSpecification N2_TOOLS_CCT = new MetasysMenuItemSpecification("menuframe.tools.n2tools.cct", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_DX_COMMISSIONING = new MetasysMenuItemSpecification("menuframe.tools.n2tools.dx_commissioning", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_GX_TOOL = new MetasysMenuItemSpecification("menuframe.tools.n2tools.gx_tool", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_HVAC_PRO = new MetasysMenuItemSpecification("menuframe.tools.n2tools.hvac_pro", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_MAP_EXPORT = new MetasysMenuItemSpecification("menuframe.tools.n2tools.map_export", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_N2_DEVICE_LOADER = new MetasysMenuItemSpecification("menuframe.tools.n2tools.n2_device_loader", ITEM);
    public static final MetasysMenuItemSpecification N2_TOOLS_XTM_CONFIGURATOR = new MetasysMenuItemSpecification("menuframe.tools.n2tools.xtm_configurator", ITEM);
    public static final MetasysMenuItemSpecification NEW_SCHEDULED_REPORT = new MetasysMenuItemSpecification("menuframe.item.new_scheduled_report", ITEM);
    /**
     * Panel layout keys nest under menuframe.view.panellayout, one key per layout shape.
     */
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_FOUR_PANEL = new MetasysMenuItemSpecification("menuframe.view.panellayout.four_panel", ITEM);
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_SINGLE_PANEL = new MetasysMenuItemSpecification("menuframe.view.panellayout.single_panel", ITEM);
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_THREE_PANEL_HORIZONTAL = new MetasysMenuItemSpecification("menuframe.view.panellayout.three_panel_horizontal", ITEM);
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_THREE_PANEL_VERTICAL = new MetasysMenuItemSpecification("menuframe.view.panellayout.three_panel_vertical", ITEM);
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_TWO_PANEL_HORIZONTAL = new MetasysMenuItemSpecification("menuframe.view.panellayout.two_panel_horizontal", ITEM);
    public static final MetasysMenuItemSpecification PANEL_LAYOUT_TWO_PANEL_VERTICAL = new MetasysMenuItemSpecification("menuframe.view.panellayout.two_panel_vertical", ITEM);
    /**
     * Report query keys sit under their own menuframe.query part.
     */
    public static final MetasysMenuItemSpecification QUERY_ALARM_REPORT = new MetasysMenuItemSpecification("menuframe.query.alarm_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_DISABLED_REPORT = new MetasysMenuItemSpecification("menuframe.query.disabled_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_DORMANT_USER_REPORT = new MetasysMenuItemSpecification("menuframe.query.dormant_user_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_OFFLINE_REPORT = new MetasysMenuItemSpecification("menuframe.query.offline_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_OUT_OF_SERVICE_REPORT = new MetasysMenuItemSpecification("menuframe.query.out_of_service_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_OVERRIDE_REPORT = new MetasysMenuItemSpecification("menuframe.query.override_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_SUPERVISORY_OVERRIDE_REPORT = new MetasysMenuItemSpecification("menuframe.query.supervisory_override_report", ITEM);
    public static final MetasysMenuItemSpecification QUERY_TROUBLE_REPORT = new MetasysMenuItemSpecification("menuframe.query.trouble_report", ITEM);
    public static final MetasysMenuItemSpecification RAPID_ARCHIVE_FIELD_CONTROLLER = new MetasysMenuItemSpecification("menuframe.item.rapid_archive_field_controller", ITEM);
    public static final MetasysMenuItemSpecification ROUTED_MSGS = new MetasysMenuItemSpecification("menuframe.item.routed_msgs", ITEM);
    public static final MetasysMenuItemSpecification SCT_HELP = new MetasysMenuItemSpecification("menuframe.item.sct_help", ITEM);
    /**
     * Its key also titles the interface choice dialog and starts the text of its error boxes.
     */
    public static final MetasysMenuItemSpecification SELECT_NETWORK_INTERFACE = new MetasysMenuItemSpecification("menuframe.item.select_network_interface", ITEM);
    /**
     * Opens a new security frame, parented to the root frame, on every pick.
     */
    public static final MetasysMenuItemSpecification TOOLS_ADMINISTRATOR = new MetasysMenuItemSpecification("menuframe.tools.administrator", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_ALL_ITEMS_ORGANIZER = new MetasysMenuItemSpecification("menuframe.tools.all_items_organizer", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.certificates.
     */
    public static final MetasysMenuItemSpecification TOOLS_CERTIFICATE_MANAGEMENT = new MetasysMenuItemSpecification("menuframe.tools.certificate_management", ITEM);
    /**
     * Opens a new change-password dialog centred on the root frame.
     */
    public static final MetasysMenuItemSpecification TOOLS_CHANGE_PASSWORD = new MetasysMenuItemSpecification("menuframe.tools.change_password", ITEM);
    /**
     * Refuses with an error box when no archive name is set; otherwise it starts a backup thread
     * for the open archive.
     */
    public static final MetasysMenuItemSpecification TOOLS_DATABASE_CREATE_BACKUP = new MetasysMenuItemSpecification("menuframe.tools.database_create_backup", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_DATABASE_EXPORT = new MetasysMenuItemSpecification("menuframe.tools.database_export", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.databaseImport.
     */
    public static final MetasysMenuItemSpecification TOOLS_DATABASE_IMPORT = new MetasysMenuItemSpecification("menuframe.tools.database_import", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_DATABASE_REINDEX = new MetasysMenuItemSpecification("menuframe.tools.database_reindex", ITEM);
    /**
     * Calls ArchiveWizards.restore without looking at the selection.
     */
    public static final MetasysMenuItemSpecification TOOLS_DATABASE_RESTORE_BACKUP = new MetasysMenuItemSpecification("menuframe.tools.database_restore_backup", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_DIAGNOSTICS_ARCHIVE_STATS_TOOL = new MetasysMenuItemSpecification("menuframe.tools.diagnostics_archive_stats_tool", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_DIAGNOSTICS_DEVICE_DISCOVERY = new MetasysMenuItemSpecification("menuframe.tools.diagnostics_device_discovery", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.debugFiles.
     */
    public static final MetasysMenuItemSpecification TOOLS_DIAGNOSTICS_GET_DEBUG_FILES = new MetasysMenuItemSpecification("menuframe.tools.diagnostics_get_debug_files", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.loadArchive.
     */
    public static final MetasysMenuItemSpecification TOOLS_LOAD_ARCHIVE = new MetasysMenuItemSpecification("menuframe.tools.load_archive", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_MARS = new MetasysMenuItemSpecification("menuframe.tools.mars", ITEM);
    /**
     * Opens the preferences dialog through its static showDialog.
     */
    public static final MetasysMenuItemSpecification TOOLS_PREFERENCES = new MetasysMenuItemSpecification("menuframe.tools.preferences", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_SECURITY_BACKUPRESTORE = new MetasysMenuItemSpecification("menuframe.tools.security_backuprestore", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_SPACES_TREE_EDITOR = new MetasysMenuItemSpecification("menuframe.tools.spaces_tree_editor", ITEM);
    /**
     * Passes the selection current at pick time to ToolWizards.trunkUtilities.
     */
    public static final MetasysMenuItemSpecification TOOLS_TRUNK_UTILITIES = new MetasysMenuItemSpecification("menuframe.tools.trunk_utilities", ITEM);
    public static final MetasysMenuItemSpecification TOOLS_USER_PROFILE = new MetasysMenuItemSpecification("menuframe.tools.user_profile", ITEM);
    public static final MetasysMenuItemSpecification VIEW_ACTION_Q = new MetasysMenuItemSpecification("menuframe.view.action_q", ITEM);
    /**
     * Each pick inverts the user's default alarm pop-up setting and saves the local preferences.
     */
    public static final MetasysMenuItemSpecification VIEW_ALARM_POPUPS = new MetasysMenuItemSpecification("menuframe.view.alarm_popups", CHECKBOX);
    /**
     * Opens an audit viewer over the root node reference in the active display panel, or does
     * nothing without one.
     */
    public static final MetasysMenuItemSpecification VIEW_AUDIT_VIEWER = new MetasysMenuItemSpecification("menuframe.view.audit_viewer", ITEM);
    public static final MetasysMenuItemSpecification VIEW_CHANGE_RESULTS = new MetasysMenuItemSpecification("menuframe.view.change_results", ITEM);
    /**
     * Opens an event viewer over the root node reference in the active display panel, or does
     * nothing without one.
     */
    public static final MetasysMenuItemSpecification VIEW_EVENT_VIEWER = new MetasysMenuItemSpecification("menuframe.view.event_viewer", ITEM);
    /**
     * Each pick inverts the extended-labels setting and saves the local preferences.
     */
    public static final MetasysMenuItemSpecification VIEW_ITEM_NAMES = new MetasysMenuItemSpecification("menuframe.view.item_names", CHECKBOX);
    public static final MetasysMenuItemSpecification VIEW_PARAMETER_SHEET_VIEWER = new MetasysMenuItemSpecification("menuframe.view.parameter_sheet_viewer", ITEM);
    public static final MetasysMenuItemSpecification VIEW_PRODUCT_VERSION_LABELS = new MetasysMenuItemSpecification("menuframe.view.product_version_labels", CHECKBOX);
    public static final MetasysMenuItemSpecification VIEW_SCHEDULED_REPORT = new MetasysMenuItemSpecification("menuframe.view.scheduled_report", ITEM);
    public static final MetasysMenuItemSpecification VIEW_SELECTED_ITEM = new MetasysMenuItemSpecification("menuframe.view.selected_item", ITEM);
    /**
     * Its key also forms the start of the viewer tab title, followed by " - " and the node's
     * display value.
     */
    public static final MetasysMenuItemSpecification VIEW_TAILORED_SUMMARY_VIEWER = new MetasysMenuItemSpecification("menuframe.view.tailored_summary_viewer", ITEM);
    /**
     * Needs at least one selected node and a default display panel; otherwise the select-items
     * status text is shown.
     */
    public static final MetasysMenuItemSpecification VIEW_TREND_VIEWER = new MetasysMenuItemSpecification("menuframe.view.trend_viewer", ITEM);
    public static final MetasysMenuItemSpecification VIEW_UPGRADE_LOG = new MetasysMenuItemSpecification("menuframe.view.upgrade_log", ITEM);
    public static final MetasysMenuItemSpecification VIEW_VALIDATION_LABELS = new MetasysMenuItemSpecification("menuframe.view.validation_labels", CHECKBOX);
    public static final MetasysMenuItemSpecification VIEW_VALIDATION_SETTINGS = new MetasysMenuItemSpecification("menuframe.view.validation_settings", ITEM);

    /**
     * Package-private, so only classes in this package can add items. Every item passes the same
     * two nulls and true to the base constructor, differing only in key and kind.
     */
    MetasysMenuItemSpecification(String messageKey, String type)
    {
        super(messageKey, null, null, true, type);
    }

    /**
     * Applies the enablement the menu factory holds for this item and registers the item with it.
     */
    protected void authorize(JMenuItem item)
    {
        // MenuFactory is fetched through getInstance on every call, and this specification is
        // passed along with the item.
        MenuFactory.getInstance().register(this, item);
    }

    /**
     * Points the base class at MetasysComponentFactory.instance(), the same factory
     * MetasysMenuActions uses to create views and directable commands.
     */
    protected BaseComponentFactory getComponentFactory()
    {
        return MetasysComponentFactory.instance();
    }
}
