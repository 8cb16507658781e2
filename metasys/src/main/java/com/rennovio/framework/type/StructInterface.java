package com.rennovio.framework.type;

/**
 * A structure value: its members by name.
 */
public interface StructInterface extends ContainerDataType {

	DataType getDataType(String propName);

	void setDataType(String propName, DataType value);
}
