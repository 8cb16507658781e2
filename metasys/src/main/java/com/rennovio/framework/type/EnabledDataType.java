package com.rennovio.framework.type;

/**
 * A data type shown enabled or disabled, wrapping the data type that holds the value.
 */
public interface EnabledDataType extends DataType {

	boolean getEnabled();

	DataType getWrappedDataType();
}
