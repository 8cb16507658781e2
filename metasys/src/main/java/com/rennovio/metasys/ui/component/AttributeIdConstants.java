/*
 * Gathers integer attribute identifiers under readable names for use across the UI code. Each one
 * is a public static final int set from a literal or another constant, so the compiler inlines the
 * value into every class that uses it. A changed value therefore only reaches callers once they
 * are recompiled. The class holds no state and has no methods, and its values are grouped roughly
 * by range but are neither strictly sorted nor all distinct.
 */
package com.rennovio.metasys.ui.component;

/**
 * This class defines a set of attribute identifier constants.
 */
public class AttributeIdConstants
{
    /**
     * Nothing here checks that a value is unique or in range, so a new constant has to be checked
     * against the whole class, not just its neighbours.
     */
    public final static int DESCRIPTION_ATTR                    =   28;
    public final static int EVENT_TYPE_ATTR                     =   37;
    public final static int FILE_SIZE_ATTR                      =   42;
    public final static int FIRMWARE_VERSION                    =   44;
    public final static int NUMBER_OF_STATES_ATTR               =   74;
    public final static int OBJID_ATTR                          =   75;
    public final static int OBJECT_NAME_ATTR                    =   77;
    public final static int BAC_OBJECT_TYPE_ATTR                =   79;
    public final static int PRESENT_VALUE_ATTR                  =   85;
    public final static int RECIPIENTS_ATTR                     =  102;
    public final static int RELINQUISH_DEFAULT_ATTR             =  104;
    public final static int SETPOINT_REFERENCE_ATTR             =  109;
    public final static int STATUS_FLAGS_ATTR                   =  111;
    public final static int SYSTEM_STATUS_ATTR                  =  112;
    public final static int UNITS_ATTR                          =  117;
    public final static int BUFFER_SIZE                         =  126;
    public final static int CLIENT_COV_INCREMENT                =  127;
    public final static int BACNET_EVENT_TIME_STAMPS_ATTR       =  130;
    public final static int INPUT_REF_ATTR                      =  132;
    public final static int PROTOCOL_REV_ATTR                   =  139;
    public final static int START_TIME_ATTR                     =  142;
    /**
     * The numbering jumps here from 142 to 512 and then rises loosely through the following lines.
     */
    public final static int STATUS_ATTR                         =  512;
    public final static int ALARM_MESSAGE_TEXT                  =  536;
    public final static int REFERENCE                           =  544;
    public final static int TREND_INPUT_REF_ATTR                =  545;
    public final static int TIME_ATTR                           =  547;
    public final static int DATE_ATTR                           =  548;
    public final static int TRUNK_NUMBER_ATTR                   =  549;
    public final static int REFERENCE_DELAY_TIME_ATTR           =  551;
    public final static int INTRINSIC_ALARMING_DEFINED_ATTR     =  569;
    public final static int WARNING_REFERENCE_ATTR              =  627;
    public final static int HIGH_ALARM_ATTR                     =  631;
    public final static int LOW_ALARM_ATTR                      =  632;
    public final static int HIGH_WARNING_OFFSET_ATTR            =  635;
    public final static int LOW_WARNING_OFFSET_ATTR             =  636;
    public final static int DIFFERENTIAL_ATTR                   =  637;
    public final static int NORMAL_STATE_ATTR                   =  646;
    public final static int DISPLAY_PRECISION_ATTR              =  661;
    public final static int DEVICE_NUMBER_ATTR                  =  665;
    public final static int ENABLED_ATTR                        =  673;
    public final static int MCO_ACTION_TABLES_ATTR              =  793;
    public final static int OBJECT_ORDER_ATTR                   =  796;
    public final static int OBJECT_TYPE_ATTR                    =  797; 
    public final static int SCALE_FACTOR                        =  799;
    public final static int NET_N2_ADDRESS_ATTR                 =  806;
    public final static int NET_POINT_TYPE_ATTR                 =  807;
    public final static int NET_POINT_ADDR_ATTR                 =  808; // NetN2PointNum
    public final static int DEFAULT_VALUE_ATTR                  =  813;
    public final static int NETWORK_ADDRESS_ATTR                =  875;
    public final static int VERSION_ATTR                        =  901;
    public final static int FILE_NAME_ATTR                      =  902;
    public final static int OBJECT_CATEGORY_ATTR                =  908; // Object Category - OpenBlock object similar to JCIObjectType attribute of Metasys object
    public final static int STATES_TEXT_ATTR                    =  931;  
    /**
     * Listed out of numeric order: 894 belongs between 875 and 901 above, so a check of nearby
     * lines alone would miss it when looking for a free value.
     */
    public final static int DEFAULT_ATTR                        =  894;
    public final static int ALARM_STATE_ATTR                    = 1006; // scheduler
    public final static int COMMAND_PRIORITY_ATTR               = 1020; // scheduler 
    public final static int LOAD_RATING_ATTR                    = 1110;
    public final static int IP_ADDRESSS_ATTR                    = 1135;
    public final static int IP_MASK_ATTR                        = 1136;
    public final static int IP_ROUTER_ATTR                      = 1137;
    public final static int DHCP_ENABLED_ATTR                   = 1138;
    public final static int BACNET_IP_PORT_ATTR                 = 1223;
    public final static int CONTROLLER_TYPE_ATTR                = 1357;    
    /**
     * These four take the consecutive ids 1417 through 1420.
     */
    public final static int COOLING_SETPOINT_REFERENCE_ATTR = 1417;
    public final static int HEATING_SETPOINT_REFERENCE_ATTR = 1418;
    public final static int OCCUPANCY_REFERENCE_ATTR = 1419;
    public final static int UNOCCUPIED_STATE_ATTR = 1420;

    public final static int TIMEBASE            = 2035;
    public final static int TOTALIZE_LIMIT      = 2037;
    public final static int ROLLOVER            = 2038;
    public final static int VALUE_PER_PULSE     = 2042;
    public final static int REPORT_DELAY_ATTR   = 2294;
    public final static int USERNAME_ATTR       = 2390;
    public final static int COMMAND_REFERENCE_ATTR   = 2394;
    // Trend analysis view properties attributes
    public final static int TITLE_ATTR              = 2531;
    /**
     * Title through transfer setpoint form an unbroken run from 2531 to 2550, so a new id for this
     * group cannot be inserted inside that run.
     */
    public final static int SUBTITLE_ATTR           = 2532;
    public final static int REFRESH_RATE_ATTR       = 2533;
    public final static int TREND_START_DT_ATTR     = 2534;
    public final static int TREND_END_DT_ATTR       = 2535;
    public final static int RELATIVE_START_INDICATOR_ATTR = 2536;
    public final static int RELATIVE_START_TIME_ATTR      = 2537;
    public final static int RELATIVE_START_OFFSET_ATTR    = 2538;
    public final static int RELATIVE_END_INDICATOR_ATTR   = 2539;
    public final static int RELATIVE_END_TIME_ATTR        = 2540;
    public final static int RELATIVE_END_OFFSET_ATTR      = 2541;
    public final static int GRIDLINES_ATTR          = 2542;
    public final static int STACKED_Y_AXIS_ATTR     = 2543;
    public final static int SHOW_LEGEND_ATTR        = 2544;
    public final static int SHOW_MARKERS_ATTR       = 2545;
    public final static int CHART_STYLE_ATTR        = 2546;
    public final static int TREND_OBJECT_LIST_ATTR  = 2547;
    public final static int END_TIME_ATTR           = 2548;
    public final static int REPOSITORY_ENABLED_ATTR = 2549;
    public final static int TRANSFER_SETPOINT_ATTR  = 2550;
    public final static int SAMPLE_INTERVAL         = 2566;
    public final static int JCI_EVENT_PARAMS_ATTR   = 2571;
    public final static int JCI_LIST_OF_GROUP_MEMBRS_ATTR   = 2572;
    public final static int MAC_ADDRESS_ATTR        =  2858;
    public final static int TYPE_ATTR               =  3060;
    public final static int START_DT_ATTR           =  3063; // Start property of Trend plot
    public final static int TEMPLATE_TYPE_ATTR      =  3821; //T p for gfx teplate
    public final static int TAG_DICTIONARY_ATTR     =  3822; //dt  for gfx template
    public final static int SPACE_LEVEL_ATTR        =  3826; //Audit Log space level
    public final static int INCLUDE_CONTROLLER_NAME_ATTR = 3827; 

    public final static int ALARM_STATUS_ATTR = 4016;

    // AuditInfo View COLUMNDEF attributes
    public final static int COL_DEF_ATTR = 4560;
    /**
     * Shares the value 4561 with KEY_DATA_ATTR below. A comparison against either one matches
     * both, and a switch statement cannot list both as case labels, since duplicate labels do not
     * compile.
     */
    public final static int DISPLAY_DATA_ATTR = 4561;
    public final static int ROW_HEADER_LABEL_ATTR = 4582;
    public final static int KEY_DATA_ATTR = 4561;

    public final static int ASSET_VERSIONS_ATTR = 4960;

    /**
     * These three ids sit just below the equipment threshold of 7000 defined next, so under the id
     * >= FIRST_EQUIPMENT_ATTR rule none of them counts as an equipment attribute.
     */
    public final static int SERVING_ATTR           = 6049; // Metasys Attribute
    public final static int EQUIPMENT_DEFN_ATTR    = 6050; // Metasys Attribute
    public final static int ROTARY_SWITCHES_ATTR   = 6056; // Metasys Attribute
    
    /**
     * The lowest possible equipment attribute.
     * <p>
     * <b>Note:</b> An equipment attribute is defined as {@code id >= FIRST_EQUIPMENT_ATTR }.
     */
    public final static  int FIRST_EQUIPMENT_ATTR  = 7000;

    /**
     * By the rule above, any id of 7000 or more is an equipment attribute, so 12193 and every
     * constant after it in this class also passes that numeric test. Only the comparison decides
     * this, not the name.
     */
    public final static int SCT_REFERENCE_ATTR              = 12193;

    // this is the BACnet protocol extension for notification targets - used for getting/setting OpenService objectifier
    public final static int INFORMATION_ATTR                                  = 30079;
    // Added for the ability to use Absolute Dates on the Trend Limits
    public final static int USE_ABSOLUTE_START_ATTR = 32525;
    /**
     * From 32525 the ids climb in ascending order through this block, with gaps such as 32528 to
     * 32556 not used in this class.
     */
    public final static int USE_ABSOLUTE_END_ATTR   = 32526;
    public final static int OBJREF_ATTR = 32527;
     public final static int LOCAL_SITE_SERVER_ATTR = 32557;

    public final static int ADS_REPOSITORY_ATTR   = 32558;
    public final static int DEV_TIME_SRVRS_ATTR  = 32572;
    public final static int DEFAULT_ADS_REPOSITORY_ATTR = 32574;
    public final static int BACNET_SITE_ATTR        =  32577; //list of sites for a Device 
    public final static int GRAPHIC_ATTR = 32581;
    public final static int DEFAULT_LANGUAGE_ATTR = 32582;
    public final static int INSTANCE_NUMBER_ATTR  = 32589;
    public final static int NATIVE_OBJECT_NAME_ATTR = 32590;
 	public final static int NEURON_ID_ATTR = 32593;
 	
	/**
	 * Marked as a device info attribute holding a String, yet the constant is still an int,
	 * because it is only the attribute's id and not its value.
	 */
	public final static int FILE_FILTER_ATTR = 32597; // device info attribute - String 

	public final static int DSN_1_ATTR = 32618; // "dsn1" - alphanumeric id supplied by customer
	public final static int DSN_2_ATTR = 32619; // "dsn2" - alphanumeric id supplied by customer

     //Added for alias Deluxe Graphic View
	public final static int GRAPHIC_ALIAS_ATTR = 32623; 

	public final static int CERT_RENEWAL_PERIOD_ATTR = 32646;
	
    //  Class ID attribute applicable to Metasys T2 controllers
    public final static int CLASS_ID_ATTR = 50012;

    /**
     * The override and out-of-service expiration ids are consecutive, 64786 and 64787. Together
     * with the ids below, they lie near the top of the unsigned 16-bit range of 0 to 65535.
     */
    public final static int OVERRIDE_EXPIRATION_TIME_ATTR = 64786;

    public final static int OUT_OF_SERVICE_EXPIRATION_TIME_ATTR = 64787;
    
    public final static int DEVICE_OBJECT_IDENTIFIER = 65530;

    /**
     * Lies between DEVICE_OBJECT_IDENTIFIER at 65530 and HOST_DEVICE_ATTR at 65533; the values
     * 65531 and 65534 are not used in this class.
     */
    public final static int NO_ATTRIBUTE_ATTR = 65532;

   /*
    * Use with caution.
    */
    public final static int HOST_DEVICE_ATTR = 65533;

    /**
     * An alias, not a new id: it takes its value from HOST_DEVICE_ATTR, so it is also 65533 and
     * follows any change to that constant, and any test for one matches the other.
     */
    public final static int NON_CLASS_ATTR_FOR_UI_USE_ATTR = HOST_DEVICE_ATTR; // Use this attrId in referenceDescriptions 
                                                                                                           // to indicate tdb columns with no real class attr covered
}
