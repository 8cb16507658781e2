package com.rennovio.framework.type;

/**
 * A data type shown as its modified and prioritized icons.
 */
public interface IconDataType extends DataType {
}
