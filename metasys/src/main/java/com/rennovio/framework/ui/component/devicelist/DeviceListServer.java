package com.rennovio.framework.ui.component.devicelist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rennovio.domain.devicelist.DeviceState;
import com.rennovio.framework.FrameworkProperties;

/**
 * Knows the state of the site's devices (from the device-list updates of the data-refresh channel)
 * and tells its listeners when states change.
 */
public class DeviceListServer
{
    private static final DeviceListServer INSTANCE = new DeviceListServer();

    private final Map<String, DeviceState> states = new LinkedHashMap<String, DeviceState>();
    private final List<DeviceListListener> listeners = new CopyOnWriteArrayList<DeviceListListener>();

    public static DeviceListServer instance()
    {
        return INSTANCE;
    }

    public void addListener(DeviceListListener l)
    {
        listeners.add(l);
    }

    public void removeListener(DeviceListListener l)
    {
        listeners.remove(l);
    }

    private static String hostOf(String reference)
    {
        String s = reference == null ? "" : reference;
        int i = s.indexOf(':');
        if (i >= 0)
        {
            s = s.substring(i + 1);
        }
        int j = s.indexOf('/');
        return j < 0 ? s : s.substring(0, j);
    }

    /**
     * @return the state of the device that holds the item; a device not yet reported is online
     */
    public synchronized DeviceState getDeviceState(String reference)
    {
        String host = hostOf(reference);
        DeviceState s = states.get(host);
        if (s == null)
        {
            s = new DeviceState();
            s.setHostName(host);
        }
        return s;
    }

    /** Takes the states of an update and tells the listeners. */
    public void update(Collection<DeviceState> updated)
    {
        synchronized (this)
        {
            for (DeviceState s : updated)
            {
                states.put(s.getHostName(), s);
            }
        }
        List<DeviceState> copy = new ArrayList<DeviceState>(updated);
        for (DeviceListListener l : listeners)
        {
            l.updateDeviceStates(copy);
        }
    }

    /** @return whether writes to the device need the validated-environment signature (the site's setting) */
    public boolean isMVEDevice(String reference)
    {
        return FrameworkProperties.useMVE;
    }
}
