package com.rennovio.framework.ui.component.gsi;

/**
 * The global status of one device: the items it hosts take it on when the device cannot answer
 * for them.
 */
public class DeviceGlobalStatus
{
    public final String reference;
    public final GlobalStatus globalStatus;

    public DeviceGlobalStatus(String reference, GlobalStatus globalStatus)
    {
        this.reference = reference;
        this.globalStatus = globalStatus;
    }
}
