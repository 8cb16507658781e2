/*
 * Pairs an alarm priority with its AlarmColor and a sound file name. Sorting uses the priority
 * alone, while equality also compares the colour and the file, so two levels can sort as equal
 * without being equal.
 */
package com.rennovio.metasys.ui.component.preferences.data;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * One alarm level: alarms of a priority up to this level's are shown in its colour and play its sound.
 * Levels sort by priority.
 */
public class AlarmLevel extends AbstractBusinessObject implements Comparable<AlarmLevel>
{
    private static final long serialVersionUID = 1L;

    private short priority;
    /**
     * The no-argument constructor leaves an empty colour and an empty file name in place of nulls.
     */
    private AlarmColor alarmColor = new AlarmColor();
    private String audioFile = "";

    public AlarmLevel()
    {
    }

    public AlarmLevel(short priority, AlarmColor alarmColor, String audioFile)
    {
        this.priority = priority;
        this.alarmColor = alarmColor;
        this.audioFile = audioFile;
    }

    public short getPriority() { return priority; }
    public void setPriority(short priority) { this.priority = priority; }
    public AlarmColor getAlarmColor() { return alarmColor; }
    public void setAlarmColor(AlarmColor alarmColor) { this.alarmColor = alarmColor; }
    public String getAudioFile() { return audioFile; }
    public void setAudioFile(String audioFile) { this.audioFile = audioFile; }

    public int compareTo(AlarmLevel o)
    {
        // Both values are shorts, so the int difference cannot overflow: priority 70 against 140
        // gives -70, sorting 70 first.
        return priority - o.priority;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof AlarmLevel))
        {
            return false;
        }
        AlarmLevel l = (AlarmLevel) o;
        // Objects.equals lets two null colours match, and String.valueOf does the same for two
        // null file names.
        return priority == l.priority && java.util.Objects.equals(alarmColor, l.alarmColor)
                && String.valueOf(audioFile).equals(String.valueOf(l.audioFile));
    }

    public int hashCode()
    {
        // Only the priority is hashed; levels that are equal share a priority, so they always hash
        // alike.
        return priority;
    }
}
