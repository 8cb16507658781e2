package com.rennovio.metasys.ui.component.device;

import java.util.zip.DataFormatException;

/**
 * A device of the archive and the device online it stands for. Online, the device may have another
 * name (a rename) or another IP address (an IP change); until one is set it is the archive's.
 */
public class ArchiveDevice extends Device
{
    private String onlineReference;
    private String onlineIpAddress;

    public ArchiveDevice(String reference, String ipAddress) throws DataFormatException
    {
        super(reference, ipAddress);
    }

    public String getOnlineReference() { return onlineReference == null ? getReference() : onlineReference; }
    public void setOnlineReference(String r) { onlineReference = r; }
    public String getOnlineIpAddress() { return onlineIpAddress == null ? getIpAddress() : onlineIpAddress; }
    public void setOnlineIpAddress(String a) { onlineIpAddress = a; }

    /** @return true when the device has another name online */
    public boolean isRename()
    {
        return onlineReference != null && !onlineReference.equalsIgnoreCase(getReference());
    }

    /** @return true when the device has another IP address online */
    public boolean isIpChange()
    {
        return onlineIpAddress != null && !onlineIpAddress.equals(getIpAddress());
    }
}
