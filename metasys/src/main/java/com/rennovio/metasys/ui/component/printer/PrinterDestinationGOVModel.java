package com.rennovio.metasys.ui.component.printer;

import com.rennovio.metasys.ui.component.device.DestinationGOVModel;

/**
 * The configuration of one printer destination: the printer name, then its font, orientation,
 * line, timeout and priority settings.
 */
public class PrinterDestinationGOVModel extends DestinationGOVModel
{
    public PrinterDestinationGOVModel(int type, String label)
    {
        super(type, label);
    }
}
