/*
 * Holds a site's system preferences: limits and intervals, alarm levels, colours kept as "r,g,b"
 * strings, and lists of menu items, annotations and reasons. The constructor fills every field
 * with the client's defaults, which setters then overwrite. Each colour has a string accessor pair
 * and an AsColor pair that converts through the static toColor and toRgb helpers. Alarm levels are
 * reached by array index through the AtLevel methods, and equals compares only the values
 * ISystemPreferences exposes together with the alarm levels.
 */
package com.rennovio.metasys.ui.component.preferences.data;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import com.rennovio.framework.command.remote.AbstractBusinessObject;
import com.rennovio.metasys.command.FeatureStatus;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.command.radius.RadiusStatus;
import com.rennovio.metasys.ui.component.tools.AdditionalToolsMenuItem;

/**
 * The site's system preferences as the server keeps them: alarm levels (priority, colours, sound),
 * status colours (stored as "r,g,b"), search limits, time sync and the predefined annotations.
 */
public class SystemPreferences extends AbstractBusinessObject implements ISystemPreferences
{
    private static final long serialVersionUID = 1L;

    /** The flash rate (milliseconds) used when the site gives none. */
    public static final Integer DEFAULT_FLASHRATE = Integer.valueOf(500);

    /**
     * These values are boxed, so setters accept null; equals compares them through String.valueOf,
     * where two nulls match.
     */
    private Integer audioSoundInterval;
    private Integer serverTimeSync;
    private Integer maxResultsInGlobalSearch;
    private Integer maxResultsInSCTGlobalSearch;
    private Integer defaultPaperSize;
    private Boolean defaultHideUnauthorizedCmd;
    private Integer newEntryTimeframe;
    private Boolean useDefaultSystemBeep;
    private Boolean useTranslucentColors;
    private Integer flashRate;
    private Boolean singleSignOn;
    /**
     * The constructor creates a fresh status object for each of these three fields, so instances
     * do not share them.
     */
    private ActiveDirectoryStatus activeDirectoryStatus;
    private RadiusStatus radiusStatus;
    private FeatureStatus featureStatus;
    /**
     * These lists are handed out and replaced by reference, not copied.
     */
    private Vector<AdditionalToolsMenuItem> applications;
    private Vector<String> predefinedAnnotations;
    private Vector<String> predefinedReasons;
    /**
     * Each colour field holds an "r,g,b" string such as "255,0,0"; a string that toColor cannot
     * parse reads back as null through its AsColor getter.
     */
    private String statusNormalColor;
    private String statusOutOfServiceColor;
    private String statusOverriddenColor;
    private String statusTroubleColor;
    private String statusOfflineColor;
    private String statusInaccessibleColor;
    private String statusAlarmColor;
    private String statusAboveSetpointColor;
    private String statusBelowSetpointColor;
    private String statusUnoccupiedColor;
    private String fanStoppedColor;
    private String fanRunningColor;
    private String state0Color;
    private String state1Color;
    private String state2Color;
    private String state3Color;
    private String allOtherStatesColor;
    private String flashAltColor;
    /**
     * Starts at 0 and the constructor leaves it there.
     */
    private Short basicShapeFlashType = Short.valueOf((short) 0);
    /**
     * Starts empty so the field is never null; the constructor then replaces it with four levels.
     */
    private AlarmLevel[] alarmLevels = new AlarmLevel[0];

    public SystemPreferences()
    {
        // The no-argument form marks the instance as standing for the site's preferences.
        this(true);
    }

    /**
     * Set only by the constructor below.
     */
    private boolean fromServer;

    /**
     * Starts from the client's defaults.
     *
     * @param fromServer whether these preferences stand for the site's (else they are the client's own until
     *            the site's are read)
     */
    public SystemPreferences(boolean fromServer)
    {
        // fromServer is not part of equals, so two freshly built instances compare equal whichever
        // flag they were given.
        this.fromServer = fromServer;
        // Defaults: sound interval 30, time sync 60, 2000 results for both searches, paper size 0
        // and a new-entry timeframe of 24.
        audioSoundInterval = 30;
        serverTimeSync = 60;
        maxResultsInGlobalSearch = 2000;
        maxResultsInSCTGlobalSearch = 2000;
        defaultPaperSize = 0;
        defaultHideUnauthorizedCmd = Boolean.FALSE;
        newEntryTimeframe = 24;
        useDefaultSystemBeep = Boolean.TRUE;
        useTranslucentColors = Boolean.FALSE;
        flashRate = DEFAULT_FLASHRATE;
        singleSignOn = Boolean.FALSE;
        activeDirectoryStatus = new ActiveDirectoryStatus();
        radiusStatus = new RadiusStatus();
        featureStatus = new FeatureStatus();
        applications = new Vector<AdditionalToolsMenuItem>();
        predefinedAnnotations = new Vector<String>();
        predefinedReasons = new Vector<String>();
        statusNormalColor = "255,255,255";
        statusOutOfServiceColor = "153,79,12";
        statusOverriddenColor = "255,142,25";
        statusTroubleColor = "255,255,0";
        statusOfflineColor = "0,0,0";
        statusInaccessibleColor = "153,153,153";
        statusAlarmColor = "255,0,0";
        statusAboveSetpointColor = "255,128,0";
        statusBelowSetpointColor = "0,128,255";
        statusUnoccupiedColor = "204,204,255";
        fanStoppedColor = "255,0,0";
        fanRunningColor = "0,153,51";
        state0Color = "255,255,255";
        state1Color = "0,153,51";
        state2Color = "255,0,0";
        state3Color = "0,0,255";
        allOtherStatesColor = "204,204,204";
        flashAltColor = "255,255,255";
        // Four levels in ascending priority 1, 70, 140 and 255, none with a sound; index 0 holds
        // priority 1, shown white on red.
        alarmLevels = new AlarmLevel[] {
            new AlarmLevel((short) 1, new AlarmColor(Color.RED, Color.WHITE), ""),
            new AlarmLevel((short) 70, new AlarmColor(Color.ORANGE, Color.BLACK), ""),
            new AlarmLevel((short) 140, new AlarmColor(Color.YELLOW, Color.BLACK), ""),
            new AlarmLevel((short) 255, new AlarmColor(Color.WHITE, Color.BLACK), "") };
    }

    /** @return the colour of an "r,g,b" string, or null when it is not one */
    public static Color toColor(String rgb)
    {
        // A null string yields null rather than a colour.
        if (rgb == null)
        {
            return null;
        }
        // Example: "0, 128 ,255" splits into three parts that trim to 0, 128 and 255 and give that
        // colour, while "0,128" has two parts and yields null.
        String[] p = rgb.split(",");
        if (p.length != 3)
        {
            return null;
        }
        // NumberFormatException is an IllegalArgumentException, so a non-number such as "a,0,0"
        // and an out-of-range part such as "300,0,0" both end in the catch with null.
        try
        {
            return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static String toRgb(Color c)
    {
        // Alpha is not written: a colour of 0,128,255 with alpha 100 gives "0,128,255", which
        // toColor reads back opaque.
        return c == null ? null : c.getRed() + "," + c.getGreen() + "," + c.getBlue();
    }

    /**
     * The ISystemPreferences values in this block are the scalars that equals compares.
     */
    public Integer getAudioSoundInterval() { return audioSoundInterval; }
    public void setAudioSoundInterval(Integer v) { audioSoundInterval = v; }
    public Integer getServerTimeSync() { return serverTimeSync; }
    public void setServerTimeSync(Integer v) { serverTimeSync = v; }
    public Integer getMaxResultsInGlobalSearch() { return maxResultsInGlobalSearch; }
    public void setMaxResultsInGlobalSearch(Integer v) { maxResultsInGlobalSearch = v; }
    public Integer getMaxResultsInSCTGlobalSearch() { return maxResultsInSCTGlobalSearch; }
    public void setMaxResultsInSCTGlobalSearch(Integer v) { maxResultsInSCTGlobalSearch = v; }
    public Integer getDefaultPaperSize() { return defaultPaperSize; }
    public void setDefaultPaperSize(Integer v) { defaultPaperSize = v; }
    public Boolean getDefaultHideUnauthorizedCmd() { return defaultHideUnauthorizedCmd; }
    public void setDefaultHideUnauthorizedCmd(Boolean v) { defaultHideUnauthorizedCmd = v; }
    public Integer getNewEntryTimeframe() { return newEntryTimeframe; }
    public void setNewEntryTimeframe(Integer v) { newEntryTimeframe = v; }
    /**
     * Values from here on are outside equals, so changing only these leaves two instances equal.
     */
    public Boolean getUseDefaultSystemBeep() { return useDefaultSystemBeep; }
    public void setUseDefaultSystemBeep(Boolean v) { useDefaultSystemBeep = v; }
    public Boolean getUseTranslucentColors() { return useTranslucentColors; }
    public void setUseTranslucentColors(Boolean v) { useTranslucentColors = v; }
    public Integer getFlashRate() { return flashRate; }
    public void setFlashRate(Integer v) { flashRate = v; }
    public Boolean getSingleSignOn() { return singleSignOn; }
    public void setSingleSignOn(Boolean v) { singleSignOn = v; }
    /**
     * The status objects are returned and replaced by reference, so changes made to a returned one
     * reach this instance.
     */
    public ActiveDirectoryStatus getActiveDirectoryStatus() { return activeDirectoryStatus; }
    public void setActiveDirectoryStatus(ActiveDirectoryStatus v) { activeDirectoryStatus = v; }
    public RadiusStatus getRadiusStatus() { return radiusStatus; }
    public void setRadiusStatus(RadiusStatus v) { radiusStatus = v; }
    public FeatureStatus getFeatureStatus() { return featureStatus; }
    public void setFeatureStatus(FeatureStatus v) { featureStatus = v; }
    public Vector<AdditionalToolsMenuItem> getApplications() { return applications; }
    public void setApplications(Vector<AdditionalToolsMenuItem> v) { applications = v; }
    public Vector<String> getPredefinedAnnotations() { return predefinedAnnotations; }
    public void setPredefinedAnnotations(Vector<String> v) { predefinedAnnotations = v; }
    public Vector<String> getPredefinedReasons() { return predefinedReasons; }
    public void setPredefinedReasons(Vector<String> v) { predefinedReasons = v; }
    public String getStatusNormalColor() { return statusNormalColor; }
    public void setStatusNormalColor(String v) { statusNormalColor = v; }
    /**
     * Returns null when the stored string is null or malformed; the AsColor setter stores null for
     * a null Color.
     */
    public Color getStatusNormalAsColor() { return toColor(statusNormalColor); }
    public void setStatusNormalAsColor(Color c) { statusNormalColor = toRgb(c); }
    public String getStatusOutOfServiceColor() { return statusOutOfServiceColor; }
    public void setStatusOutOfServiceColor(String v) { statusOutOfServiceColor = v; }
    public Color getStatusOutOfServiceAsColor() { return toColor(statusOutOfServiceColor); }
    public void setStatusOutOfServiceAsColor(Color c) { statusOutOfServiceColor = toRgb(c); }
    public String getStatusOverriddenColor() { return statusOverriddenColor; }
    public void setStatusOverriddenColor(String v) { statusOverriddenColor = v; }
    public Color getStatusOverriddenAsColor() { return toColor(statusOverriddenColor); }
    public void setStatusOverriddenAsColor(Color c) { statusOverriddenColor = toRgb(c); }
    public String getStatusTroubleColor() { return statusTroubleColor; }
    public void setStatusTroubleColor(String v) { statusTroubleColor = v; }
    public Color getStatusTroubleAsColor() { return toColor(statusTroubleColor); }
    public void setStatusTroubleAsColor(Color c) { statusTroubleColor = toRgb(c); }
    public String getStatusOfflineColor() { return statusOfflineColor; }
    public void setStatusOfflineColor(String v) { statusOfflineColor = v; }
    public Color getStatusOfflineAsColor() { return toColor(statusOfflineColor); }
    public void setStatusOfflineAsColor(Color c) { statusOfflineColor = toRgb(c); }
    public String getStatusInaccessibleColor() { return statusInaccessibleColor; }
    public void setStatusInaccessibleColor(String v) { statusInaccessibleColor = v; }
    public Color getStatusInaccessibleAsColor() { return toColor(statusInaccessibleColor); }
    public void setStatusInaccessibleAsColor(Color c) { statusInaccessibleColor = toRgb(c); }
    public String getStatusAlarmColor() { return statusAlarmColor; }
    public void setStatusAlarmColor(String v) { statusAlarmColor = v; }
    public Color getStatusAlarmAsColor() { return toColor(statusAlarmColor); }
    public void setStatusAlarmAsColor(Color c) { statusAlarmColor = toRgb(c); }
    public String getStatusAboveSetpointColor() { return statusAboveSetpointColor; }
    public void setStatusAboveSetpointColor(String v) { statusAboveSetpointColor = v; }
    public Color getStatusAboveSetpointAsColor() { return toColor(statusAboveSetpointColor); }
    public void setStatusAboveSetpointAsColor(Color c) { statusAboveSetpointColor = toRgb(c); }
    public String getStatusBelowSetpointColor() { return statusBelowSetpointColor; }
    public void setStatusBelowSetpointColor(String v) { statusBelowSetpointColor = v; }
    public Color getStatusBelowSetpointAsColor() { return toColor(statusBelowSetpointColor); }
    public void setStatusBelowSetpointAsColor(Color c) { statusBelowSetpointColor = toRgb(c); }
    public String getStatusUnoccupiedColor() { return statusUnoccupiedColor; }
    public void setStatusUnoccupiedColor(String v) { statusUnoccupiedColor = v; }
    public Color getStatusUnoccupiedAsColor() { return toColor(statusUnoccupiedColor); }
    public void setStatusUnoccupiedAsColor(Color c) { statusUnoccupiedColor = toRgb(c); }
    public String getFanStoppedColor() { return fanStoppedColor; }
    public void setFanStoppedColor(String v) { fanStoppedColor = v; }
    public Color getFanStoppedAsColor() { return toColor(fanStoppedColor); }
    public void setFanStoppedAsColor(Color c) { fanStoppedColor = toRgb(c); }
    public String getFanRunningColor() { return fanRunningColor; }
    public void setFanRunningColor(String v) { fanRunningColor = v; }
    public Color getFanRunningAsColor() { return toColor(fanRunningColor); }
    public void setFanRunningAsColor(Color c) { fanRunningColor = toRgb(c); }
    /**
     * The four numbered states and allOtherStatesColor default to white, green, red, blue and
     * light grey.
     */
    public String getState0Color() { return state0Color; }
    public void setState0Color(String v) { state0Color = v; }
    public Color getState0AsColor() { return toColor(state0Color); }
    public void setState0AsColor(Color c) { state0Color = toRgb(c); }
    public String getState1Color() { return state1Color; }
    public void setState1Color(String v) { state1Color = v; }
    public Color getState1AsColor() { return toColor(state1Color); }
    public void setState1AsColor(Color c) { state1Color = toRgb(c); }
    public String getState2Color() { return state2Color; }
    public void setState2Color(String v) { state2Color = v; }
    public Color getState2AsColor() { return toColor(state2Color); }
    public void setState2AsColor(Color c) { state2Color = toRgb(c); }
    public String getState3Color() { return state3Color; }
    public void setState3Color(String v) { state3Color = v; }
    public Color getState3AsColor() { return toColor(state3Color); }
    public void setState3AsColor(Color c) { state3Color = toRgb(c); }
    public String getAllOtherStatesColor() { return allOtherStatesColor; }
    public void setAllOtherStatesColor(String v) { allOtherStatesColor = v; }
    public Color getAllOtherStatesAsColor() { return toColor(allOtherStatesColor); }
    public void setAllOtherStatesAsColor(Color c) { allOtherStatesColor = toRgb(c); }
    public String getFlashAltColor() { return flashAltColor; }
    public void setFlashAltColor(String v) { flashAltColor = v; }
    public Color getFlashAltAsColor() { return toColor(flashAltColor); }
    public void setFlashAltAsColor(Color c) { flashAltColor = toRgb(c); }

    /**
     * A Short, so null may be set here.
     */
    public Short getBasicShapeFlashType() { return basicShapeFlashType; }
    public void setBasicShapeFlashType(Short v) { basicShapeFlashType = v; }
    /**
     * The array itself is returned, so writing into it or into its levels changes this object.
     */
    public AlarmLevel[] getAlarmLevels() { return alarmLevels; }
    /**
     * Null becomes an empty array, so the AtLevel methods, equals and hashCode never meet a null
     * field.
     */
    public void setAlarmLevels(AlarmLevel[] v) { alarmLevels = v == null ? new AlarmLevel[0] : v; }

    /** @return the predefined reasons without the ones that name a lookup ("@..." entries) */
    public Vector<String> getPredefinedReasonsWithoutLookups()
    {
        // A new Vector on each call, so the caller may change the result without touching
        // predefinedReasons.
        Vector<String> v = new Vector<String>();
        if (predefinedReasons != null)
        {
            for (String r : predefinedReasons)
            {
                // Null entries and entries starting with "@" are dropped: ["Repair", "@codes",
                // null] gives ["Repair"].
                if (r != null && !r.startsWith("@"))
                {
                    v.add(r);
                }
            }
        }
        return v;
    }

    public String getAudioFileAtLevel(int level)
    {
        // The level is an array index, not a priority: with the defaults, index 1 gives the file
        // of the priority 70 level, while index 4 or -1 gives null.
        return level >= 0 && level < alarmLevels.length ? alarmLevels[level].getAudioFile() : null;
    }

    public void setAudioFileAtLevel(String file, int level)
    {
        // An index outside the array is ignored without any error.
        if (level >= 0 && level < alarmLevels.length)
        {
            alarmLevels[level].setAudioFile(file);
        }
    }

    public Integer getPriorityAtLevel(int level)
    {
        // Widens the stored short to an Integer; with the defaults, index 2 gives 140, and an
        // out-of-range index gives null.
        return level >= 0 && level < alarmLevels.length ? Integer.valueOf(alarmLevels[level].getPriority()) : null;
    }

    public void setPriorityAtLevel(Short priority, int level)
    {
        // A null priority or an out-of-range index leaves the levels untouched; the array is not
        // re-sorted, so setting index 0 to 200 leaves it ahead of the level at 70.
        if (level >= 0 && level < alarmLevels.length && priority != null)
        {
            alarmLevels[level].setPriority(priority.shortValue());
        }
    }

    public boolean equals(Object o)
    {
        // Any other type, and null, gives false.
        if (!(o instanceof SystemPreferences))
        {
            return false;
        }
        SystemPreferences p = (SystemPreferences) o;
        // Only the seven ISystemPreferences scalars and the alarm levels count; Arrays.equals
        // compares levels pairwise in order through AlarmLevel.equals, so the same levels in
        // another order make the instances unequal.
        return String.valueOf(audioSoundInterval).equals(String.valueOf(p.audioSoundInterval))
                && String.valueOf(serverTimeSync).equals(String.valueOf(p.serverTimeSync))
                && String.valueOf(maxResultsInGlobalSearch).equals(String.valueOf(p.maxResultsInGlobalSearch))
                && String.valueOf(maxResultsInSCTGlobalSearch).equals(String.valueOf(p.maxResultsInSCTGlobalSearch))
                && String.valueOf(defaultPaperSize).equals(String.valueOf(p.defaultPaperSize))
                && String.valueOf(defaultHideUnauthorizedCmd).equals(String.valueOf(p.defaultHideUnauthorizedCmd))
                && String.valueOf(newEntryTimeframe).equals(String.valueOf(p.newEntryTimeframe))
                && Arrays.equals(alarmLevels, p.alarmLevels);
    }

    public int hashCode()
    {
        // Uses only the alarm levels, which equals also compares, so equal instances always share
        // a hash.
        return Arrays.hashCode(alarmLevels);
    }
}
