package com.rennovio.metasys.ui.component.device;

/**
 * The format bits of a destination's message format, and the element that holds them.
 */
public interface DeviceConstants
{
    int FORMAT_PRIORITY_BIT = 0x1;
    int FORMAT_MESSAGE_BIT = 0x2;
    int FORMAT_DATE_BIT = 0x4;
    int FORMAT_TIME_BIT = 0x8;
    int FORMAT_NAME_BIT = 0x10;
    int FORMAT_VALUE_BIT = 0x20;

    /** The structure element of a destination that holds its message format bits. */
    Integer FORMAT_STRUCT_ELEMENT_ID = Integer.valueOf(0xd1);
}
