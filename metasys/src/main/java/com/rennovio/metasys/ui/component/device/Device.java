package com.rennovio.metasys.ui.component.device;

import java.util.zip.DataFormatException;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;

/**
 * A device of the site: its reference ("site:device") and, when known, its IP address.
 */
public class Device
{
    private final String reference;
    private final FullyQualifiedReference fqr;
    private String ipAddress;

    /**
     * @throws DataFormatException when the reference is not a device reference
     */
    public Device(String reference, String ipAddress) throws DataFormatException
    {
        try
        {
            this.fqr = FullyQualifiedReference.parse(reference);
        }
        catch (FullyQualifiedReferenceFormatException e)
        {
            throw new DataFormatException(e.getMessage());
        }
        if (fqr.getDeviceHostname().isEmpty())
        {
            throw new DataFormatException("Not a device reference: " + reference);
        }
        this.reference = reference;
        this.ipAddress = ipAddress;
    }

    public String getReference() { return reference; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    /** @return the reference, taken apart (site, device host name, item) */
    public FullyQualifiedReference fqr()
    {
        return fqr;
    }

    public String toString()
    {
        return reference;
    }
}
