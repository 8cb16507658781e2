package com.rennovio.metasys.ui.component.device;

/**
 * A device of the site: its reference and, when known, its IP address.
 */
public class Device
{
    private final String reference;
    private String ipAddress;

    public Device(String reference, String ipAddress)
    {
        this.reference = reference;
        this.ipAddress = ipAddress;
    }

    public String getReference() { return reference; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    /** @return the fully qualified reference: the reference, with the site part when it has none */
    public String fqr()
    {
        return reference;
    }

    public String toString()
    {
        return reference;
    }
}
