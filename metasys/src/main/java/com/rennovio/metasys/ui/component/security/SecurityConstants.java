/*
 * Gathers shared security identifiers: action-set ids, individual action ids, a second action-set
 * numbering in the thousands, category constants, built-in account and role names, and the domain
 * type enum. SecurityAdminWSAdapter uses that enum to choose which service call serves a user
 * request. Two enums, named for UI-lite and tenant restrictions, list numbers from the thousands
 * range, and each has a linear contains() lookup. Because this is an interface, every field is
 * implicitly public static final, and implementing classes can use them without qualification.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.enumDic.Enum33Constants;

public interface SecurityConstants {

	/**
	 * Action-set ids run from 0 to 22, and 13 is not defined here.
	 */
	public static final int NO_ACCESS_ACTION_SET_ID = 0;
	public static final int OPERATE_ACTION_SET_ID = 1;
	public static final int INTERVENE_ACTION_SET_ID = 2;
	public static final int SUPERVISE_ACTION_SET_ID = 3;
	public static final int MANAGE_ENERGY_ACTION_SET_ID = 4;
	public static final int MANAGE_ITEM_EVENTS_ACTION_SET_ID = 5;
	public static final int CONFIGURE_ITEMS_ACTION_SET_ID = 6;
	public static final int MODIFY_ITEMS_ACTION_SET_ID = 7;
	public static final int VIEW_ACTION_SET_ID = 8;
	public static final int DIAGNOSTIC_ACTION_SET_ID = 9;
	public static final int ADVANCED_VIEW_ACTION_SET_ID = 10;
	public static final int START_SYSTEM_ACTIONS_ACTION_SET_ID = 11;
	public static final int MANAGE_DEVICES_AND_SITES_ACTION_SET_ID = 12;
	public static final int VIEW_NETWORK_TREE_ACTION_SET_ID = 14;
	public static final int VIEW_METASYS_STATUS_ACTION_SET_ID = 15;
	public static final int DISCARD_ACKD_EVENTS_ACTION_SET_ID = 16;
	public static final int DISCARD_ALL_EVENTS_ACTION_SET_ID = 17;
	public static final int SNOOZE_ALL_EVENTS_ACTION_SET_ID = 18;
	public static final int MANAGE_SYSTEM_EVENTS_ACTION_SET_ID = 19;
	public static final int MANAGE_AUDIT_HISTORY_ACTION_SET_ID = 20;
	public static final int CLEAR_AUDIT_HISTORY_ACTION_SET_ID = 21;
	public static final int SYSTEM_CONFIGURATION_TOOL_ACTION_SET_ID = 22;

	/**
	 * Individual action ids are a separate numbering from the action-set ids above, so the same
	 * int can mean different things depending on which list a caller checks.
	 */
	public static final int CHANGE_NAME_ACTION_ID = 64;
	public static final int CHANGE_UNITS_ACTION_ID = 120;
	public static final int CHANGE_DISPLAY_PRECISION = 121;

	public static final int VIEW_ADVANCED_ATTR_ACTION_ID = 0x00011171;
	public static final int ACK_ITEM_EVENT_ACTION_ID = 70002; // 0x00011172;
	public static final int ANNOTATE_ITEM_EVENT_ACTION_ID = 70003; // 0x00011173;
	public static final int MODIFY_ITEM_ACTION_ID = 70004;
	public static final int VIEW_USER_NAV_TREE_ACTION_ID = 70005;
	public static final int SNOOZE_EVENT_ACTION_ID = 70006; //0x00011176;
	public static final int VIEW_EVENT_ACTION_ID = 70007;
	public static final int VIEW_ITEM_VIEWS_ACTION_ID = 70008;
	public static final int VIEW_ITEM_IN_REPORT_ACTION_ID = 70010;

	public static final int CLEAR_AUDIT_LOG_ACTION_ID = 70011;

	public static final int DISCARD_ACKED_EVENTS_ACTION_ID = 70012;
	public static final int DISCARD_ALL_EVENTS_ACTION_ID = 70013;
	public static final int ANNOTATE_AUDIT_ENTRIES_ACTION_ID = 70014;

	public static final int FORCE_LOCAL_REPS_ARCHIVE_ACTION_ID = 70016;
	public static final int ACK_SYSTEM_EVENT_ACTION_ID = 70017;

	public static final int ANNOTATE_SYSTEM_EVENT_ACTION_ID = 70018;

	public static final int SNOOZE_ALL_EVENTS_ACTION_ID = 70020;

	public static final int CONFIG_AND_SIMULATE_ACTION_ID = 70021;

	public static final int VIEW_AUDIT_TRAIL_ACTION_ID = 70023;

	public static final int VIEW_SYSTEM_EVENT_ACTION_ID = 70024;

	public static final int LIFE_SAFETY_ACTION_ID = 0x00015F90; // 90000
	public static final int CONFIGURE_ITEM_ACTION_ID = 70026;
	public static final int DELETE_ITEM_ACTION_ID = 70027;
	
	public static final int IMPORT_INTEGRATIONS_ID = 70029;
	
	public static final int REMOVE_FROM_SITE_ACTION_ID = 70030;
	
	public static final int CREATE_SCHEDULED_REPORT_ACTION_ID = 70031;
	public static final int DELETE_SCHEDULED_REPORT_ACTION_ID = 70032;
	public static final int MODIFY_SCHEDULED_REPORT_ACTION_ID = 70033;
	
	public static final int ASSOCIATE_LOAD_ACTION_ID = 70034;
	public static final int MODIFY_LOAD_ACTION_ID = 70035;
	public static final int ADVANCED_REPORTING_ACTION_ID = 70036;
 
	public static final int VIEW_ALL_ITEMS_ORGANIZER = 70037;
	public static final int MODIFY_OBJECT_CATEGORIES = 70038;
	
	/**
	 * A second action-set numbering in the thousands, separate from the 0 to 22 ids above; the two
	 * restriction enums below use only these values. 1008 is listed after 1010, and 1002 to 1004
	 * are not defined here.
	 */
	public static final int VIEW_METASYS_STATUS_ID = 1001;
	public static final int MANAGE_SYSTEM_EVENT_TRUE_ID = 1005;
	public static final int MANAGE_AUDIT_HISTORY_ID = 1006;
	public static final int CLEAR_AUDIT_HISTORY_ID = 1007;
	public static final int SCHEDULE_REPORTS_ID = 1009;
	public static final int ADVANCED_REPORTING_ID =  1010;
	public static final int SYSTEM_CONFIGURATION_TOOL_ID = 1008;


	/**
	 * Taken from the enum dictionary's total, so it follows that library constant rather than a
	 * value set here.
	 */
	public static final int NUMBER_OF_CATEGORIES = Enum33Constants.TOTAL_NUMBER_OF_OBJECT_CATEGORIES;
	public static final int GENERAL_CATEGORY_ID = 5;

	/**
	 * Five constants, each wrapping the same-named int constant in ActionSetNumber: 1001, 1006,
	 * 1007, 1009 and 1010.
	 */
	public static enum UILITE_RESTRICTED_ACTIONSETS {VIEW_METASYS_STATUS_ID(SecurityConstants.VIEW_METASYS_STATUS_ID),
					      MANAGE_AUDIT_HISTORY_ID(SecurityConstants.MANAGE_AUDIT_HISTORY_ID),
    		   		      CLEAR_AUDIT_HISTORY_ID(SecurityConstants.CLEAR_AUDIT_HISTORY_ID),
    		   		      SCHEDULE_REPORTS_ID(SecurityConstants.SCHEDULE_REPORTS_ID),
    		   		      ADVANCED_REPORTING_ID(SecurityConstants.ADVANCED_REPORTING_ID);
		
			public final int ActionSetNumber;
			
			private UILITE_RESTRICTED_ACTIONSETS(int ActionSetNumber) {  // Enum constructors are implicitly declared with the private access modifier
		        this.ActionSetNumber=ActionSetNumber;
		    }
			/**
			 * Scans all values without stopping early. For example, contains(1006) is true,
			 * contains(1008) is false because only the tenant set lists it, and contains(6) is
			 * false because numbers from the 0 to 22 range never match.
			 */
			public static boolean contains(int number) {
				boolean result =false;	
				UILITE_RESTRICTED_ACTIONSETS[] values=UILITE_RESTRICTED_ACTIONSETS.values();
				for(UILITE_RESTRICTED_ACTIONSETS value:values) {
					if(number==value.ActionSetNumber) 
						result=true;
				}			
				return result;
			}       				
	}
	
	/**
	 * Three constants: 1007, 1008 and 1010. 1007 and 1010 are also in the UI-lite set, so one
	 * number can be restricted under both.
	 */
	public static enum TENANT_RESTRICTED_ACTIONSETS {
			      CLEAR_AUDIT_HISTORY_ID(SecurityConstants.CLEAR_AUDIT_HISTORY_ID),
    		   		      SYSTEM_CONFIGURATION_TOOL_ID(SecurityConstants.SYSTEM_CONFIGURATION_TOOL_ID),
    		   		      ADVANCED_REPORTING_ID(SecurityConstants.ADVANCED_REPORTING_ID);
		
			public final int ActionSetNumber;
			
			private TENANT_RESTRICTED_ACTIONSETS(int ActionSetNumber) {  // Enum constructors are implicitly declared with the private access modifier
		        this.ActionSetNumber=ActionSetNumber;
		    }
			/**
			 * Same linear scan as the UI-lite enum; for example, contains(1008) is true here and
			 * contains(1001) is false.
			 */
			public static boolean contains(int number) {
				boolean result =false;	
				TENANT_RESTRICTED_ACTIONSETS[] values=TENANT_RESTRICTED_ACTIONSETS.values();
				for(TENANT_RESTRICTED_ACTIONSETS value:values) {
					if(number==value.ActionSetNumber) 
						result=true;
				}			
				return result;
			}       				
	}
	
	
	/**
	 * Built-in account and role names kept as exact string literals.
	 */
	public static final String EADMIN_ACCOUNT_NAME = "EAdmin";
	public static final String METASYS_III_SYS_AGENT_ACCOUNT_NAME = "MetasysSysAgent";
	public static final String BASIC_SYS_AGENT_ACCOUNT_NAME = "BasicSysAgent";
	public static final String INTRACOMPUTER_ACCOUNT_NAME = "IntraComputer";
	public static final String USER_ROLE_NAME = "USER";
	public static final String ADMIN_ROLE_NAME = "ADMINISTRATOR";
        
	/**
	 * Declared without modifiers, but as an interface member it is implicitly public and static.
	 * SecurityAdminWSAdapter branches on these three values and throws IllegalArgumentException
	 * for anything else, including null, because it calls equals on the constant.
	 */
	enum DomainType {
		METASYS_LOCAL_DOMAIN, ACTIVE_DIRECTORY_DOMAIN, RADIUS_DOMAIN;
	}
}
