package com.rennovio.metasys.ui.component.device;

/**
 * A device of the archive and, once it was matched, the device online it stands for.
 */
public class ArchiveDevice extends Device
{
    private String onlineReference;
    private String onlineIpAddress;

    public ArchiveDevice(String reference, String ipAddress)
    {
        super(reference, ipAddress);
    }

    public String getOnlineReference() { return onlineReference; }
    public void setOnlineReference(String r) { onlineReference = r; }
    public String getOnlineIpAddress() { return onlineIpAddress; }
    public void setOnlineIpAddress(String a) { onlineIpAddress = a; }
}
