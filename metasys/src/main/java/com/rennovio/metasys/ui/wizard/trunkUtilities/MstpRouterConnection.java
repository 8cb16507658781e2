package com.rennovio.metasys.ui.wizard.trunkUtilities;

/**
 * A connection over the supervisor's own Ethernet port: the UDP port, sent with the trunk command.
 */
public class MstpRouterConnection
{
    private final String udpPort;

    public MstpRouterConnection(String udpPort)
    {
        this.udpPort = udpPort;
    }

    public String getConnectionString()
    {
        return udpPort;
    }
}
