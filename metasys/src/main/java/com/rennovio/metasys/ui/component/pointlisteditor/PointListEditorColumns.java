package com.rennovio.metasys.ui.component.pointlisteditor;

import com.rennovio.framework.util.DictionaryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Identifies all possible columns in the Point List Editor Table.
 */
public enum PointListEditorColumns {
	/**
	 * Indexes run from 0 to 34 in declaration order and must be unique, because getColumn returns
	 * the first match. The title is looked up by attributeId, so columns sharing an attributeId
	 * would share a title.
	 */
	REFERENCE(0, 32527, PointListEditorColumnGroups.NONE),
	USERNAME(1, 2390, PointListEditorColumnGroups.NONE),
	CLASS_ID(2, 50012,  PointListEditorColumnGroups.NONE),
	UNITS(3, 117, PointListEditorColumnGroups.NONE),
	STATES(4, 931, PointListEditorColumnGroups.NONE),
	STATES_SIZE(5, 74, PointListEditorColumnGroups.NONE),
	DESCRIPTION(6, 28, PointListEditorColumnGroups.NONE), 
	INSTANCE_NUMBER(7, 32589, PointListEditorColumnGroups.NONE),
	TREND_EXTENSION_SAMPLE_INTERVAL(8, 2566, PointListEditorColumnGroups.TREND),
	TREND_EXTENSION_BUFFER_SIZE(9, 126, PointListEditorColumnGroups.TREND),
	TREND_EXTENSION_TRANSFER_SETPOINT(10, 2550, PointListEditorColumnGroups.TREND),
	TREND_EXTENSION_REPOSITORY_ENABLED(11, 2549, PointListEditorColumnGroups.TREND),
	TREND_EXTENSION_CLIENT_COV_INCREMENT(12, 127, PointListEditorColumnGroups.TREND),
	ALARM_EXTENSION_ALARM_MESSAGE_TEXT(13, 536, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_COMMAND_REFERENCE(14, 2394, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_SETPOINT(15, 109, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_NORMAL_STATE(16, 646, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_COOLING_SETPOINT(17, 1417, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_HEATING_SETPOINT(18, 1418, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_OCCUPANCY_SETPOINT(19, 1419, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_UNOCCUPIED_STATE(20, 1420, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_HIGH_WARNING_OFFSET(21, 635, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_WARNING_REF(22, 627, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_LOW_WARNING_OFFSET(23, 636, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_HIGH_ALARM(24, 631, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_LOW_ALARM(25, 632, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_DIFFERENTIAL(26, 637, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_REFERENCE_DELAY_TIME(27, 551, PointListEditorColumnGroups.ALARM),
	ALARM_EXTENSION_REPORT_DELAY(28, 2294, PointListEditorColumnGroups.ALARM),
	TOTALIZATION_EXTENSION_ROLLOVER(29, 2038, PointListEditorColumnGroups.TOTALIZATION),
	TOTALIZATION_EXTENSION_TOTALIZE_LIMIT(30, 2037, PointListEditorColumnGroups.TOTALIZATION),
	TOTALIZATION_EXTENSION_TIMEBASE(31, 2035, PointListEditorColumnGroups.TOTALIZATION),
	TOTALIZATION_EXTENSION_SCALE_FACTOR(32, 799, PointListEditorColumnGroups.TOTALIZATION),
	TOTALIZATION_EXTENSION_REFERENCE(33, 544, PointListEditorColumnGroups.TOTALIZATION),
	TOTALIZATION_EXTENSION_VALUE_PER_PULSE(34, 2042, PointListEditorColumnGroups.TOTALIZATION);
	
	private final int attributeId;
	private final int index;
	private final PointListEditorColumnGroups group;
	
	/**
	 * return the column based on the passed index.
	 * @param index The index to fetch the column enum for
	 * @return The PointListEditorColumns enum for a particular index
	 */
	public static PointListEditorColumns getColumn(int index) {
		// This is a linear scan over all values. An unknown index, such as -1 or 35, returns null.
		for (PointListEditorColumns column : PointListEditorColumns.values()) {
			if (column.getIndex() == index) {
				return column;
			}
		}
		return null;
	}
	
	/**
	 * Constructs an instance with an associated attribute id.
	 * @param index column index
	 * @param attributeId The id of the attribute that this column maps to.
	 * @param group Group for points on this column
	 */
	PointListEditorColumns(int index, int attributeId, PointListEditorColumnGroups group) {
		this.index = index;
		this.attributeId = attributeId;
		this.group = group;
	}

	/**
	 * @return the attributeId
	 */

	public int getAttributeId() {
		return attributeId;
	}
	
	/**
	 * 
	 * @return the index
	 */
	public int getIndex()
	{
		return this.index;
	}

	
	/**
	 * Gets the localized title of this column
	 */
	public String getTitle()
	{
		// The localized text is looked up in dictionary enum set 509 using this column's
		// attributeId.
		return DictionaryUtil.getEnumItem(509, this.attributeId);
	}
	
	/**
	 * Gets the column group 
	 * @return the group
	 */
	public PointListEditorColumnGroups getColumnGroup() {
		return group;
	}

	/**
	 * Gets the columns that belong in each column group.
	 * @return The Arraylist of PointListEditorColumns for a particular column group as a key.
	 */
	public static HashMap<PointListEditorColumnGroups, ArrayList<PointListEditorColumns>> getColumnsByColumnGroup() {
		// values() returns a new array, so sorting it leaves the enum order untouched. The sort
		// makes each group's list ascend by index; TREND, for example, holds indexes 8 to 12.
		PointListEditorColumns[] columnArray = PointListEditorColumns.values();
		Arrays.sort(columnArray, new PointListEditorColumnsComparator());
		
		// The map's key order is unspecified; only the order inside each list is defined. A group
		// with no columns has no key.
		HashMap<PointListEditorColumnGroups, ArrayList<PointListEditorColumns>> groupedMap = new HashMap<PointListEditorColumnGroups, ArrayList<PointListEditorColumns>>();
		for (PointListEditorColumns column : columnArray) {
			if (groupedMap.containsKey(column.getColumnGroup())) {
				groupedMap.get(column.getColumnGroup()).add(column);
			} else {
				ArrayList<PointListEditorColumns> columns = new ArrayList<PointListEditorColumns>(); 
				columns.add(column);
				groupedMap.put(column.getColumnGroup(), columns);
			}
		}
		
		return groupedMap;
	}
	
	private static class PointListEditorColumnsComparator implements Comparator<PointListEditorColumns> {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(PointListEditorColumns column1, PointListEditorColumns column2) {
			// This orders columns by their index field, not by their declaration position.
			return (Integer.valueOf(column1.getIndex())).compareTo(Integer.valueOf(column2.getIndex()));
		}
	}
	
	
}
