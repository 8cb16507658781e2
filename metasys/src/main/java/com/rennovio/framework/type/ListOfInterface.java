package com.rennovio.framework.type;

/**
 * A list value: its items and the most it may hold.
 */
public interface ListOfInterface extends ContainerDataType {

	DataType[] getDataTypes();

	/**
	 * @return the most items the list may hold, or null for no limit
	 */
	Integer getLimit();
}
