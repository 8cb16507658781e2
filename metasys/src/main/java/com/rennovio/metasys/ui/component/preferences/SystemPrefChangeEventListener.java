package com.rennovio.metasys.ui.component.preferences;

import java.util.EventListener;

/**
 * Told when system preferences change.
 */
public interface SystemPrefChangeEventListener extends EventListener
{
    void preferencesChanged(SystemPreferencesChangedEvent event);
}
