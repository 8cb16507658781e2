/*
 * Holds an alarm level's background and text colours as "r,g,b" strings, converting to and from
 * java.awt.Color through SystemPreferences.toRgb and toColor.
 */
package com.rennovio.metasys.ui.component.preferences.data;

import java.awt.Color;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * The background and text colour an alarm of a level is shown in (stored as "r,g,b").
 */
public class AlarmColor extends AbstractBusinessObject
{
    private static final long serialVersionUID = 1L;

    private String background;
    private String foreground;

    public AlarmColor()
    {
    }

    public AlarmColor(Color background, Color foreground)
    {
        // A null Color is stored as null, and alpha is dropped: a half-transparent red becomes
        // "255,0,0".
        this.background = SystemPreferences.toRgb(background);
        this.foreground = SystemPreferences.toRgb(foreground);
    }

    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public String getForeground() { return foreground; }
    public void setForeground(String foreground) { this.foreground = foreground; }
    /**
     * Gives null when the stored string is null or not three integers within 0..255.
     */
    public Color getBackgroundAsColor() { return SystemPreferences.toColor(background); }
    public Color getForegroundAsColor() { return SystemPreferences.toColor(foreground); }

    public boolean equals(Object o)
    {
        // String.valueOf lets two null fields compare equal instead of throwing.
        return o instanceof AlarmColor && String.valueOf(background).equals(String.valueOf(((AlarmColor) o).background))
                && String.valueOf(foreground).equals(String.valueOf(((AlarmColor) o).foreground));
    }

    public int hashCode()
    {
        // Hashes the same two strings that equals compares, so equal colours hash alike.
        return String.valueOf(background).hashCode() * 31 + String.valueOf(foreground).hashCode();
    }
}
