/*
 * Declares the client's access to the site's system preferences: change listeners, loading and
 * saving, and getters and setters for alarm levels and sounds, search limits, status and state
 * colors, flashing, predefined annotations and reasons, directory and RADIUS status, and feature
 * status.
 */
package com.rennovio.metasys.ui.component.preferences;

import com.rennovio.domain.preferences.PreferencesList;
import com.rennovio.domain.preferences.SystemPreferencesMap;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.FeatureStatus;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.command.radius.RadiusStatus;
import com.rennovio.metasys.command.remote.PreferencesWS;
import com.rennovio.metasys.ui.component.preferences.data.AlarmColor;
import com.rennovio.metasys.ui.component.preferences.data.AlarmLevel;
import com.rennovio.metasys.ui.component.preferences.data.ISystemPreferences.PREFERENCE;
import com.rennovio.metasys.ui.component.tools.AdditionalToolsMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.event.EventListenerList;
import org.apache.log4j.Logger;

/**
 * The system preferences of the site as the client uses them (one manager per client).
 */
public interface ISystemPreferenceManager
{
    void addSystemPreferencesChangeListener(SystemPrefChangeEventListener listener);

    void removeSystemPreferencesChangeListener(SystemPrefChangeEventListener listener);

    boolean loadLocalSystemPreferences();

    /**
     * PreferencesDialog.save calls the setters first and this last, passing its owner frame and
     * the result of MVEUtil.performValidationOnSiteObject, which may be null. It catches any
     * exception thrown from here, logs it, shows its message and keeps the dialog open.
     */
    void saveLocalSystemPreferences(Frame parent, MVEData mveData) throws RemoteException ;

    AlarmLevel[] getAlarmLevels();

    Vector<AdditionalToolsMenuItem> getApplications();

    void setAlarmLevels(AlarmLevel[] rhs);

    void setApplications(Vector<AdditionalToolsMenuItem> applications);

    /**
     * The by-priority getters take a short and the by-level ones an int, so an int cannot be
     * passed where a priority is expected without a cast.
     */
    AlarmColor getAlarmColorAtPriority(short priority);

    String getAudioFileAtPriority(short priority);

    String getAudioFileAtLevel(int level);

    /**
     * PreferencesDialog shows this value, getServerTimeSync and getMaxResultsInGlobalSearch
     * through String.valueOf. A null result therefore appears as the text null, which the dialog
     * refuses on OK until the user types a whole number of at least 1.
     */
    Integer getAudioSoundInterval();

    Integer getMaxResultsInGlobalSearch();

    Integer getMaxResultsInSCTGlobalSearch();

    Integer getDefaultPaperSize();

    /**
     * PreferencesDialog ticks its box only for Boolean.TRUE, so a null result here or from
     * getUseDefaultSystemBeep shows as unticked and is written back as false on OK.
     */
    Boolean getDefaultHideUnauthorizedCmd();

    /**
     * Returns an Integer while setPriorityAtLevel takes a Short, so a value read here must be
     * narrowed to short before it can be written back.
     */
    Integer getPriorityAtLevel(int level);

    Integer getServerTimeSync();

    Boolean getUseDefaultSystemBeep();

    void setAudioFileAtLevel(String file, int level);

    void setMaxResultsInSCTGlobalSearch(Integer maxResults);

    /**
     * PreferencesDialog passes only values of at least 1 to this setter, setServerTimeSync and
     * setMaxResultsInGlobalSearch; other callers get no such check from the interface.
     */
    void setAudioSoundInterval(Integer audioSoundInterval);

    void setMaxResultsInGlobalSearch(Integer maxResults);

    void setDefaultPaperSize(Integer size);

    void setDefaultHideUnauthorizedCmd(Boolean value);

    void setPriorityAtLevel(Short priority, int level);

    void setServerTimeSync(Integer value);

    void setUseDefaultSystemBeep(Boolean value);

    Boolean getUseTranslucentColors();

    void setUseTranslucentColors(Boolean value);

    Color getStatusNormalAsColor();

    Color getStatusOutOfServiceAsColor();

    ActiveDirectoryStatus getActiveDirectoryStatus();

    RadiusStatus getRadiusStatus();

    Boolean getSingleSignOn();

    Color getStatusOverriddenAsColor();

    Color getStatusTroubleAsColor();

    Color getStatusOfflineAsColor();

    Color getStatusInaccessibleAsColor();

    Color getStatusAlarmAsColor();

    Color getStatusAboveSetpointAsColor();

    Color getStatusBelowSetpointAsColor();

    Color getStatusUnoccupiedAsColor();

    Color getFanStoppedAsColor();

    Color getFanRunningAsColor();

    Color getState0AsColor();

    Color getState1AsColor();

    Color getState2AsColor();

    Color getState3AsColor();

    Color getAllOtherStatesAsColor();

    void setStatusNormalAsColor(Color color);

    void setStatusOutOfServiceAsColor(Color color);

    void setStatusOverriddenAsColor(Color color);

    void setStatusTroubleAsColor(Color color);

    void setStatusOfflineAsColor(Color color);

    void setStatusInaccessibleAsColor(Color color);

    void setStatusAlarmAsColor(Color color);

    void setStatusAboveSetpointAsColor(Color color);

    void setStatusBelowSetpointAsColor(Color color);

    void setStatusUnoccupiedAsColor(Color color);

    void setFanStoppedAsColor(Color color);

    void setFanRunningAsColor(Color color);

    void setState0AsColor(Color color);

    void setState1AsColor(Color color);

    void setState2AsColor(Color color);

    void setState3AsColor(Color color);

    void setAllOtherStatesAsColor(Color color);

    void setActiveDirectoryStatus(ActiveDirectoryStatus status);

    void setSingleSignOn(Boolean value);

    void setRadiusStatus(RadiusStatus status);

    void setPredefinedReasons(Vector<String> annlist);

    void setPredefinedAnnotations(Vector<String> annlist);

    Vector<String> getPredefinedAnnotations();

    Vector<String> getPredefinedReasons();

    Vector<String> getPredefinedReasonsWithoutLookups();

    short getBasicShapeFlashType();

    void setBasicShapeFlashType(short flashType);

    Color getFlashAltAsColor();

    void setFlashAltAsColor(Color altColor);

    Integer getFlashRate();

    void setFlashRate(Integer flashRate);

    Integer getNewEntryTimeframe();

    void setNewEntryTimeframe(Integer flashRate);

    void setFeatureStatus(FeatureStatus featureStatus);

    FeatureStatus getFeatureStatus();
}
