package com.rennovio.metasys.ui.component.alarm;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.Clip;

/**
 * Keeps the sound clips of the alarm levels once loaded, so an alarm plays without fetching its file
 * again. Refreshing drops them (after the preferences change or a new login).
 */
public class AlarmCache
{
    private static final AlarmCache INSTANCE = new AlarmCache();

    private final Map<String, Clip> clips = new HashMap<String, Clip>();

    public static AlarmCache getInstance()
    {
        return INSTANCE;
    }

    public synchronized Clip getClip(String file)
    {
        return file == null ? null : clips.get(file);
    }

    public synchronized void put(String file, Clip clip)
    {
        if (file != null && clip != null)
        {
            clips.put(file, clip);
        }
    }

    public synchronized int size()
    {
        return clips.size();
    }

    public synchronized void refreshCache()
    {
        for (Clip c : clips.values())
        {
            c.close();
        }
        clips.clear();
    }
}
