/*
 * Holds the printer property id and the struct element ids that DefaultPrinterModel turns into
 * element names through DictionaryUtil. The interface extends DeviceConstants, so an implementor
 * such as DefaultPrinterModel can use the device constants, such as the format bits, without
 * qualification.
 */
package com.rennovio.metasys.ui.component.printer;

import com.rennovio.metasys.ui.component.device.DeviceConstants;

public interface PrinterConstants extends DeviceConstants
{
    // Printer Properties
    public static final Integer PRINTER_DDA_PROP_ID        = new Integer( 32621 );

    // Printer Style IDs
    public static final Integer PRINTER_STRUCT_ELEMENT_ID  = new Integer( 0xcb );
    public static final Integer FONT_TYPE_STRUCT_ELEMENT_ID= new Integer( 0xcd );
    public static final Integer FONT_SIZE_STRUCT_ELEMENT_ID= new Integer( 0xce );

    public static final Integer ORIENTATION_STRUCT_ELEMENT_ID=new Integer( 0xcf );
    public static final Integer LINE_OUT_STRUCT_ELEMENT_ID = new Integer( 0xde );

    public static final Integer TIMEOUT_STRUCT_ELEMENT_ID  = new Integer( 0xd0 );
    public static final Integer PRIORITY_STRUCT_ELEMENT_ID = new Integer( 0xdf );
    public static final Integer RETRIES_STRUCT_ELEMENT_ID  = new Integer( 0xc0 );
    
}
