package com.rennovio.framework.type;

/**
 * A data type made of other data types (a structure or a list).
 */
public interface ContainerDataType extends DataType {

	boolean containsContainers();

	ContainerDataType[] getContainerDataTypes();

	String getContainerLabel();

	boolean isContentsVisible();

	int size();
}
