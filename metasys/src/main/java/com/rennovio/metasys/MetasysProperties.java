package com.rennovio.metasys;

import com.rennovio.domain.core.Archive;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.comm.ServerResourceConnection;
import com.rennovio.framework.comm.URLVerifier;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.LocaleUtil;
import com.rennovio.metasys.command.DeviceWS;
import com.rennovio.metasys.command.remote.PreloginServiceWS;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.component.login.LoginBannerModel;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;
import com.rennovio.metasys.ui.component.security.SecurityUserPropertiesModel;
import com.rennovio.metasys.ui.component.security.UserAuthorizationRecord;
import com.rennovio.metasys.version.VersionNumber;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JRootPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.w3c.dom.Element;

public class MetasysProperties
{
	// Time zone of the client machine, captured when the class is loaded
	public static final TimeZone CLIENT_TIME_ZONE = TimeZone.getDefault();
	
	private static MetasysProperties instance;
	private final static Properties metasysProps = new Properties();
	
	public static final String SERVICE_MODE_CONFIG = ServiceMode.CONFIG.getName();
	public static final String SERVICE_MODE_ONLINE = ServiceMode.ONLINE.getName();
	public static final String SERVICE_MODE_SIMULATION = ServiceMode.SIMULATION.getName();
	public static final String SERVICE_MODE_UILITE = ServiceMode.UILITE.getName();
	public static final String ADDITIONAL_TOOLS_APP_KEY = "<app>";
	
	public static final String AUDIO_BASE_DIR = "audio/";
	
	// sessionToken is received from the web service and added to the headers
	private static Hashtable<String,Object> soapHeaders;
	private static String graphicPath;
	
	/**
	 * This sentinel means the device class id has not been obtained from the server.
	 */
	private static final int CLASS_ID_UNKNOWN = -1;
	private static int DeviceClassId = CLASS_ID_UNKNOWN;
	private static Boolean ODS;
	private static Boolean CIE;
	
	// Loaded from properties
	public static String alarmSoundIntervalMin;
	public static String alarmSoundIntervalMax;		
	
	//Unused Radius Password Variable
	public static String UnusedRadiusPassword = "UnusedRadiusPassword1#";

	/** Loaded from Properties **/
	public static String companyName = "";
	public static String companyURL = "";
	public static String companyBitmap = "";
	public static String metasysBitmap = "";
	
	public static String defaultLanguage = "en";
	public static String defaultCountry = "US";
	public static JRootPane metasysFrameRootPane = null;		
	public static MetasysFrame metasysFrame = null;
	
	
	private static ServiceMode serviceMode;
	private static boolean isSimulationStarted = false;
	private static Process simulationProcess = null;
	
	// Maximum number of items sent per modify request
	private static int globalModifyMaxItemsPerRequest = 25;
	
	// Maximum number of global search results
	private static int globalSearchMaxResults = 2000;
	
	// Maximum number of results to be automatically refreshed
	private static int globalSearchMaxAutoRefreshLimit = 500;
	
	// build product variables
	public static String buildTimestamp;
	public static String buildVersion;
	public static String buildNumber;
	public static String uiVersion;
	// expert mode properties file path
	public static String expertFile;
	public static String loggingConfigFile;
	public static SimulationManager simManager;
	public static int simulationStartTimeout = 60000;
	public static int simulationKeepAlivePort = 7148;
	/**
	 * This is null outside config mode or when the probe URL was malformed.
	 */
	private static Future<Boolean> simulationInstalled;
	
	private static final Logger logger = Logger.getLogger(MetasysProperties.class);	

	// i18n
	public static ArrayList<Locale> installedLocales;
	private static String numberOfInstalledLanguages = "1";
	
	// Authorization
	public static UserAuthorizationRecord userAuthorizationRecord;

	// user
	private static SecurityUserModel user;
	
	// login banner
	private static LoginBannerModel loginBannerModel;
	
	// Maximum number of report rows fetched per request
	public static int maxReportRowFetchCount = 50;
	
	
	// Simulation sound
	public static boolean enableSimulationAudibleAlarm = false;
	
	/** Default for whether alarm pop-ups may be disabled **/
	public static boolean defaultAllowDisableAlarmPopUps = true;	
	
	// Max number of items allowed in the trends
	public static int maxTrendItems = 32;

	// Maximum visible items allowed in the trends
	public static int maxVisibleTrendItems = 10;
	
	
	// Default size of the results log
	public static int defaultResultsLogSize = 10;
	
	
	
	// Whether the UGT triangle orientation is enabled
	public static boolean orientationAllowed = false;

	private static boolean alwaysUseObjectBridgeTask = false;
	private static final String ALWAYS_USE_OBJECT_BRIDGE_TASK_PROPERTY = "alwaysUseObjectBridgeTask";
	
	private static long propsDataAccessTrackerTimeoutMillis = 60000;
	private static final String PROPS_DATA_ACCESS_TRACKER_TIMEOUT_MILLIS_PROPERTY = "propsDataAccessTrackerTimeoutMillis";
	
	// how long to wait after creating a new entry
	public static final String NEW_ENTRY_TIMER_WAIT = "newEntryTimerWait";
	private static int newEntryTimerWait = 30000;
	
	public static boolean displayHiddenClassIds = false;
	
	// Default language and dictionary versions
	private static VersionNumber defaultLanguageVersion = null;
	private static VersionNumber defaultDictionaryVersion = null;
	
	// Properties resource path, also used to detect an installed simulation
	private static final String METASYS_PROPERTIES_PROPERTIES_FILE_PATH = "com/rennovio/metasys/MetasysProperties.properties";
	/**
	 * Field order here matters: serviceMode must be set before determineSimulationInstalled and
	 * readProperties, which both read it. soapHeaders must exist before readProperties, because
	 * setArchiveName stores into it in config mode.
	 */
	private MetasysProperties(ServiceMode mode) {
		serviceMode = mode;
		AbstractRemoteCommand.setBaseWebServiceLocation(serviceMode.getBaseWebServiceLocation());
		
		determineSimulationInstalled();
		
		// if the service mode is simulation, then set dynamic refresh off so refresh tasks are not 
		// fired repeatedly against the database
		if( serviceMode.isSimulation() )
			FrameworkProperties.useDataRefresh = false;
		
		// Each construction builds a fresh table, dropping any session token or archive header
		// held by an earlier one.
		soapHeaders = new Hashtable<String,Object>();
	
		readProperties();
		// callAppenders sends the event straight to the appenders with no check of this logger's
		// level, so these version lines are written even when INFO is disabled. Appender
		// thresholds still apply.
		logger.callAppenders(new LoggingEvent(
				"org.apache.log4j.Category", MetasysProperties.logger, Level.INFO, "Java client version: " + System.getProperty("java.version"), null));
		logger.callAppenders(new LoggingEvent(
				"org.apache.log4j.Category", MetasysProperties.logger, Level.INFO, "MSEA Build Version: " + buildVersion, null));
		logger.callAppenders(new LoggingEvent(
				"org.apache.log4j.Category", MetasysProperties.logger, Level.INFO, "UI Resource Version: " + uiVersion, null));
		
		
		// The dispatcher and the OS services get this same table object, so later puts (session
		// token, archive) reach both without registering again.
		DispatcherHome.getInstance().setSoapHeaderFactory(soapHeaders);
		// This reads the flag after the simulation branch above may have cleared it, so in
		// simulation mode the OS services never receive the headers.
		if( FrameworkProperties.useDataRefresh )
			OSServicesFactory.getClientOSServices().setHeaders(soapHeaders);
	}
	
	/**
	 * Determine whether or not the local simulation directory is available. Attempts to open a connection to the local simulation.
	 * Only done in config mode.
	 */
	private void determineSimulationInstalled() {
		// Outside config mode simulationInstalled stays null, so getIsSimulationInstalled reports
		// false.
		if( !serviceMode.isConfig() )
			return;
		
		// The probe looks for the properties resource under the localhost simulation root. If that
		// file exists, a simulation is taken as installed. The check runs asynchronously and is
		// awaited only in getIsSimulationInstalled.
		String simPath =  new ServerAddress( "http://localhost" + ServiceMode.SIMULATION.getRootLocation() ).getServerAddressString();
		String simPropsPath = simPath + METASYS_PROPERTIES_PROPERTIES_FILE_PATH;
		
		try
		{
			simulationInstalled = URLVerifier.checkURLExists_AsynchronousCall( new URL(simPropsPath) );
		}
		catch ( MalformedURLException e )
		{
			// The future stays null here, so the simulation counts as not installed.
			logger.error("Invalid URL for Simulation." );
		}
	}

	/**
	 * While instance is null, every call runs the constructor again. That reloads the properties
	 * and replaces the SOAP header table.
	 */
	public static MetasysProperties getMetasysPropertiesInstance(ServiceMode mode) {
		if( instance == null ) {
			return new MetasysProperties(mode);
		}
		return instance;
    }

	/**
	 * Everything below runs inside one outer try. An exception not caught by a per-key handler
	 * stops all later settings from being read, and only its message is logged.
	 */
	private static void readProperties() {
		loadProperties();
	    
		try
	    {		    	
		    buildTimestamp = metasysProps.getProperty("buildTimestamp");
		    buildVersion = metasysProps.getProperty("buildVersion");
		    uiVersion = metasysProps.getProperty("uiVersion");
		    buildNumber = metasysProps.getProperty("buildNumber");
		    companyName = metasysProps.getProperty("companyName");
		    companyURL = metasysProps.getProperty("companyURL");
		    companyBitmap = metasysProps.getProperty("companyBitmap");
		    metasysBitmap = metasysProps.getProperty("metasysBitmap");
		    
		    expertFile = metasysProps.getProperty("expertFile");
		    loggingConfigFile = metasysProps.getProperty("log4jConfigFile");
		    		    
    		alarmSoundIntervalMin = metasysProps.getProperty("alarmSoundIntervalMin");
    		alarmSoundIntervalMax = metasysProps.getProperty("alarmSoundIntervalMax");
    		
    		// how long to wait after creating a new entry
    		try {
    			// A missing key parses the current value back, keeping the default of 30000. A
    			// malformed value is logged and also leaves the current value.
    			newEntryTimerWait = Integer.parseInt(metasysProps.getProperty(NEW_ENTRY_TIMER_WAIT ,String.valueOf(newEntryTimerWait)));
    		} catch (NumberFormatException nfe) {
    			logger.error("Unable to parse " + NEW_ENTRY_TIMER_WAIT, nfe );
    		}
    		
    		// how long to wait for a simulation to start
    		try {
				// A missing key keeps the 60000 default.
				simulationStartTimeout = Integer.parseInt( metasysProps.getProperty("simulationStartTimout", String.valueOf(simulationStartTimeout)) );
			}
    		catch (NumberFormatException nfe) {
    			logger.error("Unable to parse simulationStartTimeout", nfe );
			}
    		
    		// the simulation keep-alive port
    		try {
				simulationKeepAlivePort = Integer.parseInt( metasysProps.getProperty("simulationKeepAlivePort",String.valueOf(simulationKeepAlivePort)) );
			}
    		catch (NumberFormatException nfe) {
    			logger.error("Unable to parse simulationStartTimeout", nfe );
			}
    		    		
    		// Only "true" or "false", ignoring case, change the value; anything else keeps the
    		// default.
    		orientationAllowed = getValue(metasysProps, "enableUGTTriangleOrientation", orientationAllowed);
										
    		// --- Locals and User Interaction Settings ---
		    
		    // Default system-level language
    		defaultLanguage = metasysProps.getProperty("defaultLanguage");
    		if (defaultLanguage == null) defaultLanguage = "en";
    		
    		// Without the key the version stays null, and its getter returns null.
    		if( metasysProps.containsKey("defaultLanguageVersion") )
    			defaultLanguageVersion = new VersionNumber( metasysProps.getProperty("defaultLanguageVersion") );
    		
    		if( metasysProps.containsKey("defaultDictionaryVersion") )
    			defaultDictionaryVersion = new VersionNumber( metasysProps.getProperty("defaultDictionaryVersion") );

    		// Default system-level to country
    		defaultCountry = metasysProps.getProperty("defaultCountry");
    		if (defaultCountry == null) defaultCountry = "US";
    		
    		// Number of installed languages
    		numberOfInstalledLanguages = metasysProps.getProperty ("numberOfInstalledLanguages");
    		if (numberOfInstalledLanguages == null) numberOfInstalledLanguages = "1";
    		
    		// init installed locales
    		int installed = Integer.parseInt(numberOfInstalledLanguages);
    		installedLocales = new ArrayList<Locale>(installed);
    		
    		// first entry is the default locale
    		installedLocales.add(0,new Locale(defaultLanguage, defaultCountry));
			Locale.setDefault(installedLocales.get(0));

    		// then read the additional locales
    		for (int i = 1; i< installed; i++)
    		{
    			String item = null;
    			item = metasysProps.getProperty("Language"+i);
    			// Skipped entries leave the list shorter than the configured count.
    			if (item == null || item.length() <= 1) continue; 	// skip missing entries and entries too short to hold a language
    			
	    		String languageCode = null;
	    		String countryCode = null;
	    		
				// With no underscore, or one at position 0, the whole entry serves as both
				// language and country. Example: "fr_CA" gives fr/CA, and "de" gives language de
				// with country de.
				int loc = item.indexOf('_');
				if (loc <= 0)
				{
					languageCode = item;
					countryCode = item;
				}
				else
				{
					languageCode = item.substring(0,loc);
					countryCode = item.substring(loc+1);
				}
				installedLocales.add(new Locale(languageCode, countryCode));
    		}
    							    
		    // maximum number of report rows fetched per request
		    try
			{
				// Any failure, including a missing key, falls back to 50.
				String value = metasysProps.getProperty("maxReportRowFetchCount");
				maxReportRowFetchCount = Integer.parseInt(value);
			} catch (Exception ex)
			{
				maxReportRowFetchCount = 50;
				logger.warn( "Could not initialize MetasysProperties.maxReportRowFetchCount. Defaulting to " + maxReportRowFetchCount );
			}
		    
			// default size of the results log
			try
			{
				String value = metasysProps.getProperty("defaultResultsLogSize");
				defaultResultsLogSize = Integer.parseInt(value);
			} catch (Exception ex)
			{
				defaultResultsLogSize = 10;
				logger.warn( "Could not initialize MetasysProperties.defaultResultsLogSize. Defaulting to " + defaultResultsLogSize );
			}
					
			// Only "true", ignoring case, enables the setting. Any other present value disables
			// it, and an absent key keeps the current value.
			String value = metasysProps.getProperty("enableSimulationAudibleAlarm");
			if (null != value)
			{
    			enableSimulationAudibleAlarm = value.equalsIgnoreCase("true") ? true : false;
			}
						
			value = metasysProps.getProperty("displayHiddenClassIds");
			if (null != value)
			{
				displayHiddenClassIds = value.equalsIgnoreCase("true") ? true : false;
			}

			value = metasysProps.getProperty("defaultAllowDisableAlarmPopUps");
			if (null != value)
			{
				defaultAllowDisableAlarmPopUps = value.equalsIgnoreCase("true") ? true : false;
			}
					
			
			// maximum number of items allowed in the trends, 32 unless configured
			value = metasysProps.getProperty("maxTrendItems");
			if (null != value)
			{
				// A malformed value keeps the current value, which is 32 on first load.
				try { maxTrendItems = Integer.parseInt(value); } 
				catch (NumberFormatException ex) { logger.debug( "Could not initialize MetasysProperties.maxTrendItems. Defaulting to 32." );}
			}
			
			// In config mode an Archive header is created even when the key is absent, with a null
			// name.
			setArchiveName(metasysProps.getProperty("archiveName"));
			
			if (serviceModeIsConfig())
			{
				// This system property is JVM-wide, so it affects every reader in the process.
				System.setProperty("pollingActivated", "false");
			}
			
			alwaysUseObjectBridgeTask = "true".equalsIgnoreCase(metasysProps.getProperty("alwaysUseObjectBridgeTask", "false"));
			
			value = metasysProps.getProperty("propsDataAccessTrackerTimeoutMillis");
			if(value != null)
			{
				try
				{
					propsDataAccessTrackerTimeoutMillis = Long.valueOf(value);
				
				} catch(NumberFormatException ex) {
					logger.error(new StringBuilder()
							.append("Cannot parse ")
							.append(PROPS_DATA_ACCESS_TRACKER_TIMEOUT_MILLIS_PROPERTY)
							.append(" value; left at default value of [")
							.append(propsDataAccessTrackerTimeoutMillis)
							.append("]")
						.toString(), ex
					);
				}
			}
			
			try {
				globalModifyMaxItemsPerRequest = Integer.parseInt( metasysProps.getProperty("globalModifyMaxItemsPerRequest") );
			} catch (Exception ex) {
				logger.warn( "Could not initialize MetasysProperties.globalModifyMaxItemsPerRequest. Defaulting to 25." );
				globalModifyMaxItemsPerRequest = 25;
			}
			
			// A missing or bad value gives 10000 in config mode and 2000 otherwise, so the config
			// default differs from the field initializer.
			try {
				globalSearchMaxResults = Integer.parseInt( metasysProps.getProperty("globalSearchMaxResults") );
			} catch (Exception ex) {
				if(serviceMode.isConfig())
				{
					globalSearchMaxResults = 10000;
				}
				else
				{
					globalSearchMaxResults = 2000;
				}
			}
			
			try {
				globalSearchMaxAutoRefreshLimit = Integer.parseInt( metasysProps.getProperty("globalSearchMaxAutoRefreshLimit") );
			} catch (Exception ex) {
				globalSearchMaxAutoRefreshLimit = 500;
			}

	    } catch (Exception ex) {
		logger.error(ex.getMessage());
	    }
	}
	
	/**
	 * A null props, an absent entry or any value other than true/false (ignoring case) returns
	 * defaultValue.
	 */
	static boolean getValue(Properties props, final String entry, final boolean defaultValue) {
		boolean result = defaultValue;
		if (props != null)
		{
			String property = props.getProperty(entry);
			if (property != null) {
				if (property.equalsIgnoreCase("false")) { result = false; }
				if (property.equalsIgnoreCase("true")) { result = true; }
			}
		}
		return result;
	}
	
	private static void loadProperties() {
		ServerResourceConnection serverResourceConnection = new ServerResourceConnection(METASYS_PROPERTIES_PROPERTIES_FILE_PATH);
		serverResourceConnection.loadProperties(metasysProps);
	}
	
	/**
	 * This returns null outside config mode, since only config mode stores an Archive header.
	 */
	public static String getArchiveName()
	{
		String archive = null;
		if (null != soapHeaders.get("Archive"))
		{
			return ((Archive)soapHeaders.get("Archive")).getName();
		}
		return archive;
	}
	
	public static boolean isOrientationAllowed()
	{
		return orientationAllowed;
	}
	
	public static void setArchiveName(String archiveName)
	{
		if (serviceModeIsConfig())
		{
			Archive archive = new Archive();
			archive.setName(archiveName);
			soapHeaders.put("Archive", archive);
		}
	}
	
	/**
	 * @return the UI resource version
	 */
	public static String getUIVersion() {
		return uiVersion;
	}

	public static SecurityUserModel getUser() {
		return user;
	}
	
	/**
	 * The user drives the global service mode. In online mode, access type 1 switches to UILITE.
	 * Clearing the user turns UILITE back to ONLINE, even if the mode was UILITE from the start.
	 */
	public static void setUser(SecurityUserModel user) {
		MetasysProperties.user = user;
		
		if( user != null ) {
			SecurityUserPropertiesModel userProperties = user.getUserProperties();
			
			if( userProperties != null ) {
				if( serviceModeIsOnline() && userProperties.getAccessType() == 1 ){
					
					serviceMode = ServiceMode.UILITE;
				
				}
			}
		} else {
			if( serviceModeIsUILite() ) {
				serviceMode = ServiceMode.ONLINE;
			}
		}
	}
	
	/**
	 * The banner is lazily built once. It is fetched from the server only outside config and
	 * simulation modes. On failure the default model is cached, so no retry happens until
	 * setLoginBannerModel is called.
	 */
	public static LoginBannerModel getLoginBannerModel() {
		if( loginBannerModel == null ) {
			LoginBannerModel defaultModel = new LoginBannerModel(false);
			
			if( !serviceModeIsConfig() && !serviceModeIsSimulation() ) {
				try {
					defaultModel = PreloginServiceWS.getLoginBanner();
				} catch (CommandExecutionException e) {
					logger.error("Failed to initialize. Error retrieving LoginBanner info.",e);
				}
			}

			setLoginBannerModel(defaultModel);
		}
		
		return loginBannerModel;
	}
	
	public static void setLoginBannerModel( LoginBannerModel loginBannerModel ) {
		MetasysProperties.loginBannerModel = loginBannerModel;
	}
	
	public static String getServiceMode() {
		return serviceMode.getName();
	}
	
	public static void setServiceModeForUnitTesting( String mode_name ) {
		serviceMode = ServiceMode.determineServiceModeFromName( mode_name );
	}

	// Returns whether or not you're running against a simulation already in progress.
	public static boolean getIsSimulationStarted() {
		return isSimulationStarted;
	}
	
	/**
	 * This blocks until the asynchronous probe completes. No probe, interruption or a failed probe
	 * all count as not installed.
	 */
	private static boolean getIsSimulationInstalled() {
		if( simulationInstalled == null )
			return false;
		
		try {
			return simulationInstalled.get().booleanValue();
		} catch (InterruptedException e) {
			return false;
		} catch (ExecutionException e) {
			return false;
		}
	}
	
	/**
	 * Returns whether or not you're allowed to start the simulation. True if the simulation directory is installed AND connecting to localhost.
	 */
	public static boolean isSimulationAllowed() {
		return FrameworkProperties.getServerAddress().isLocalhost()	// connecting to localhost
				&& getIsSimulationInstalled();	 									// simulation directory installed
	}

	public static boolean isAlwaysUseObjectBridgeTask()
	{
		return alwaysUseObjectBridgeTask;
	}

	public static long getPropsDataAccessTrackerTimeoutMillis()
	{
		return propsDataAccessTrackerTimeoutMillis;
	}

	public static Process getSimulationProcess() {
		return simulationProcess;
	}

	public static void setSimulationProcess( Process simulationProcess ) {
		MetasysProperties.simulationProcess = simulationProcess;
	}

	public static void setIsSimulationStarted( boolean isSimulationStarted ) {
		MetasysProperties.isSimulationStarted = isSimulationStarted;
	}

	public static boolean serviceModeIsConfig() {
		return serviceMode.isConfig();
	}
	
	public static boolean serviceModeIsOnline() {
		return serviceMode.isOline();
	}

	public static boolean serviceModeIsSimulation() {
		return serviceMode.isSimulation();
	}
	
	public static boolean serviceModeIsUILite() {
		return serviceMode.isUILite();
	}
	
	/**
	 *	 Currently, online and UI-Lite supports GSI whereas config and simulation does not.
	 */
	public static boolean serviceModeSupportsGSI() {
		// Online and UI-Lite support GSI; config and simulation do not.
		return serviceModeIsOnline() || serviceModeIsUILite();
	}
		
	/**
	 * This must follow setSessionToken, since it reads the Encrypted Data header. Only the first
	 * UserName element with an existing text child is changed.
	 */
	public static void setSessionUserName(String name) {
		Element encryptedData = (Element)soapHeaders.get("Encrypted Data");
		Element userNameNode = (Element)encryptedData.getElementsByTagName("UserName").item(0);
		if( null != userNameNode ) 
			if( null != userNameNode.getFirstChild() )
				userNameNode.getFirstChild().setNodeValue(name); 
	}
	
	/**
	 * The node is renamed before it is stored, so the header always carries the LoginResult name.
	 * If no UserId text is present, FrameworkProperties.userId keeps its previous value.
	 */
	public static void setSessionToken(Element sessionToken) {
		modifyNodeNames( sessionToken );
		
		soapHeaders.put("Encrypted Data", sessionToken);
		Element userIdNode = (Element)sessionToken.getElementsByTagName("UserId").item(0);
		if( null != userIdNode ) {
			if( null != userIdNode.getFirstChild() ) {
				FrameworkProperties.userId = userIdNode.getFirstChild().getNodeValue();
			}
		}		
	}

	/*
	 * The name of the login result node can vary. Rename it to one consistent name regardless.
	 */
	private static void modifyNodeNames( Element sessionToken ) {
		final String [] loginResults = { "ValidateSingleSignOnResult", 
				                         "LoginADUserResult", 
				                         "LoginOverSecureConnectionResult", 
				                         "ValidateSingleSignOnOverSecureConnectionResult", 
				                         "LoginADUserOverSecureConnectionResult" };
		
		// Names are compared ignoring case.
		for( String loginResult : loginResults ) {
			if( sessionToken.getNodeName().equalsIgnoreCase(loginResult) ) {
				sessionToken.getOwnerDocument().renameNode(sessionToken, null, "LoginResult");
			}
		}
	}
	
	public static Element getSessionToken() {
		return (Element)soapHeaders.get("Encrypted Data");
	}
	
	public static void setGraphicPath(String _graphicPath) {
		graphicPath = _graphicPath;
	}
	public static String getGraphicPath() {
		return graphicPath;
	}
	
	public static String getDefaultLanguage() {
		return defaultLanguage;
	}

	public static String getDefaultCountry() {
		return defaultCountry;
	}
	
	public static ArrayList<Locale> getMetasysInstalledLocales()	{
		return installedLocales;
	}
	
	/**
	 * Updates the default locale to the user's preferred language, if possible. Be sure to call this after validateSingleSignOn.
	 */
	public static void updateDefaultLocale() {
		Locale newLocale = null;
		if( null != user ) {
			// Update locale with user preference
		    // java locale wants underscores to signify country language pairs: en_US
		    // Also, you can't trust the country; language can be right, but country wrong
			String defaultLng = getDefaultLanguage();
			String defaultCtry = getDefaultCountry();
			String lng = user.getUserProfile().getLanguage();
			String lc = null;
			
			int li = lng.indexOf('_');
			if (li != -1) {
				lc = lng.substring(0, li);
				if (lc.trim().length() > 0) {
					defaultLng = lc;
				}
				lc = lng.substring(li+1);
				if (lc.trim().length() > 0) {
					defaultCtry = lc;
				}
			}
			newLocale = new Locale(defaultLng,defaultCtry);
			// A locale not in installedLocales falls back to the site default, so a user can never
			// switch to an uninstalled language.
			if(!installedLocales.contains(newLocale)) {
				final StringBuffer sb = new StringBuffer("User locale ").append( newLocale ).append(" not installed.");
				newLocale = new Locale(getDefaultLanguage(), getDefaultCountry());
				sb.append(" Defaulting to ").append(newLocale);
				logger.warn( sb );
			}
		} else {
			newLocale = new Locale(getDefaultLanguage(), getDefaultCountry());
		}
		
		// The default must be set before the reloads, which read it. Unlike the force* methods,
		// this also clears the dictionary cache.
		Locale.setDefault( LocaleUtil.getJavaVersion(newLocale) );
		LangStringResources.reloadLangStringResources();
		LangStringResources.reloadUIStrings();
		DictionaryUtil.clearDictionaryCache();
	}
	
	/**
	 * Sets the default locale to the site's default language and country
	 * and reloads the language strings.
	 */
	public static void forceSiteDefaultLocale() {
		// The dictionary cache is not cleared here.
		Locale useThisLocale = new Locale(getDefaultLanguage(), getDefaultCountry());
		Locale.setDefault(useThisLocale);
		LangStringResources.reloadLangStringResources();
		LangStringResources.reloadUIStrings();
	}
	
	/**
	 * Sets the default locale to the language and country specified
	 * and reloads the language strings.
	*/
	public static void forceSiteLocale(String language, String country) {
		Locale useThisLocale = new Locale(language, country);
		Locale.setDefault(useThisLocale);
		LangStringResources.reloadLangStringResources();
		LangStringResources.reloadUIStrings();
	}
	
	/**
	 * Sets the default locale back to the client PC's locale.
	 */
	public static void forceClientPCLocale() {
		// metasysFrame must be set first.
		Locale.setDefault(metasysFrame.getClientPCLocale());
		LangStringResources.reloadLangStringResources();
		LangStringResources.reloadUIStrings();
	}
	
	/**
	 * @return <code>true</code> if the user has "Administrator" privileges
	 */
	public static boolean userIsAdministrator() {
		// Simulation mode always grants administrator rights, even with no user logged in.
		if( serviceModeIsSimulation() ) {
			return true;
		}
		
		if( null == user ) { // if online and not logged in, false
			return false;
		}
		
		return user.isAdministrator();
	}
	
	/** 
	 * Returns the max amount of items sent per modify request.
	 */
	public static int getGlobalModifyMaxItemsPerRequest() {
		return globalModifyMaxItemsPerRequest;
	}
	
	/**
	 * Returns the max amount of search results allowed.
	 */
	public static int getGlobalSearchMaxResults() {
		return globalSearchMaxResults;
	}
	
	/**
	 * Returns the max amount of search results to be automatically refreshed.
	 */
	public static int getGlobalSearchMaxAutoRefreshLimit() {
		return globalSearchMaxAutoRefreshLimit;
	}
	
	/**
	 * Returns how long to wait after creating a new entry
	 */
	public static int getNewEntryTimerWait() {
		return newEntryTimerWait;
	}
	
	/*
	 * If MetasysProperties.ODS == null it means we talked to the server and it couldn't give us the
	 * ID for whatever reason.
	 */
	public static boolean isODS() {
		// ODS is a tri-state cache. null means not yet known, so the next call asks again. In
		// config mode FALSE is cached without asking the server. Once the class id is known, the
		// result stays cached for the life of the process.
		if (ODS == null) {
			ODS = Boolean.FALSE;
			if (serviceModeIsConfig()) {
				return ODS;
			}
			int devClassId = getDevClassId();
			if (devClassId == CLASS_ID_UNKNOWN) {
				ODS = null;
				return false;
			}
			logger.info("Device Class: " + DictionaryUtil.getEnumItem(508, devClassId));
			if ((devClassId == 769)) {
				ODS = Boolean.TRUE;
			}
		}
		return ODS;
	}
	
	/*
	 * If MetasysProperties.CIE == null it means we talked to the server and it couldn't give us the
	 * ID for whatever reason.
	 */
	public static boolean isCIE() {
		// CIE follows the same tri-state caching as isODS.
		if (CIE == null) {
			CIE = Boolean.FALSE;
			if (serviceModeIsConfig()) {

				return CIE;
			}
			int devClassId = getDevClassId();
			if (devClassId == CLASS_ID_UNKNOWN) {
				CIE = null;
				return false;
			}
			logger.info("Device Class: " + DictionaryUtil.getEnumItem(508, devClassId));
			if ((devClassId == 284) || (devClassId == 289)) {
				CIE = Boolean.TRUE;
			}
		}
		return CIE;
	}
	
	
	/*
	 * If MetasysProperties.DeviceClassId == -1 that means we talked to the server and it couldn't give us the
	 * ID for whatever reason.
	 */
	public static int getDevClassId() {
		// While the id is unknown, every call outside config mode queries the server again. A
		// failed call leaves it at CLASS_ID_UNKNOWN. In config mode the id is never fetched.
		if ((DeviceClassId == CLASS_ID_UNKNOWN) && (!serviceModeIsConfig())) {
			try {
				DeviceClassId = DeviceWS.getDeviceClassId();
			} catch (CommandExecutionException e) {
				logger.error("Exception calling getDeviceClassId", e);
			}
		}
		return DeviceClassId;
	}
	
	public static VersionNumber getDefaultDictionaryVersion() {
		return defaultDictionaryVersion;
	}

	public static VersionNumber getDefaultLanguageVersion() {
		return defaultLanguageVersion;
	}

}
