package com.rennovio.metasys.ui.wizard.trunkUtilities;

/**
 * A connection to field controllers through an MS/TP router reached over UDP: its address, UDP port and
 * BACnet network number, sent with the trunk command as "ip:port:network".
 */
public class DirectEthernetConnection
{
    private final String ipAddress;
    private final String udpPort;
    private final String networkNumber;

    public DirectEthernetConnection(String ipAddress, String udpPort, String networkNumber)
    {
        this.ipAddress = ipAddress;
        this.udpPort = udpPort;
        this.networkNumber = networkNumber;
    }

    public String getConnectionString()
    {
        return ipAddress + ":" + udpPort + ":" + (networkNumber == null ? "" : networkNumber);
    }
}
