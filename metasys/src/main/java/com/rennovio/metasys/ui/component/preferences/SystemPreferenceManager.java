/*
 * Keeps the client's single in-memory set of system preferences, loads it from the device through
 * the remote preferences service, sends it back for storage, and tells registered listeners which
 * preferences changed. The one instance is created by the static initializer and reached through
 * getInstance. All state lives in sysPref: a load replaces it whole, and most setters change it in
 * place. A load compares the old and new sets and fires one event listing the changed preference
 * identifiers. Some setters fire a single-preference event only when the value really differs, and
 * others change the value without any event.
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
import com.rennovio.metasys.ui.component.preferences.data.ISystemPreferences;
import com.rennovio.metasys.ui.component.preferences.data.ISystemPreferences.PREFERENCE;
import com.rennovio.metasys.ui.component.preferences.data.SystemPreferences;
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

public class SystemPreferenceManager implements ISystemPreferenceManager {

	/**
	 * The current preferences, which every getter and setter delegates to;
	 * loadLocalSystemPreferences swaps in a new object, and saveLocalSystemPreferences sends this
	 * object to the device.
	 */
	private SystemPreferences sysPref = new SystemPreferences( false );
	
	private static Logger logger = Logger.getLogger( SystemPreferenceManager.class );
	
	/**
	 * Swing's EventListenerList hands out a fresh array from getListeners, so a listener that adds
	 * or removes listeners while being notified does not change the dispatch in progress.
	 */
	private EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Returned by getAlarmColorAtPriority when no alarm level's priority reaches the requested
	 * priority.
	 */
	private AlarmColor defaultAlarmColor = new AlarmColor ( Color.WHITE, Color.BLACK );
	/**
	 * Returned by getAudioFileAtPriority in the same no-match case.
	 */
	private String defaultAudioFile = "";
	
	/**
	 * Assigned once during class initialization; getRemoteSystemPreferences and validateAndDefault
	 * read the current directory, sign-on, RADIUS and feature settings through it.
	 */
	private static ISystemPreferenceManager instance;
	
	/**
	 * Private so that initSingleton is the only place an instance is created.
	 */
	private SystemPreferenceManager() { }
	
	static {
		// Runs when the class is initialized, so instance is already set before any outside caller
		// can reach getInstance.
		initSingleton();
	}
	
	private static void initSingleton() {
		instance = new SystemPreferenceManager();
	}
	
	public static ISystemPreferenceManager getInstance() {
		return instance;
	}
	
	/**
	 * Builds the event only when listeners exist and calls each one synchronously on the caller's
	 * thread, in the order they were added.
	 */
	private void fireSystemPrefChanged ( PREFERENCE pref ) {
		
		SystemPrefChangeEventListener[] list = listenerList.getListeners(SystemPrefChangeEventListener.class);
		
		if ( list != null && list.length > 0 ) {
			SystemPreferencesChangedEvent evt = new SystemPreferencesChangedEvent( this, pref );
			for ( int i = 0; i < list.length; i++ ) {
				list[i].preferencesChanged( evt );
			}
		}
	}
	
	/**
	 * Same dispatch as the single-preference form, but the one event carries the whole list of
	 * changed preferences.
	 */
	private void fireSystemPrefChanged ( List<PREFERENCE> prefList ) {
		
		SystemPrefChangeEventListener[] list = listenerList.getListeners(SystemPrefChangeEventListener.class);
		
		if ( list != null && list.length > 0 ) {
			SystemPreferencesChangedEvent evt = new SystemPreferencesChangedEvent( this, prefList );
			for ( int i = 0; i < list.length; i++ ) {
				list[i].preferencesChanged( evt );
			}
		}		
	}
	
	public void addSystemPreferencesChangeListener( SystemPrefChangeEventListener listener ) {
		// EventListenerList keeps duplicates, so a listener added twice is notified twice per
		// change.
		listenerList.add( SystemPrefChangeEventListener.class, listener);
	}
	
	public void removeSystemPreferencesChangeListener( SystemPrefChangeEventListener listener ) {
		// Removing a listener that was never added does nothing; if it was added twice, one
		// registration is removed per call.
		listenerList.remove( SystemPrefChangeEventListener.class, listener );
	}

	/**
	 * Returns true when a load succeeded and getChangedPreferences gave a list, even an empty one.
	 * Returns false on failure or when the two sets are equal. A set that differs only in
	 * untracked fields, such as status colors, yields an empty list, so listeners get an event
	 * naming no preferences and the method returns true.
	 */
	public boolean loadLocalSystemPreferences() {
		
		SystemPreferences newPrefs = getRemoteSystemPreferences();
		
		if ( newPrefs == null ) {		// some failure occurred getting the system preferences
			logger.info( "Unable to load system preferences from device.");
			return( false );
		}

			// determine which preferences have changed, then replace the current/old preferences
		List<PREFERENCE> prefList = getChangedPreferences( sysPref, newPrefs );
		// The new set replaces the old one even when the sets are equal; only a failed load keeps
		// the old set.
		sysPref = newPrefs;

		if ( prefList != null ) {
			fireSystemPrefChanged( prefList );
			return( true );
		}			
		return ( false );
	}

	/**
	 * Retrieves system preferences from the device.
	 * <p>
	 * Retrieves preferences from the device using the <code>PreferencesList</code> object
	 * returned from the server. If no usable preferences are returned, a default instance of
	 * <code>SystemPreferences</code> is returned; if the request fails, null is returned;
	 * otherwise, an instance of <code>SystemPreferences</code> with the preferences loaded from
	 * the server is returned, with invalid values defaulted.
	 * 	
	 * @return a reference to a new object that contains the system preferences, or null.
	 */
	private SystemPreferences getRemoteSystemPreferences() {
		
		// Returned unchanged in simulation mode or when the device returns nothing usable. A
		// CommandExecutionException gives null; any other exception reaches the caller.
		SystemPreferences retval = new SystemPreferences( true );
		
		// In simulation mode no remote call is made, so a load replaces sysPref with a fresh
		// default instance.
		if ( MetasysProperties.serviceModeIsSimulation() ) {
			return( retval );
		}

		PreferencesList list; 
		// The two type ids are added together into one request value; the response is then
		// searched for a configured map first and a default map second.
		int prefType = (ISystemPreferences.PREF_TYPE.CONFIGURED.getEnumId() + ISystemPreferences.PREF_TYPE.DEFAULT.getEnumId());
		
		try {
			list = PreferencesWS.getPreferences( prefType );
				
			// A null response counts as success with internal defaults, not as a failure.
			if ( list == null ) {
				return( retval );
			}
			// Configured preferences win when present, and only these pass through
			// validateAndDefault.
			if ( list.getSystemPreferencesMap() != null && list.getSystemPreferencesMap().getSystemPreferences() != null  ) {
				retval = list.getSystemPreferencesMap().getSystemPreferences();
				validateAndDefault( retval );
			} else if ( list.getDefaultSystemPreferencesMap() != null && list.getDefaultSystemPreferencesMap().getSystemPreferences() != null  ) {
				// Device defaults are used unvalidated, but they still get the current directory,
				// sign-on, RADIUS and feature settings, as validateAndDefault would give them.
				retval = list.getDefaultSystemPreferencesMap().getSystemPreferences();
				retval.setActiveDirectoryStatus( instance.getActiveDirectoryStatus() );
				retval.setSingleSignOn( instance.getSingleSignOn() );
				retval.setRadiusStatus( instance.getRadiusStatus() );
				retval.setFeatureStatus( instance.getFeatureStatus() );
			} else {
				logger.warn( "No default system preferences returned from device. Using internal defaults.");
				return( retval );
			}
		} catch ( CommandExecutionException cee ) {
			// Only CommandExecutionException is caught here; the null it returns makes
			// loadLocalSystemPreferences keep the current set.
			logger.error( "Error loading system preferences: " + cee.getMessage());
			return( null );			
		}
		return( retval );
	}
	
/**
 * Adds stored preferences to the PreferencesList object and sends it to the device for storage.
 * 
 * @param parent the parent frame that is making the call.
 * @param mveData the MVE data sent along with the preferences.
 */	
	public void saveLocalSystemPreferences( Frame parent, MVEData mveData ) throws RemoteException {

		// Only the configured map is filled in; the list's default-map field is sent as the new
		// PreferencesList holds it. A RemoteException from the service reaches the caller.
		PreferencesList pl = new PreferencesList();
		SystemPreferencesMap map = new SystemPreferencesMap();
		map.setSystemPreferences( sysPref );
		
		pl.setSystemPreferencesMap( map );
		PreferencesWS.setPreferences( pl, mveData );
	}	
	
	/**
	 * Creates a list of preferences that differ between two sets of system preferences.
	 * 
	 * @param prefs reference to the current set of system preferences.
	 * @param newPrefs reference to an object containing preferences loaded from the server.
	 * @return a list that contains the preferences that differ between the sets; if the sets are equal, null is returned.
	 */
	private List<PREFERENCE> getChangedPreferences( ISystemPreferences prefs, ISystemPreferences newPrefs ) {

		// When SystemPreferences.equals reports the sets equal, null is returned, and
		// loadLocalSystemPreferences fires nothing.
		if ( prefs.equals( newPrefs)) {
			return( null );
		}
		
		// Only a subset of fields is tracked: sound interval, time sync, one search limit, paper
		// size, hide-command flag, new-entry timeframe and the alarm levels.
		List<PREFERENCE> retval = new ArrayList<PREFERENCE>();
		
		// equals is called on the old values, so each of these getters on prefs must return a
		// non-null value here.
		if ( !prefs.getAudioSoundInterval().equals( newPrefs.getAudioSoundInterval() )) {
			retval.add( PREFERENCE.ALARM_SOUND_INTERVAL );
		}
		if ( !prefs.getServerTimeSync().equals( newPrefs.getServerTimeSync() )) {
			retval.add( PREFERENCE.TIME_SYNC_INTEVAL );
		}
		
		// In config service mode only the SCT search limit is compared, otherwise only the global
		// one, so a change to the other limit is not reported.
		if ( MetasysProperties.serviceModeIsConfig() ) {
			if ( !prefs.getMaxResultsInSCTGlobalSearch().equals( newPrefs.getMaxResultsInSCTGlobalSearch() )) {
				retval.add( PREFERENCE.MAX_SCT_GLOBAL_SEARCH_RESULTS );
			}
		} else {
			if ( !prefs.getMaxResultsInGlobalSearch().equals( newPrefs.getMaxResultsInGlobalSearch() )) {
				retval.add( PREFERENCE.MAX_GLOBAL_SEARCH_RESULTS );
			}
		}
		
		if ( !prefs.getDefaultPaperSize().equals( newPrefs.getDefaultPaperSize() )) {
			retval.add( PREFERENCE.DEFAULT_PAPER_SIZE );
		}
		if( !prefs.getDefaultHideUnauthorizedCmd().equals(newPrefs.getDefaultHideUnauthorizedCmd())){
			retval.add( PREFERENCE.HIDE_UNAUTHORIZED_COMMAND );
		}
		if ( !prefs.getNewEntryTimeframe().equals( newPrefs.getNewEntryTimeframe() )) {
			retval.add( PREFERENCE.NEW_ENTRY_TIMEFRAME );
		}
		// getAlarmLevelChanges sorts both alarm level arrays in place, so this comparison can
		// reorder the arrays it is given.
		List<PREFERENCE> list = getAlarmLevelChanges( prefs.getAlarmLevels(), newPrefs.getAlarmLevels() );
		if ( list != null ) {
			retval.addAll( list );
		}
		return( retval );
	}
	public AlarmLevel[] getAlarmLevels() {
		return sysPref.getAlarmLevels();
	}

    public Vector<AdditionalToolsMenuItem> getApplications() {
        return sysPref.getApplications();
    }

	public void setAlarmLevels( AlarmLevel[] rhs ) {
		// The new levels are stored and an event fired only when a difference is found; the
		// comparison leaves both arrays, including the caller's rhs, sorted.
		List<PREFERENCE> list = getAlarmLevelChanges( sysPref.getAlarmLevels(), rhs );
		
		if ( list != null ) {
			sysPref.setAlarmLevels( rhs );
			fireSystemPrefChanged( list );
		}
	}

	/**
	 * Returns null when the arrays match after sorting. Both arrays and their elements must be
	 * non-null. Example: 3 levels against 4 gives all three categories at once; two 3-level arrays
	 * whose second sorted pair differs only in audio file give just ALARM_AUDIO_FILE.
	 */
	private List<PREFERENCE> getAlarmLevelChanges( AlarmLevel[] lhs, AlarmLevel[] rhs ) {
		List<PREFERENCE> retval = new ArrayList<PREFERENCE>();
		
		if ( lhs.length != rhs.length ) {		// if list counts are different, they are different
			retval.add( PREFERENCE.ALARM_COLOR );
			retval.add( PREFERENCE.ALARM_LEVEL_PRIORITY );
			retval.add( PREFERENCE.ALARM_AUDIO_FILE );	
			return( retval );
		} else {		// lists are same size so sort arrays
			// Sorting pairs the levels by their natural order rather than by array position, and
			// it changes both arrays.
			Arrays.sort( lhs );
			Arrays.sort( rhs );
		}

			// iterate through the lists looking for differences, stop when one is different in each category
		for ( int i = 0; i < lhs.length; i++ ) {
			// A pair can be unequal through some field other than the three checked below; such a
			// pair adds nothing.
			if ( !lhs[i].equals( rhs[i] ) ) {		// lists are different, find out which fields are different
				if ( !retval.contains( PREFERENCE.ALARM_COLOR )  &&  !lhs[i].getAlarmColor().equals( rhs[i].getAlarmColor() )  ) {
					retval.add ( PREFERENCE.ALARM_COLOR );
				}
				if ( !retval.contains( PREFERENCE.ALARM_AUDIO_FILE ) && !lhs[i].getAudioFile().equals( rhs[i].getAudioFile() )) {
					retval.add( PREFERENCE.ALARM_AUDIO_FILE );
				}
				if ( !retval.contains( PREFERENCE.ALARM_LEVEL_PRIORITY ) && lhs[i].getPriority() != rhs[i].getPriority()  ) {
					retval.add( PREFERENCE.ALARM_LEVEL_PRIORITY );		
				}
			}
			// Once all three categories are found, later pairs cannot add more, so the scan stops.
			if ( retval.size() == 3 ) {
				break;
			}
		}
		// Null rather than an empty list, because both callers test for null.
		return ( retval.size() == 0 ? null : retval );
	}

    public void setApplications(Vector<AdditionalToolsMenuItem> applications) {
        sysPref.setApplications(applications);
    }
	
	/**
	 * Returns the color of the first level in sorted order whose priority is at least the
	 * requested one. Example: if the sorted array holds priorities 10, 50, 200 in that order,
	 * priority 30 gets the level-50 color and priority 250 gets defaultAlarmColor.
	 */
	public AlarmColor getAlarmColorAtPriority( short priority ) {
		AlarmLevel[] alarmLevels = this.getAlarmLevels();
		Arrays.sort( alarmLevels );
		for (int i = 0; i < alarmLevels.length; i++) {
			if ( priority <=  alarmLevels[i].getPriority() ) {
				return alarmLevels[i].getAlarmColor();
			}
		}
		return defaultAlarmColor;
	}

	/**
	 * Same search as getAlarmColorAtPriority, returning the audio file, or the empty default when
	 * no level's priority reaches the requested one.
	 */
	public String getAudioFileAtPriority( short priority ) {
		AlarmLevel[] alarmLevels = this.getAlarmLevels();
		Arrays.sort( alarmLevels );
		for (int i = 0; i < alarmLevels.length; i++) {
			if ( priority <=  alarmLevels[i].getPriority() ) {
				return alarmLevels[i].getAudioFile();
			}
		}
		return defaultAudioFile;
	}

	public String getAudioFileAtLevel(int level) {
		return sysPref.getAudioFileAtLevel(level);
	}
	
	public Integer getAudioSoundInterval() {
		return sysPref.getAudioSoundInterval();
	}

	public Integer getMaxResultsInGlobalSearch() {
		return sysPref.getMaxResultsInGlobalSearch();
	}	
	
	public Integer getMaxResultsInSCTGlobalSearch() {
		return sysPref.getMaxResultsInSCTGlobalSearch();
	}	
	
	public Integer getDefaultPaperSize() {
		return sysPref.getDefaultPaperSize();
	}

	public Boolean getDefaultHideUnauthorizedCmd() {
		return sysPref.getDefaultHideUnauthorizedCmd();
	}

	public Integer getPriorityAtLevel(int level) {
		return sysPref.getPriorityAtLevel(level);
	}

	public Integer getServerTimeSync() {
		return sysPref.getServerTimeSync();
	}

	public Boolean getUseDefaultSystemBeep() {
		return sysPref.getUseDefaultSystemBeep();
	}

	/**
	 * Changes one level's audio file with no event and no comparison, unlike setAlarmLevels.
	 */
	public void setAudioFileAtLevel(String file, int level) {
		sysPref.setAudioFileAtLevel(file, level);
	}

	public void setMaxResultsInSCTGlobalSearch(Integer maxResults) {
		// Null-safe comparison: when the current value is null, == checks whether the new value is
		// null too; otherwise equals is used. Example: current 100 and new 100 gives no store and
		// no event; current null and new 100 stores and fires.
		if ( !(sysPref.getMaxResultsInSCTGlobalSearch() == null ? sysPref.
			getMaxResultsInSCTGlobalSearch() == maxResults : sysPref.
				getMaxResultsInSCTGlobalSearch().equals( maxResults )) ) {
			sysPref.setMaxResultsInSCTGlobalSearch(maxResults);
			fireSystemPrefChanged( PREFERENCE.MAX_SCT_GLOBAL_SEARCH_RESULTS );
		}
	}

	public void setAudioSoundInterval(Integer audioSoundInterval) {
		// Same null-safe guard as the search-limit setter, so an unchanged interval fires nothing.
		if ( !(sysPref.getAudioSoundInterval() == null ? sysPref.getAudioSoundInterval() == audioSoundInterval : sysPref.getAudioSoundInterval().equals( audioSoundInterval) ) ) {
			sysPref.setAudioSoundInterval(audioSoundInterval);
			fireSystemPrefChanged( PREFERENCE.ALARM_SOUND_INTERVAL );
		}
	}

	public void setMaxResultsInGlobalSearch(Integer maxResults) {
		
		// Fires MAX_GLOBAL_SEARCH_RESULTS only when the value actually changes.
		if ( !(sysPref.getMaxResultsInGlobalSearch() == null ? sysPref.getMaxResultsInGlobalSearch() == maxResults : sysPref.getMaxResultsInGlobalSearch().equals( maxResults )) ) {
			sysPref.setMaxResultsInGlobalSearch( maxResults );
			fireSystemPrefChanged( PREFERENCE.MAX_GLOBAL_SEARCH_RESULTS );
		}
	}	
	
	public void setDefaultPaperSize(Integer size) {
		// Same guard pattern; fires DEFAULT_PAPER_SIZE only on an actual change.
		if ( !(sysPref.getDefaultPaperSize() == null ? sysPref.getDefaultPaperSize() == size : sysPref.getDefaultPaperSize().equals( size) ) ) {
			sysPref.setDefaultPaperSize( size );
			fireSystemPrefChanged( PREFERENCE.DEFAULT_PAPER_SIZE );
		}
	}

	public void setDefaultHideUnauthorizedCmd( Boolean value ) {
		// Boolean values are compared with equals, so a different Boolean object holding the same
		// value fires nothing.
		if ( !(sysPref.getDefaultHideUnauthorizedCmd() == null ? sysPref.getDefaultHideUnauthorizedCmd() == value : sysPref.getDefaultHideUnauthorizedCmd().equals( value) ) ) {
			sysPref.setDefaultHideUnauthorizedCmd( value );
			fireSystemPrefChanged( PREFERENCE.HIDE_UNAUTHORIZED_COMMAND );
		}
	}
	
	public void setPriorityAtLevel(Short priority, int level) {
		// Changes the priority with no event, so listeners learn of it only through a later
		// setAlarmLevels or load.
		sysPref.setPriorityAtLevel( priority, level );
	}

	public void setServerTimeSync(Integer value) {
		// Same guard; fires TIME_SYNC_INTEVAL only on an actual change.
		if ( !(sysPref.getServerTimeSync() == null ? sysPref.getServerTimeSync() == value : sysPref.getServerTimeSync().equals( value) ) ) {
			sysPref.setServerTimeSync( value );
			fireSystemPrefChanged( PREFERENCE.TIME_SYNC_INTEVAL );
		}
	}

	public void setUseDefaultSystemBeep(Boolean value) {
		// No change event is fired for this flag.
		sysPref.setUseDefaultSystemBeep( value );
	}

	public Boolean getUseTranslucentColors() {
		return sysPref.getUseTranslucentColors();
	}

	public void setUseTranslucentColors(Boolean value) {
		// No change event is fired for this flag.
		sysPref.setUseTranslucentColors(value);		
	}

	public Color getStatusNormalAsColor() {
		return( sysPref.getStatusNormalAsColor() );
	}

	public Color getStatusOutOfServiceAsColor() {
		return( sysPref.getStatusOutOfServiceAsColor() );
	}

	/**
	 * validateAndDefault reads this through instance to carry the current status into a newly
	 * loaded set.
	 */
	public ActiveDirectoryStatus getActiveDirectoryStatus() {
		return( sysPref.getActiveDirectoryStatus() );
	}
	
	public RadiusStatus getRadiusStatus() {
		return( sysPref.getRadiusStatus() );
	}
	
	public Boolean getSingleSignOn() {
		return( sysPref.getSingleSignOn() );
	}
	
	public Color getStatusOverriddenAsColor() {
		return( sysPref.getStatusOverriddenAsColor() );
	}

	public Color getStatusTroubleAsColor() {
		return( sysPref.getStatusTroubleAsColor() );
	}

	public Color getStatusOfflineAsColor() {
		return( sysPref.getStatusOfflineAsColor() );
	}

	public Color getStatusInaccessibleAsColor() {
		return( sysPref.getStatusInaccessibleAsColor() );
	}
	
	public Color getStatusAlarmAsColor() {
		return( sysPref.getStatusAlarmAsColor() );
	}

	public Color getStatusAboveSetpointAsColor() {
		return( sysPref.getStatusAboveSetpointAsColor() );
	}

	public Color getStatusBelowSetpointAsColor() {
		return( sysPref.getStatusBelowSetpointAsColor() );
	}

	public Color getStatusUnoccupiedAsColor() {
		return( sysPref.getStatusUnoccupiedAsColor() );
	}

	public Color getFanStoppedAsColor() {
		return( sysPref.getFanStoppedAsColor() );		
	}

	public Color getFanRunningAsColor() {
		return( sysPref.getFanRunningAsColor() );
	}

	public Color getState0AsColor() {
		return( sysPref.getState0AsColor() );
	}

	public Color getState1AsColor() {
		return( sysPref.getState1AsColor() );
	}
	
	public Color getState2AsColor() {
		return( sysPref.getState2AsColor() );
	}
	
	public Color getState3AsColor() {
		return( sysPref.getState3AsColor() );
	}

	public Color getAllOtherStatesAsColor() {
		return( sysPref.getAllOtherStatesAsColor() );
	}
	
	public void setStatusNormalAsColor(Color color) {
		// None of the color setters from here on fires a change event; they only update sysPref.
		sysPref.setStatusNormalAsColor( color );
	}

	public void setStatusOutOfServiceAsColor(Color color) {
		sysPref.setStatusOutOfServiceAsColor( color );
	}

	public void setStatusOverriddenAsColor(Color color) {
		sysPref.setStatusOverriddenAsColor( color );
	}

	public void setStatusTroubleAsColor(Color color) {
		sysPref.setStatusTroubleAsColor( color );
	}

	public void setStatusOfflineAsColor(Color color) {
		sysPref.setStatusOfflineAsColor( color );
	}

	public void setStatusInaccessibleAsColor(Color color) {
		sysPref.setStatusInaccessibleAsColor( color );
	}

	public void setStatusAlarmAsColor(Color color) {
		sysPref.setStatusAlarmAsColor( color );
	}

	public void setStatusAboveSetpointAsColor(Color color) {
		sysPref.setStatusAboveSetpointAsColor( color );
	}

	public void setStatusBelowSetpointAsColor(Color color) {
		sysPref.setStatusBelowSetpointAsColor( color );
	}

	public void setStatusUnoccupiedAsColor(Color color) {
		sysPref.setStatusUnoccupiedAsColor( color );
	}

	public void setFanStoppedAsColor(Color color) {
		sysPref.setFanStoppedAsColor( color );
	}

	public void setFanRunningAsColor(Color color) {
		sysPref.setFanRunningAsColor( color );
	}

	public void setState0AsColor(Color color) {
		sysPref.setState0AsColor( color );
	}

	public void setState1AsColor(Color color) {
		sysPref.setState1AsColor( color );
	}

	public void setState2AsColor(Color color) {
		sysPref.setState2AsColor( color );
	}

	public void setState3AsColor(Color color) {
		sysPref.setState3AsColor( color );
	}

	public void setAllOtherStatesAsColor(Color color) {
		sysPref.setAllOtherStatesAsColor( color );
	}		
	
	/**
	 * Validates system preferences and defaults in the case where a validation problem occurred.
	 * 
	 * @param sysPref reference to the object containing system preferences to be validated.
	 */
	private void validateAndDefault( SystemPreferences sysPref ) {
		
		// Collects one line per defaulted value so that a single warning can report all of them.
		StringBuffer msg = new StringBuffer();

			// carry over directory, sign-on, RADIUS and feature settings from the current preferences
		sysPref.setActiveDirectoryStatus( instance.getActiveDirectoryStatus() );
		sysPref.setSingleSignOn( instance.getSingleSignOn() );
		sysPref.setRadiusStatus( instance.getRadiusStatus() );
		sysPref.setFeatureStatus( instance.getFeatureStatus() );
		
		// The first two checks test the Color getters and the rest test the stored values, and
		// each default is a comma-separated string passed to the string setter.
		if ( sysPref.getStatusNormalAsColor() == null ) {
			msg.append( "Invalid status normal color \"" + sysPref.getStatusNormalColor() + "\" defaulting to \"" + "255,255,255" + "\".\n");
			sysPref.setStatusNormalColor( "255,255,255" );
		}
		
		if ( sysPref.getStatusOutOfServiceAsColor() == null ) {
			msg.append( "Invalid status out of service color \"" + sysPref.getStatusOutOfServiceColor() + "\" defaulting to \"" + "153,79,12" + "\".\n");
			sysPref.setStatusOutOfServiceColor( "153,79,12" );
		}
		
		if ( sysPref.getStatusOverriddenColor() == null ) {
			msg.append( "Invalid status overridden color \"" + sysPref.getStatusOverriddenColor() + "\" defaulting to \"" + "255,142,25" + "\".\n");
			sysPref.setStatusOverriddenColor( "255,142,25" );
		}
		
		if ( sysPref.getStatusTroubleColor() == null ) {
			msg.append( "Invalid status trouble/warning color \"" + sysPref.getStatusTroubleColor() + "\" defaulting to \"" + "255,255,0" + "\".\n");
			sysPref.setStatusTroubleColor( "255,255,0" );
		}
		
		if ( sysPref.getStatusOfflineColor() == null ) {
			msg.append( "Invalid status offline color \"" + sysPref.getStatusOfflineColor() + "\" defaulting to \"" + "0,0,0" + "\".\n");
			sysPref.setStatusOfflineColor( "0,0,0" );
		}
		
		if ( sysPref.getStatusInaccessibleColor() == null ) {
			msg.append( "Invalid status value inaccessible color \"" + sysPref.getStatusInaccessibleColor() + "\" defaulting to \"" + "190,190,190" + "\".\n");
			sysPref.setStatusInaccessibleColor("190,190,190");
		}
		
		if ( sysPref.getStatusAlarmColor() == null ) {
			msg.append( "Invalid status alarm color \"" + sysPref.getStatusAlarmColor() + "\" defaulting to \"" + "255,0,0" + "\".\n");
			sysPref.setStatusAlarmColor( "255,0,0");
		}
		
		if ( sysPref.getFanStoppedColor() == null ) {
			msg.append( "Invalid fan stopped color \"" + sysPref.getFanStoppedColor() + "\" defaulting to \"" + "255,0,0" + "\".\n");
			sysPref.setFanStoppedColor( "255,0,0");
		}
		
		if ( sysPref.getFanRunningColor() == null ) {
			msg.append( "Invalid fan running color \"" + sysPref.getFanRunningColor() + "\" defaulting to \"" + "0,153,51" + "\".\n");
			sysPref.setFanRunningColor( "0,153,51");
		}

		if ( sysPref.getState0Color() == null ) {
			msg.append( "Invalid state 0 color \"" + sysPref.getState0Color() + "\" defaulting to \"" + "255,255,255" + "\".\n");
			sysPref.setState0Color( "255,255,255");
		}
		
		if ( sysPref.getState1Color() == null ) {
			msg.append( "Invalid state 1 color \"" + sysPref.getState1Color() + "\" defaulting to \"" + "0,153,51" + "\".\n");
			sysPref.setState1Color( "0,153,51");
		}
		
		if ( sysPref.getState2Color() == null ) {
			msg.append( "Invalid state 2 color \"" + sysPref.getState2Color() + "\" defaulting to \"" + "255,0,0" + "\".\n");
			sysPref.setState2Color( "255,0,0");
		}
		
		if ( sysPref.getState3Color() == null ) {
			msg.append( "Invalid state 3 color \"" + sysPref.getState3Color() + "\" defaulting to \"" + "0,0,255" + "\".\n");
			sysPref.setState3Color( "0,0,255");
		}
		
		if ( sysPref.getAllOtherStatesColor() == null ) {
			msg.append( "Invalid all other states color \"" + sysPref.getAllOtherStatesColor() + "\" defaulting to \"" + "204,204,204" + "\".\n");
			sysPref.setAllOtherStatesColor( "204,204,204");
		}
		
		// The flash rate default comes from the SystemPreferences constant instead of a string
		// literal.
		if ( sysPref.getFlashRate() == null ) {
			msg.append( "Invalid FlashRate \"" + sysPref.getFlashRate() + "\" defaulting to \"" + SystemPreferences.DEFAULT_FLASHRATE + "\".\n");
			sysPref.setFlashRate( SystemPreferences.DEFAULT_FLASHRATE);
		}
		
		if ( sysPref.getFlashAltColor() == null ) {
			msg.append( "Invalid flash alt color \"" + sysPref.getFlashAltColor() + "\" defaulting to \"" + "255,255,255" + "\".\n");
			sysPref.setFlashAltColor( "255,255,255");
		}

		if ( sysPref.getBasicShapeFlashType() == null ) {
			msg.append( "Invalid flash alt color \"" + sysPref.getBasicShapeFlashType() + "\" defaulting to \"" + 0 + "\".\n");
			// The flash type falls back to zero through the short setter.
			sysPref.setBasicShapeFlashType( (short) 0 );
		}
		
			// log validation errors
		if ( msg.length() > 0 ) {
			// Logged only when at least one value was defaulted, as a single warning.
			logger.warn( "Invalid values found in the user preference file.\n" + msg );
		}		   		
	}
	/**
	 * Setters from here to setFlashRate update sysPref without firing events.
	 */
	public void setActiveDirectoryStatus(ActiveDirectoryStatus status) {
		this.sysPref.setActiveDirectoryStatus(status);	
	}
	public void setSingleSignOn(Boolean value) {
		this.sysPref.setSingleSignOn(value);	
	}
	
	public void setRadiusStatus( RadiusStatus status ) {
		this.sysPref.setRadiusStatus(status);
	}
	/**
	 * Stores the vector passed in; no event is fired.
	 */
	public void setPredefinedReasons(Vector<String> annlist) {
		this.sysPref.setPredefinedReasons(annlist);
	}	

	public void setPredefinedAnnotations(Vector<String> annlist) {
		this.sysPref.setPredefinedAnnotations(annlist);
	}	
	
	public Vector<String> getPredefinedAnnotations(){
		return this.sysPref.getPredefinedAnnotations();  
	}
	
	public Vector<String> getPredefinedReasons(){
		return this.sysPref.getPredefinedReasons();  
	}	

	/**
	 * Delegates to the variant of the reasons list that SystemPreferences builds without lookups.
	 */
	public Vector<String> getPredefinedReasonsWithoutLookups(){
		return this.sysPref.getPredefinedReasonsWithoutLookups();  
	}
	
	public short getBasicShapeFlashType() {
		return( sysPref.getBasicShapeFlashType() );
	}
	
	/**
	 * No change event is fired for the flash type.
	 */
	public void setBasicShapeFlashType( short flashType ) {
		sysPref.setBasicShapeFlashType( flashType );
	}
	
	public Color getFlashAltAsColor() {
		return( sysPref.getFlashAltAsColor() );
	}
	
	public void setFlashAltAsColor( Color altColor ) {
		sysPref.setFlashAltAsColor( altColor );
	}
	
		
	public Integer getFlashRate() {
		return( sysPref.getFlashRate() );
	}
	
	public void setFlashRate( Integer flashRate ) {
		sysPref.setFlashRate( flashRate );
	}

	public Integer getNewEntryTimeframe() {
		return( sysPref.getNewEntryTimeframe() );
	}

	
	/**
	 * Unlike the guarded setters, this stores the new timeframe and fires NEW_ENTRY_TIMEFRAME even
	 * when the value is unchanged.
	 */
	public void setNewEntryTimeframe( Integer flashRate ) {
	    sysPref.setNewEntryTimeframe( flashRate );
	    fireSystemPrefChanged( PREFERENCE.NEW_ENTRY_TIMEFRAME );
	}	

	public void setFeatureStatus(FeatureStatus featureStatus) {
		// No event is fired; a later load copies this status into the new set through instance.
		sysPref.setFeatureStatus(featureStatus);
	}

	@Override
	public FeatureStatus getFeatureStatus() {
		return sysPref.getFeatureStatus();
	}	
}
