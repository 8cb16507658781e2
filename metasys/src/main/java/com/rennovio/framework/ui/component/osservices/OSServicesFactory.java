package com.rennovio.framework.ui.component.osservices;

import com.rennovio.framework.FrameworkProperties;

/**
 * Holds the client's data-refresh channel.
 */
public class OSServicesFactory
{
    private static final ClientOSServices CLIENT = new ClientOSServices();

    private OSServicesFactory()
    {
    }

    public static ClientOSServices getClientOSServices()
    {
        return CLIENT;
    }

    /** @return the host name of the device the client logged in to */
    public static String getLoggedInDevice()
    {
        return FrameworkProperties.getRootDeviceReference();
    }
}
