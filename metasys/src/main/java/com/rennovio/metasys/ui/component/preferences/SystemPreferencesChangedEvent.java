/*
 * Carries the list of changed PREFERENCE values from a source to SystemPrefChangeEventListener,
 * built from one value or from a whole list.
 */
package com.rennovio.metasys.ui.component.preferences;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import com.rennovio.metasys.ui.component.preferences.data.ISystemPreferences.PREFERENCE;

/**
 * Names the system preferences that changed.
 */
public class SystemPreferencesChangedEvent extends EventObject
{
    private final List<PREFERENCE> preferences;

    public SystemPreferencesChangedEvent(Object source, PREFERENCE preference)
    {
        // One preference becomes an immutable one-element list.
        this(source, Collections.singletonList(preference));
    }

    public SystemPreferencesChangedEvent(Object source, List<PREFERENCE> preferences)
    {
        super(source);
        // The list is kept as passed, so the caller's later changes show through getPreferences
        // and contains.
        this.preferences = preferences;
    }

    public List<PREFERENCE> getPreferences()
    {
        return preferences;
    }

    public boolean contains(PREFERENCE p)
    {
        return preferences.contains(p);
    }
}
