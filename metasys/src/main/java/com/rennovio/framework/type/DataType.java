package com.rennovio.framework.type;

import java.util.Hashtable;
import java.util.UUID;

import javax.swing.event.ChangeListener;

/**
 * Category codes are plain ints compared against getCategory(). They are grouped by use rather
 * than sorted, so check a new code against every existing value before adding it. clone() is
 * redeclared below because Cloneable alone does not make Object.clone public.
 */
public interface DataType extends Cloneable, Comparable<DataType>{
  public static final int VERSION_CATEGORY = 4;
  public static final int OBJECT_NAME_CATEGORY = 11;
  public static final int IP_ADDRESS_CATEGORY = 12;
  public static final int IP_MASK_CATEGORY = 13;
  public static final int MAC_ADDRESS_CATEGORY = 38;
  public static final int TABLE_CATEGORY = 15;
  public static final int BACNET_DEV_PROPERTY_REF_CATEGORY= 21;
  public static final int BACNET_DATE_TIME_CATEGORY = 69;
  /**
   * for the scheduleObj presentVal with WeekNDay and BACnetDate conversions
   */
  public static final int SCHEDULE_VALUES_CATEGORY = 70;  
  public static final int LOAD_RATING_CATEGORY = 71;
  public static final int ITEM_REFERENCE_CATEGORY = 99;  
  public static final int LEFT_TRUNCATED_STRING_CATEGORY = 102;
  public static final int CUSTOM_ENUM_CATEGORY = 103;
  
  public static final int PHONE_CATEGORY = 27;
  public static final int PASSWORD_CATEGORY = 28;
  public static final int ENCRYPTED_PASSWORD_CATEGORY = 62;  
  public static final int TEXT_BLOCK_CATEGORY = 34;
  public static final int EMAIL_ADDRESS_CATEGORY = 29;
  public static final int EMAIL_ADDRESS_LIST_CATEGORY = 49;
  public static final int COLOR_VALUE_CATEGORY = 40;
  public static final int FILENAME_EXE_TYPE_CATEGORY = 41;
  public static final int FILENAME_ANY_TYPE_CATEGORY = 42;
  public static final int UI_VIEW_CONTENT_CATEGORY = 43;
  public static final int NAME_CATEGORY = 32;
  public static final int DESCRIPTION_CATEGORY = 25;
  public static final int HOSTNAME_OR_IP_ADDR_CATEGORY = 25;
  public static final int MULTISTATE_NUMBER_OF_STATES = 36;
  public static final int MULTISTATE_STATES_TEXT = 35;
  /**
   * this is for PARENTAL INPUT
   */
  public static final int PARENTAL_INPUT_CATEGORY = 33;
  public static final int IMPORT_DATA_CATEGORY = 44;
  public static final int FILE_CATEGORY = 23;
  public static final int IGNORE_UNIQUE_PROP_ENUM_SET_CATEGORY = 39;
  public static final int UNQUALIFIED_HOST_NAME = 24;
  /**
   * A reliability code for setReliability and getReliability, not a category, even though it sits
   * among the category ints.
   */
  public static final int RELIABLE_VALUE = 0;
  public static final int UNPARSABLE_DATE_CATEGORY = 46;
  public static final int REFRESH_RATE_CATEGORY = 47;
  public static final int OBJECT_CATEGORY_CATEGORY = 45;
  public static final int SITE_DIRECTOR_WARNING_CATEGORY = 48;  
  public static final int RESTORE_COMMAND_PRIORITY_CATEGORY = 67;
  public static final int MCO_RELINQUISH_DEFAULT_CATEGORY = 66;
  /**
   * this is for the Extended Alarm Values
   */
  public static final int ALARM_VALUES_EXTENSION_CATEGORY = 72;
  public static final int ALARM_VALUES_TEXT_CATEGORY = 74;
  public static final int EDITABLE_REFERENCE_CATEGORY = 73;
  /**
   * this is for the Recipient property (only in BACnet type device - notificationRecipientList)
   */
  public static final int BACNET_RECIPIENT_CATEGORY = 75;
  public static final int NETWORK_DESTINATION_CATEGORY = 76;
  public static final int EDITABLE_NAME_CATEGORY = 79;
  public static final int FILTERED_TYPE_AND_ATTR_CATEGORY = 80;
  public static final int INCLUDE_LON_NULL_STATE_CATEGORY = 81;
  /**
   * A state value rather than a category code, listed beside INCLUDE_LON_NULL_STATE_CATEGORY.
   */
  public static final int LON_NULL_STATE_VALUE = 255;
  public static final int INCLUDE_LON_HOLD_STATE_CATEGORY = 82;
  /**
   * A state value rather than a category code, listed beside INCLUDE_LON_HOLD_STATE_CATEGORY.
   */
  public static final int LON_HOLD_STATE_VALUE = 2;
  public static final int NO_EDIT_IN_UI_CATEGORY = 83;
  public static final int DEFAULT_UI_EDITOR_CATEGORY = 85;
  public static final int LISTOF_UNIQUE_CATEGORY = 86;
  public static final int DDA_AUDIT_FILTERS_CATEGORY = 87;
  //BACNET DATE TIME PROPERTY CATEGORIES
  public static final int BACNET_DATE_TIME_PATTERN_CATEGORY = 88;
  public static final int BACNET_DATE_PATTERN_CATEGORY = 89;
  public static final int BACNET_TIME_PATTERN_CATEGORY = 90;
  public static final int BACNET_DATE_TIME_UNSPECIFIED_CATEGORY = 91;
  public static final int BACNET_DATE_UNSPECIFIED_CATEGORY = 92;
  public static final int BACNET_TIME_UNSPECIFIED_CATEGORY = 93;
  /**
   * Listed after the 88 to 93 block but numbered below it, so numeric order here does not follow
   * declaration order.
   */
  public static final int POSITIVE_VALUE_CATEGORY = 84;
  
  /**
   * Identity of this value object, separate from the category and the propertyId below.
   */
  public UUID getUUID();
  
  public boolean isValid();
  public boolean isModified();
  public void setModified(boolean bModified);
  public String getData();
  public Option getOptionData();
  public String getFormatedData();
  /**
   * Both setData overloads report success through the returned boolean rather than by throwing.
   */
  public boolean setData(String data);
  public boolean setData(Option option);
  public String getProp();
  public Option[] getOptions();
  public int getCategory();
  public boolean isWritable();
  public void setWritable(boolean isWritable);
  public boolean isConfigurable();
  public void setConfigurable(boolean configurable);
  public String getToolTipText();
  public Object getDomainObject();
  
  /**
   * 
   * @param domainObject
   * @param propMap - this contains the monitored indexed property data for a context (i.e. the data that other properties' 'presentValue' data might depend upon for instance
   * @throws InvalidPropertyException
   */
  public void setDomainObject(Object domainObject, Hashtable<Integer, RedirectedValue> propMap)
      throws InvalidPropertyException;
  
  public Hashtable<Integer, RedirectedValue> getPropMap();
  
  public void addValidityChangeListener(ChangeListener listener);
  public void addValueChangeListener(ChangeListener listener);
  public void removeValueChangeListener(ChangeListener listener);
  public void removeValidityChangeListener(ChangeListener listener);

  // methods used to monitor state of property data in the framework
  /**
   * setPrioritized: nv may be prioritized by a &lt;priority txt="1-16" /&gt; element
   * @param bPrioritized
   */
  public void setPrioritized(boolean bPrioritized);
  public boolean isPrioritized();
  
  /**
   * setValueRequired: nv may be not an optional nv per &lt;varies maxType="optional" /&gt;
   * @param bRequired
   */
  public void setValueRequired(boolean bRequired);
  public boolean isValueRequired();
  
  /**
   * setRefreshable: whether the monitored nv data may be refreshed
   * @param bCanRefresh
   */
  public void setRefreshable(boolean bCanRefresh);
  public boolean isRefreshable();
  /**
   * setPriority - only applies to prioritized shadow type nv properties, priority may vary from 1 to 16
   */
  public void setPriority(int priority);
  public int getPriority();
  
  /**
   * setReliability - only applies to non-prioritized shadow type nv network properties
   * @param reliability RELIABLE_VALUE (0) for a reliable value
   */
  public void setReliability(int reliability);
  public int getReliability();
  
  public void setParentReference(String ref);
  public String getParentReference();
 
  public int getPropertyId();
  public void setPropertyId(int id);
  /**
   * Public override so callers can copy a DataType through the interface. Object.clone is
   * protected, so without this redeclaration callers could not reach it.
   */
  public Object clone()throws CloneNotSupportedException;
  
}
