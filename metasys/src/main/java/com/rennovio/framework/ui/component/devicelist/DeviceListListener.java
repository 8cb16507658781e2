package com.rennovio.framework.ui.component.devicelist;

import java.util.Collection;
import java.util.EventListener;

import com.rennovio.domain.devicelist.DeviceState;

/**
 * Told when the state (online, offline) of devices of the site changes.
 */
public interface DeviceListListener extends EventListener
{
    void updateDeviceStates(Collection<DeviceState> deviceStates);
}
