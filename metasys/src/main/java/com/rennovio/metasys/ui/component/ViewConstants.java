/*
 * Integer identifiers for wizard kinds and view kinds, inheriting the attribute id constants so
 * one static import brings in both sets. ViewFactory switches on these values to pick which view
 * to build, so each value handled there must be distinct and a compile-time constant. Values with
 * no case in that switch, such as 658 to 660 or 118, fall to the generic object view.
 */
package com.rennovio.metasys.ui.component;

public class ViewConstants extends AttributeIdConstants {

    /**
     * Wizard ids 1 to 8 share the same switch in ViewFactory as the view ids, which all start at
     * 23, so the two ranges must not overlap.
     */
    public static final int WIZARD_DECK = 1;
    public static final int WIZARD_CALENDAR = 2;
    public static final int WIZARD_INTERLOCK_ACTIONS = 3;
    public static final int WIZARD_INTERLOCK_DEFINITIONS = 4;
    public static final int WIZARD_GROUP_MEMBERS = 5;
    public static final int WIZARD_MCO_ACTIONS = 6;
    public static final int WIZARD_EEO = 7;
    public static final int WIZARD_GENERIC = 8;


    //To allow the Online View Tables to have a name for the view of 23, to be used if no equivalent exists in the view table, the following constant was created
    public static final int VIEW_GENERIC = 23;

    //For each category, a mirror was created, so each category has an index representation in the jci_class, and a view id
    //The view ID is needed in order to grab the references for events like NewItem

    public static final int FOCUS_VIEW_ID = VIEW_GENERIC;
    /**
     * No case in ViewFactory handles 27, so a request for it yields the generic object view.
     */
    public static final int CONFIG_VIEW_ID = 27;

    /**
     * All three category ids share a single branch in ViewFactory that builds a category view.
     */
    public static final int VIEW_GIO_CATEGORY_INPUTS = 57;
    public static final int VIEW_GIO_CATEGORY_OUTPUTS = 58;
    public static final int VIEW_GIO_CATEGORY_PARAMETERS = 59;

    /**
     * ViewFactory picks among a hardware view, an IPFD hardware view and the generic view by the
     * definition's class id.
     */
    public static final int VIEW_HARDWARE = 33;
    /**
     * Viewer ids build viewers; in ViewFactory.createViews, a viewer with a model gets later
     * definitions with the same mapping key added to it as sub-views.
     */
    public static final int VIEWER_TREND_EXT = 29;
    public static final int VIEWER_TOTALIZATION_EXT = 30;
    public static final int VIEWER_ALARM_EXT = 31;

    public static final int VIEWER_LOAD_EXT = 77;
    public static final int VIEWER_AVERAGING_EXT = 81;

    public static final int VIEW_SCHEDULE = 34;
    public static final int VIEW_LOGIC_TOOL = 35;
    public static final int VIEW_CALENDAR = 36;
    public static final int VIEW_ENGINEERING = 37;
    public static final int VIEW_INTERLOCK_DEFINITIONS = 38;
    public static final int VIEW_INTERLOCK_ACTIONS = 39;
    public static final int VIEW_MCO_ACTIONS = 39;      // Note that VIEW_MCO_ACTIONS MUST equal VIEW_INTERLOCK_ACTIONS
    /**
     * Shares 39 with the two constants above, so in ViewFactory it also reaches createActionsView.
     */
    public static final int VIEW_ACTION_TABLES = 39;
    public static final int VIEW_SUMMARY = 40;
    /**
     * On Mac, a Graphics+ class definition gets an error view instead of a graphic.
     */
    public static final int VIEW_GRAPHIC = 41;
    public static final int VIEW_TREND_STUDY = 42;
    public static final int VIEW_GROUP_MEMBERS = 43;
    public static final int VIEW_EEO = 44;

    public static final int VIEW_COMMUNICATION = 45;
    public static final int VIEW_NETWORK = 46;
    public static final int VIEW_EMAIL = 47;
    public static final int VIEW_PAGER = 48;
    public static final int VIEW_PRINTER = 49;
    public static final int VIEW_SNMP = 50;
    public static final int VIEW_USER_NAVIGATION_TREE = 51;
    public static final int VIEW_HARDWARE_NAVIGATION_TREE = 52;
    public static final int EXPERT_NAV_VIEW_ID = 53;

    public static final int VIEW_NOTIFICATION_RECIPIENTS = 54;
    public static final int VIEWER_RESOURCE_FILE_EXT = 55;

    public static final int VIEW_SITE = 56;

    public static final int VIEW_DLLR_PROFILE = 78;
    public static final int VIEW_DLLR_LOAD_SUMMARY = 79;
    public static final int VIEW_EDM_DEMAND = 83;


    public static final int VIEW_SUMMARY_DEF = 84;
    /**
     * ViewFactory loads the summary for definition index 0 right after creating this view.
     */
    public static final int VIEW_TAILORED_SUMMARY = 85;
    public static final int VIEW_ASSOCIATED_GRAPHIC = 86;

    public static final int VIEW_CUSTOM_OBJECT_CATEGORY = 87;

    public static final int VIEW_BACNET_TLM = 88;

    public static final int VIEW_USER_DEFINED_ENUMERATIONS = 89;
    public static final int VIEW_MAPPER_BACNET_TREND = 90;

    public static final int VIEW_SYSLOG = 92;

    public static final int VIEW_SPACE_NAVIGATION_TREE = 93;
    
    public static final int VIEW_EQUIPMENT_DEFINITION_EDITOR = 94; 
    
    public static final int VIEW_EQUIPMENT = 95;
    
    public static final int VIEW_POINT_LIST_EDITOR = 96;
    
    /**
     * Built from the definition's reference alone, with null as the second argument.
     */
    public static final int VIEW_PARAMETER_SHEET = 97;

    public static final int VIEW_TREND = 101;
    public static final int VIEW_ALARM = 102;
    public static final int VIEW_TOTALIZATION = 103;
    public static final int VIEW_NAVIGATION_TREE = 104;
    public static final int VIEW_MCO = 105;

    public static final int VIEW_RESOURCE_FILE = 106;

    public static final int VIEW_USER_TREE = 118;
    public static final int VIEW_LOAD = 138;

    public static final int VIEW_ANALOG_LOAD_EXT = 658;
    public static final int VIEW_BINARY_LOAD_EXT = 659;
    public static final int VIEW_MULTISTATE_LOAD_EXT = 660;
    public static final int VIEW_AVERAGING = 677;

    /**
     * A boxed Integer, so it cannot be a switch case label; -1 lies outside every id above.
     */
    public static final Integer VIEW_ID_DEFAULT = new Integer(-1);

    /**
     * Protected, so only subclasses and classes in this package can create instances.
     */
    protected ViewConstants() {
        super();

    }

}
