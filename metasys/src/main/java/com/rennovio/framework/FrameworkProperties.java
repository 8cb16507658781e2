package com.rennovio.framework;

import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.comm.ServerResourceConnection;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class provides static methods that can be used to get some framework properties
 */
public class FrameworkProperties
{

   // Constant for HTTP connections
   public static final String HTTP = "http://";
   // Constant for HTTPS connections
   public static final String HTTPS = "https://";

   /**
    * All configuration here is held in static fields, so constructing an instance only serves to
    * load the file and set the server address. After that, every static getter reflects the values
    * that were loaded.
    */
   private static FrameworkProperties instance = null;
   /**
    * A final and hard-coded location for FrameworkProperties file.
    */
   private static final String FRAMEWORK_PROPERTIES_LOCATION = "com/rennovio/framework/FrameworkProperties.properties";
   /**
    * The number of milliseconds that the application-level requests for data will be delayed
    * following start-up.
    */
   public static final int CPM_STARTUP_DELAY = 5000;
   /**
    * Float because getProp parses it as a float. It is applied as a fraction to the poll delays,
    * so 0.1 means a 10% adjustment.
    */
   private static final float CPM_ADJUSTMENT_FACTOR_DEFAULT = 0.1f;
   private static final String CPM_ADJUSTMENT_FACTOR_KEY = "cpmPollAdjustmentFactor";
   /**
    * The three CPM poll delay defaults are in seconds. initProperties and the field initializers
    * multiply them by 1000, so 20 becomes 20000 ms.
    */
   private static final long CPM_POLL_DELAY_INITIAL_DEFAULT = 20;
   private static final String CPM_POLL_DELAY_INITIAL_KEY = "cpmPollDelayInitial";
   private static final long CPM_POLL_DELAY_MAX_DEFAULT = 90;
   private static final String CPM_POLL_DELAY_MAX_KEY = "cpmPollDelayMax";
   private static final long CPM_POLL_DELAY_MIN_DEFAULT = 10;
   private static final String CPM_POLL_DELAY_MIN_KEY = "cpmPollDelayMin";
   private static final int TURBO_POLL_DELAY_DEFAULT = 250;
   private static final int TURBO_POLL_DURATION_DEFAULT = 4000;
   
    /* To support the file transfer to UI for file transfer component framework
    */
   private static final String FILE_TRANSFER_ALIAS_FILE_PATH_DEFAULT = "";
   private static final String FILE_TRANSFER_TEMP_PATH_DEFAULT = "";
   private static final int FILE_TRANSFER_TEMP_FILE_TIMEOUT_DEFAULT = 30;  //seconds
   private static final int FILE_TRANSFER_MAX_TEMP_FILES_DEFAULT = 999;
   /**
    * 256 * 1024 = 262144 characters per piece.
    */
   private static final int FILE_TRANSFER_PIECE_SIZE_IN_CHARS_DEFAULT = 256 * 1024; 
   private static final String FILE_TRANSFER_UI_PATH_DEFAULT = "";
   /**
    * The number of milliseconds that the application-level requests for alarms will be delayed
    * following start-up.
    */
   public static final int ALARM_POLL_STARTUP_DELAY = 10000;

   private static final String READ_ALARM_POLL_KEY = "readAlarms";
   /**
    * In seconds. 30 becomes the 30000 ms that alarmPollDelay starts with.
    */
   private static final long ALARM_POLL_DEFAULT_DELAY = 30;

   /**
    * The pool name is appended to these roots to form property keys, e.g.
    * "remoteDispatcherPool.size.cpm".
    */
   public final static String POOL_TIMEOUT_KEY_ROOT = "remoteDispatcherPool.timeout.";
   public final static String POOL_SIZE_KEY_ROOT = "remoteDispatcherPool.size.";
   public final static String CPM_CONNECTION_POOL_NAME = "cpm"; 
   public final static String GET_SERVER_TIME_CONNECTION_POOL_NAME = "serverTime";
   public final static String GET_SERVER_TIME_CONNECTION_POOL_SIZE = "1";
   public final static String GET_SERVER_TIME_CONNECTION_POOL_TIMEOUT = "10000";
   
   /**
    * This boolean represents whether or not polling immediately can be called by
    * the client.  In some environments, calling polling immediately can cause
    * hardware problems, so it can be disabled through the properties file.
    */
   private static boolean allowPollImmediately = true;

   /**
    * Boolean which determines whether GS logging is turned on. (or 
    * whether it is turned off).
    */
   public static boolean gsiLogging = false;
   
   /**
    * Whether the logged-in user is an Active Directory user.
    */
   public static boolean isLoggedInUserActiveDirectory = false;

   // Log4j Logging
   private static Logger logger = Logger.getLogger(FrameworkProperties.class.getName());
   
   /**
    * A single shared Properties object. Both initProperties and loadRestoreCommandPriorities load
    * into it, and getProperty and isCloudDeployment read it on every call.
    */
   private static final Properties props = new Properties();
   private static boolean isAGAPreCacheEnabled = true;
   private static boolean isAGAPriorityPollingEnabled = false;

   private static String fileTransferAliasFilePath = FILE_TRANSFER_ALIAS_FILE_PATH_DEFAULT;
   private static String fileTransferTempPath = FILE_TRANSFER_TEMP_PATH_DEFAULT;
   private static int fileTransferTempFileTimout = FILE_TRANSFER_TEMP_FILE_TIMEOUT_DEFAULT;
   private static int fileTransferMaxTempFiles = FILE_TRANSFER_MAX_TEMP_FILES_DEFAULT;
   private static int fileTransferPieceSizeInChars = FILE_TRANSFER_PIECE_SIZE_IN_CHARS_DEFAULT;
   private static String fileTransferUIPath      = FILE_TRANSFER_UI_PATH_DEFAULT;
   
   /**
    * System property boolean key that indicates if polling should be turned on.  Polling
    * is off only when this property is set to "false".
    */
   public final static String POLLING_ACTIVATED_SYSTEM_PROP_KEY = "pollingActivated";
   
   /**
    * This unitTestMode variable is used so unit test classes can change the
    * behavior of some framework utilties to make them more testable.  For
    * example, by setting unitTestMode to true, we can get the Cpm Scheduler to not
    * start its timer, then the testing logic can make it run specific items of
    * work on demand.
    */
   private static boolean unitTestMode = false;

   /**
    * The server information to communicate with (e.g. "server:2080")
    */
   private static ServerAddress serverAddress;

   /**
    * If secure connection is to be used .
    */
    public final static String SECURE_CONNECTION_KEY = "secureConnection";
   
   /**
    * The protocol that is to be used for communication with the server.
    * By default, an https connection is used.
    */
   private static String protocol = HTTPS;
    
   /**
    * Flag that indicates if the solution is deployed in the cloud or 
    * On Premises (OnPrem)
    */
   public final static String CLOUD_DEPLOYMENT_KEY = "cloudDeployment";
   
   /**
    * The fuzzy value tolerance value that is used in search/filtering
    */
   public final static String FUZZY_SEARCH_KEY = "fuzzySearchTolerance";
   /**
    * Used whenever the fuzzySearchTolerance property is missing, unparseable or outside 0..1.
    */
   private static final float defaultFuzzySearchTolerance = 0.95f;
   private static float fuzzySearchTolerance = defaultFuzzySearchTolerance;
   
   
   /**
    * Indicates whether the framework properties file has the servicesOffline setting.
    */
   public static boolean servicesOffline = false;

   /**
    * The user name used to login
    */
   public static String userName = "";

   /**
    * The user ID used to login
    */
   public static String userId = "";

   /**
    * The password used to login
    */
   public static String password = "";
   
   /**
    * The Customer Id used to log in
    */
   public static String customerId = "";   
   
   /**
    * The domain used to login
    */
   public static String domain = "";
   
   /**
    * The domain the user attempts to log in at.  May NOT match valid domain for user
    */
   public static String domain_attempt = "";
   
   /**
    * The domain as the user typed it at while logging in
    */
   public static String enteredDomain = "";
   
   /**
    * The user name as the user typed it while logging in
    */
   public static String enteredUsername = "";

   /**
    * The session authentication token given back after login.
    */
   public static String sessionAuthenticationToken;
   
   /** 
    * Determines whether logging of profiling information is enabled or not.
    */
   public static boolean profilingEnabled = false;

   /**
    * Minimum delay between the time that the response to one readAlarms finishes and the send
    * for the next one begins.
    */
   public static long alarmPollDelay = 30000;

   /**
    * Filename of the bitmap bytes for the logo pane
    */
   public static String logoPaneBitmap;

   /**
    * URL of site business home page
    */
   public static String logoPaneURL; 

   /**
    * Filename of the bitmap bytes for the login pane background
    */
   public static String loginPaneBitmapURL;

   /**
    * Color of the text that appears in the login pane
    */
   public static Color loginPaneTextColor;

   /**
    * Filename of the *.bmp bitmap bytes for the company logo in the logo pane
    */
   public static String logoPaneCompanyBitmap;

   /**
    * The Adjustment Factor to apply to the polling delays when data changes from cycle to cycle.
    */
   public static float cpmAdjustmentFactor = CPM_ADJUSTMENT_FACTOR_DEFAULT;

   /**
    * The amount of time that should be used to delay application-level requests for data following
    * the initial start-up plus any subsequent user input  (updates to ComponentOutput).
    */
   public static long cpmPollDelayInitial = CPM_POLL_DELAY_INITIAL_DEFAULT * 1000;

   /**
    * The maximum amount of time that should be used to delay application-level requests for data.
    */
   public static long cpmPollDelayMax = CPM_POLL_DELAY_MAX_DEFAULT * 1000;

   /**
    * The minimum amount of time that should be used to delay application-level requests for data.
    */
   public static long cpmPollDelayMin = CPM_POLL_DELAY_MIN_DEFAULT * 1000;

   /**
    * Optional property key to set the SOAP HTTP connection timeout in minutes. If not specified, then there
    * will be no time out to the connection and we will wait indefinitely until the server responds or some
    * other error occurs.
    */
   public static int SOAPHTTPConnectionTimeout = 0;
   
   /**
    * Indicates whether the session has been invalidated on the server.
    */
   private static boolean sessionInvalidated = false;
   
   /**
    * The number of buttons that show up in the "display pane history" part of the toolbar
    */
   public static int displayPanelHistorySize = 5;

   /**
    * The root device of a class tree
    */
   private static NavNode rootNode;
   
   /**
    * indicate whether current user has any user view
    */
   public static boolean hasUserView = false;

   /**
    * A cache of user-specific preferences.  We only cache these preferences locally.  For this cache,
    * we'll set the key as the menuItemId and the value as a list index.
    */
   private static Map<String,Integer> userPreferences = new HashMap<String,Integer>();

   /**
    * Flag that describes if we should use a data refresh for the device state of the displays.
    * Data refresh uses a Devlink server module to get the information about which items are updated in a database
    */
   public static boolean useDataRefresh = true;

   /**
    * String representing the server module loaded into the Devlink server that we are using to collect data changes.
    */
   public static String dataRefreshServerModule = null;

   /**
    * The number of milliseconds that should be used to delay Data Refresh Requests for information about device changes.
    */
   public static int dataRefreshPollDelay=2000;
   /**
    * Replaced by dataRefreshDeviceOfflineTimer only when useDataRefresh is true.
    */
   public static int DEVICE_OFFLINE_TIMEOUT = 15000;
   
   /**
    * The maximum number of bytes that a specified Data Refresh message can have.
    */
   public static long dataRefreshMaxMsgSize = 1500000;

   /**
    * Flag to determine if we should show the Device states changes from DataRefresh in the tree menus, by default off
    */
   public static boolean dataRefreshDeviceStateMenu = false;


   /**
    * Replaced only when dataRefreshSocketTimeout is present and non-empty.
    */
   public static int DRSocketTimeout =  10000; //10 seconds

   /**
    * initProperties always overwrites this. An absent key gives 1000, not 75.
    */
   public static int immediatePollMaxSize = 75;
   
   public static int turboRefreshPollDelay = TURBO_POLL_DELAY_DEFAULT;
   public static int turboRefreshPollDuration =  TURBO_POLL_DURATION_DEFAULT;

   public static boolean useMVE = false;
   public static boolean useMARS = false;
   public static String MARSURL = null;

    /**
     * The offset value of Site root child node that we are grabbing in order to find the Site FQR
     */
   private static int SCT_SITE_NODE_LOCATION = 1;


    /**
     * Get whether or not to enable polling immediately.
     * @see allowPollImmediately
     * @return True if "pollImmediately" can be called on ComponentView#pollImmediately.
     */
    public static boolean allowPollImmediately() {
        return allowPollImmediately;
    }

    /**
     * Get the single instance of this class.
     * @param serverAddress - the address of the Metasys Web Server
     */
    public  static FrameworkProperties getFrameworkPropertiesInstance(ServerAddress serverAddress)
    {
        // The constructor loads the properties as a side effect, so the returned object matters
        // less than the static state it sets up.
        if (null == instance)
        {
            return( new FrameworkProperties(serverAddress));
        }
        return instance;
    }
    
    /**
     * Get the single instance of this class.  Sets the unitTestMode boolean.
     * @param serverAddress - the address of the Metasys Web Server
     */
    public  static FrameworkProperties getFrameworkPropertiesInstanceForUnitTest(ServerAddress serverAddress)
    {
       // Set before construction so the flag is already true while properties load and afterwards.
       setUnitTestMode(true);
       return(getFrameworkPropertiesInstance(serverAddress));
    }

    /**
     * Create the single instance of this class.
     * @param serverAddress - the address of the Metasys Web Server
     */
    private FrameworkProperties(ServerAddress serverAddress)
    {
        // The address is stored before the properties file is loaded.
        setServerAddress(serverAddress);
        initProperties();
    }

    /**
     * Set The Web Service URL
     * 
     * @param serverAddress String The server and device to communicate with
     *           (e.g. server:2080)
     */
    public static void setServerAddress(ServerAddress serverAddress)
    {
        FrameworkProperties.serverAddress = serverAddress;
    }

    /**
     * Get The Web Server's URL
     * 
     * @return String The server and device that this client communicates with
     *         (e.g. server:2080)
     */
    public static ServerAddress getServerAddress()
    {
        return serverAddress;
    }

    /**
     * Get the Metasys host and port
     * @return <code>String</code> in this form: <i>host</i>:<i>port</i>
     */
    public static String getServerAddressString() {
    	// serverAddress must have been set first. If it is null, this call throws
    	// NullPointerException. The same holds for getHostAddress and getHostName.
    	return serverAddress.getServerAddressString();
    }
    
    /**
     * Get the Metasys host.  If the host is an IP address, we return the dotted decimal
     * format.
     * @return <code>String</code> in this form:
     * <ul>
     * <li>If host is IPv4:  <i>NNN.NNN.NNN.NNN</i>
     * <li>If host is IPv6:  <i>NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN</i> note this is all NUMBERS!
     * <li>If host is named:  <i>aaaa.aaaa.aaa</i>
     */
    public static String getHostAddress() {
    	return serverAddress.getOnlyHostString();
    } 
    
    /**
     * Get the Metasys Host Name.  Use only when certificate validation is required. Otherwise 
     * use getHostAddress(). We return the host in dotted decimal or dns format. If it's an ipv6
     * address we enclose it in [] (e.g "[0:FF0F:0:0:0:0:230:AB0C] or www.google.com or 203.0.113.1)
     * 
     * @return <code>String</code> in this form:
     * <ul>
     * <li>If host is IPv4:  <i>NNN.NNN.NNN.NNN</i>
     * <li>If host is IPv6:  <i>NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN:NNNN</i> note this is all NUMBERS!
     * <li>If host is named:  <i>aaaa.aaaa.aaa</i>
     */
    public static String getHostName() {
    	return serverAddress.getHostName();
    }
    
    /**
     * Set the unitTestMode flag so that unit test classes can change the behavior of
     * some framework utilities.
     * @param b - the boolean
     */
    public static void setUnitTestMode(boolean b)
    {
       unitTestMode = b;
    }
    
    /**
     * Get the unitTestMode flag.
     * @return boolean - the value of unitTestMode
     */
    public static boolean getUnitTestMode()
    {
       return(unitTestMode);
    }
    /**
     * Put user preference to locally saved cache
     * @param key
     * @param value preference
     */
    public static void putLocalUserPreference(String key, int value)
    {
       // The int is boxed, and an existing entry for the key is overwritten.
       userPreferences.put(key, value);
    }

    /**
     * Get user preference from locally saved cache
     * @param key
     * @return the cached value, or <code>defaultValue</code> if none is cached
     */
    public static Object getLocalUserPreference(Object key, Object defaultValue)
    {
      // put only stores boxed ints, so null here means the key is absent. A key that is not a
      // String never matches. Callers must cast the result.
      Object retVal = userPreferences.get(key);
      if (retVal==null)
         retVal = defaultValue;
      return retVal;
    }

    /**
     * Remove user preference that is locally saved in the cache.
     * @param key the preference to remove
     * @return the value previously stored in the cache or null in the given key had no value
     */
    public static Object removeLocalUserPreference(Object key)
    {
      // Returns null when the key has no entry.
      return userPreferences.remove(key);
    }

    /**
     * Clear the local user preference cache.
     */
    public static void clearLocalUserPreferences()
    {
        userPreferences.clear();
    }
    
    /**
     * Returns the root node reference up to the first '/', or the whole reference if it has none.
     * @return String the device part of the root node reference, or null if rootNode is not set
     */
    
    public static String getRootDeviceReference() {
        if (rootNode == null) {
            return null;
        }
        // Example: "abc:dev/x/y" gives "abc:dev". A reference with no '/' is returned whole.
        final int indexOfDelimiter = rootNode.getReference().indexOf('/');
        if(indexOfDelimiter > -1) {
            return rootNode.getReference().substring(0, indexOfDelimiter);
        } else {
            return rootNode.getReference();
        }
    }
    
    /**
     * Returns null until setRootNode has been called with a non-null node.
     */
    public static String getRootNodeReference() {
        if(null == rootNode) { 
            return null; 
        }
        return rootNode.getReference();
    }

    public static Integer getRootClassId() {
        if(null == rootNode) { 
            return null; 
        }
        return rootNode.getClassId();
    }
    
    /**
     * The FQR of config archive mode
     * 
     * @return String reference
     */
    public static String getConfigArchiveFileNode() {
    	String fqr = null;
		if (rootNode != null) {
			// Non-null only in config service mode. In every other mode this returns null even
			// when a root node exists.
			if (MetasysProperties.serviceModeIsConfig()) {
				fqr = rootNode.getReference();
			} 
		}
		return fqr;
    }
    
    /** Return the FQR of the Site.  In Config Archive mode it is taken from the Hardware view's
     * tree; in Online mode the rootNode reference is returned when the rootNode is a site.  
     * @return String The site FQR, or null if it cannot be obtained 
     */
    public static String getSiteFQR() {
    	// Any exception in either branch is caught and logged, and null is returned. That covers a
    	// missing nav frame, no Hardware view, too few children or a failed cast.
    	String fqr = null;
    	if (rootNode != null) {
    		try{
    			if(MetasysProperties.serviceModeIsConfig()){
    				
    				// In config archive mode, find the Hardware view and take the site node from its tree.
    				
    				View[] views = MetasysComponentDirector.getNavFrame().getViews();
    				NavTreeView hardwareView = null;
    				for(int i=0; i<views.length; i++){
    					if(views[i] instanceof NavTreeView){
    						hardwareView = (NavTreeView)views[i];
    						if (hardwareView.getViewDefinition().getType().equals("Hardware")){
    							// Side effect: the stored rootNode is replaced by the Hardware
    							// tree root, so later root-node getters read that node.
    							rootNode = (NavNode) hardwareView.getModel().getRoot();
    							
    							// The site node is found at a fixed child position of the Hardware tree root.
    	    					fqr = ((DefaultNavNodeModel) rootNode.getChildAt(SCT_SITE_NODE_LOCATION)).getReference();
    	    					// Stops at the first NavTreeView whose type is "Hardware".
    	    					break;
    						}
    					}
    				}
    				
    			} else if (MetasysProperties.serviceModeIsOnline()){

    				// In online mode, rootNode refers to the site if we logged into a site.
	   				// 286 is the class id of a site.
	   				if(rootNode.getClassId().intValue() == 286){
	   					// If the root node is not of that class id, online mode returns null.
	   					fqr =  rootNode.getReference();
	   				}
    			}
    		}
	    	catch(Exception e){
				logger.warn("FrameworkProperties.getSiteFQR() unable to determine site FQR");
			}
			
		} 
		return fqr;
	}

   /** Return the root node reference up to and including the first ':'.
    * @return String the site name prefix of the root node reference, or null if it is not set
    */
  
   public static String getSiteName() {
     // Example: "abc:dev/x" gives "abc:", with the colon kept. With no ':', indexOf returns -1, so
     // the result is the empty string.
     if (rootNode!= null && rootNode.getReference() != null) {
       String fqr = rootNode.getReference();
       return fqr.substring(0, (fqr.indexOf(':')+1));
    }
     return null;
  }

    /**
     * Returns the label of the site node ("Cool Complex") , for display in the header
     * @return the label of the rootNode or null if rootNode is not set
     */
    public static String getSiteLabel()
    {
        if(null == rootNode) { return null; }
        return rootNode.getLabel();
    }
    /**
     * Returns whether the HVAC AGA precaching is enabled
     * @return isAGAPreCache_Enabledd
     */
    public static boolean isAGAPreCache_Enabled()
    {
        return isAGAPreCacheEnabled;
    }
    
    /**
     * Returns whether the HVAC AGA Priority polling is enabled
     * @return isAGAPriorityPoll_Enabled
     */
    public static boolean isAGAPriorityPoll_Enabled()
    {
        return isAGAPriorityPollingEnabled;
    }
    
    /**
     * Determines if the rootNode is referencing a site.
     * 
     * @return boolean true if the rootNode type is "site" else false
     */
    public static boolean isLoggedIntoSite()
    {
        // The comparison is case-sensitive. A root node with a null type counts as not a site.
        if((rootNode == null) || (rootNode.getType() == null))
        {
            return false;
        }
        else
        {
            return rootNode.getType().equals("site");
        }
    }
    
    /**
     * Sets the root device of the current tree to which the user has logged into.
     * 
     * @param rootNode the root of the current tree.
     */
    public static void setRootNode(NavNode rootNode)
    {
        // getSiteFQR may replace this node in config mode.
        FrameworkProperties.rootNode = rootNode;
    }
    
    /**
     * Get the properties and validate them
     */
    private static float getProp(String propertyKey, float defaultValue, String units)
    {
        // The value falls back to defaultValue when the key is absent or unparseable. An absent
        // key makes parseFloat(null) throw, which the handler catches. units only appears in the
        // warning. For example, a missing cpmPollDelayInitial logs "Defaulting to 20.0s.".
        float result = defaultValue;
        String resultStr = props.getProperty(propertyKey);
        try
        {
            result = Float.parseFloat(resultStr);
        }
        catch(Exception e)
        {
            StringBuffer warningString = new StringBuffer("Did not find valid value for framework property ");
            warningString.append("\'").append(propertyKey).append("\'.");
            warningString.append("  Defaulting to ").append(defaultValue).append(units == null ? "" : units).append(".");
            logger.warn(warningString.toString());
        }
        return result;
    }

    /**
     * Gets a property by its key.
     * 
     * @param key - the key of the value desired.
     * @return property - the value associated with the key.
     */
    public static String getProperty(String key)
    {
        return props.getProperty(key);
    }
    
    /** 
     * Determines if polling has been activated.
     * @return <code>true</code> if the pollingActivated system property has not been
     *         set to 'false'. Else <code>false</code>. 
     */
    public static boolean isPollingActivated()
    {
       // Only the value "false", ignoring case, turns polling off. An absent or any other value
       // leaves it on.
       return !("false".equalsIgnoreCase(System.getProperty(POLLING_ACTIVATED_SYSTEM_PROP_KEY)));
    }

    /**
     * Constructs the contents of this FrameworkProperties to reflect the initial values
     * in the properties file.   
     */
    private static void initProperties()
    {
        // Any exception not caught by an inner handler ends this block early. Every setting not
        // yet read then keeps its field initializer value, and one error is logged.
        try
        {
            //load framework properties
            loadProperties();
            if (props != null)
            {
                // Written after the file is loaded, so the serverTime pool is always size 1 with
                // timeout "10000", whatever the file says.
                props.setProperty(FrameworkProperties.POOL_SIZE_KEY_ROOT + FrameworkProperties.GET_SERVER_TIME_CONNECTION_POOL_NAME, FrameworkProperties.GET_SERVER_TIME_CONNECTION_POOL_SIZE);
                props.setProperty(FrameworkProperties.POOL_TIMEOUT_KEY_ROOT + FrameworkProperties.GET_SERVER_TIME_CONNECTION_POOL_NAME, FrameworkProperties.GET_SERVER_TIME_CONNECTION_POOL_TIMEOUT);
                
                // These flags change only when their key is present. "true" in any case enables
                // the flag, and any other present value disables it.
                String servOffline = props.getProperty("servicesOffline");
                if(null != servOffline)
                    servicesOffline = servOffline.equalsIgnoreCase("true");
                String AGAPreCache = props.getProperty("enable_AGA_PreCache");
                if(null != AGAPreCache)
                    isAGAPreCacheEnabled = AGAPreCache.equalsIgnoreCase("true");
                String AGAPriPoll = props.getProperty("enable_AGA_PriorityPoll");
                if(null != AGAPriPoll)
                    isAGAPriorityPollingEnabled = AGAPriPoll.equalsIgnoreCase("true");
                
                //load configs for fileTransfer service client
                String aliasFilePath = props.getProperty("FileTransfer.AliasFilePath");
                if(null != aliasFilePath)
                    FrameworkProperties.fileTransferAliasFilePath = aliasFilePath;
                String tempPath = props.getProperty("FileTransfer.TempPath");
                if(null != tempPath)
                    FrameworkProperties.fileTransferTempPath = tempPath;
                // An absent key restores the default. A non-numeric value throws
                // NumberFormatException, which the outer handler catches. The same applies to the
                // two settings below.
                String tempFileTimeout = props.getProperty("FileTransfer.TempFileTimeout");
                if(null != tempFileTimeout)
                    FrameworkProperties.fileTransferTempFileTimout = Integer.parseInt(tempFileTimeout);
                else
                	FrameworkProperties.fileTransferTempFileTimout = FrameworkProperties.FILE_TRANSFER_TEMP_FILE_TIMEOUT_DEFAULT;
                String maxTempFiles = props.getProperty("FileTransfer.MaxTempFiles");
                if(null != maxTempFiles)
                    FrameworkProperties.fileTransferMaxTempFiles = Integer.parseInt(maxTempFiles);
                else
                	FrameworkProperties.fileTransferMaxTempFiles = FrameworkProperties.FILE_TRANSFER_MAX_TEMP_FILES_DEFAULT;
                String pieceSizeInChars = props.getProperty("FileTransfer.PieceSizeInChars");
                if(null != pieceSizeInChars)
                    FrameworkProperties.fileTransferPieceSizeInChars = Integer.parseInt(pieceSizeInChars);
                else
                	FrameworkProperties.fileTransferPieceSizeInChars = FrameworkProperties.FILE_TRANSFER_PIECE_SIZE_IN_CHARS_DEFAULT;
                String uiPath = props.getProperty("FileTransfer.UIPath");
                if(null != uiPath)
                    FrameworkProperties.fileTransferUIPath = uiPath;
                
                //read the profilingEnabled property
                String prof = props.getProperty("profilingEnabled");
                if(null != prof) {
                	profilingEnabled = prof.equalsIgnoreCase("true");
                }
                String mve = props.getProperty("useMVE");
                if(null != mve) {
                	useMVE = mve.equalsIgnoreCase("true");
                }
                String mars = props.getProperty("advancedReportingURL");
                // A blank or whitespace-only URL leaves advanced reporting off. The URL is stored
                // untrimmed.
                if(mars != null && mars.trim().length() > 0) {
                	useMARS = true;
                	MARSURL = mars;
                }
                String useData = props.getProperty("useDataRefresh");
                if(null != useData)
                   useDataRefresh = useData.equalsIgnoreCase("true");
                // useDataRefresh defaults to true, so this block runs unless the key is present
                // and not "true".
                if (useDataRefresh)
                {
                   String useDisplayStates = props.getProperty("dataRefreshDeviceStateMenu");
                   if(null != useDisplayStates)
                      dataRefreshDeviceStateMenu = useDisplayStates.equalsIgnoreCase("true");
                   dataRefreshServerModule = props.getProperty("dataRefreshServerModule");
                   // These three keys are parsed without a fallback. If one is missing or
                   // non-numeric, the resulting NumberFormatException reaches the outer handler,
                   // and all later settings keep their initial values.
                   dataRefreshPollDelay = Integer.parseInt(props.getProperty("dataRefreshPollDelay"));
                   DEVICE_OFFLINE_TIMEOUT =  Integer.parseInt(props.getProperty("dataRefreshDeviceOfflineTimer"));
                   dataRefreshMaxMsgSize= Long.parseLong(props.getProperty("dataRefreshMaxMsgSize"));
                   String inTime = props.getProperty("dataRefreshSocketTimeout");
                   // An empty string is skipped rather than parsed, so DRSocketTimeout stays
                   // 10000.
                   if (null != inTime && inTime.length() > 0)
                   {
                      DRSocketTimeout = Integer.parseInt(inTime);
                   }
                   // The two turbo values fall back together. If only the duration fails to parse,
                   // the delay already read is reset to its default as well.
                   try{
                      turboRefreshPollDelay = Integer.parseInt(props.getProperty("turboRefreshPollDelay"));
                      turboRefreshPollDuration = Integer.parseInt(props.getProperty("turboRefreshPollDuration"));
                   }catch(NumberFormatException ignored){
                      turboRefreshPollDelay = TURBO_POLL_DELAY_DEFAULT;
                      turboRefreshPollDuration = TURBO_POLL_DURATION_DEFAULT;
                   }
                }
                String polls = props.getProperty("immediatePollMaxSize", "1000");
                // The default "1000" covers only an absent key. A non-numeric value throws and
                // reaches the outer handler.
                immediatePollMaxSize = Integer.parseInt(polls);
                
                // The property is in seconds and may be fractional, e.g. "2.5" gives 2500 ms. The
                // default gives 30 * 1000 = 30000 ms.
                alarmPollDelay = (long) (1000 * getProp(READ_ALARM_POLL_KEY, ALARM_POLL_DEFAULT_DELAY, "s"));

                logoPaneBitmap = props.getProperty("logoPaneBitmap");
                logoPaneURL = props.getProperty("logoPaneURL");
                loginPaneBitmapURL = props.getProperty("loginPaneBitmapURL");
                String textColor = props.getProperty("loginPaneTextColor");
                if(null != textColor)
                {
                   try
                   {
                      // Color.decode accepts forms such as "#FF0000", "0xFF0000" or a plain
                      // decimal number.
                      loginPaneTextColor = Color.decode(textColor);
                   }
                   catch(NumberFormatException e)
                   {
                      // loginPaneTextColor stays null
                   }
                }
                logoPaneCompanyBitmap = props.getProperty("logoPaneCompanyBitmap");

                // Each delay is read in seconds and cast to whole milliseconds. For example,
                // cpmPollDelayMax "90" gives 90000.
                cpmAdjustmentFactor = getProp(CPM_ADJUSTMENT_FACTOR_KEY, CPM_ADJUSTMENT_FACTOR_DEFAULT, "");
                cpmPollDelayInitial = (long) (1000 * getProp(CPM_POLL_DELAY_INITIAL_KEY, CPM_POLL_DELAY_INITIAL_DEFAULT, "s"));
                cpmPollDelayMax = (long) (1000 * getProp(CPM_POLL_DELAY_MAX_KEY, CPM_POLL_DELAY_MAX_DEFAULT, "s"));
                cpmPollDelayMin = (long) (1000 * getProp(CPM_POLL_DELAY_MIN_KEY, CPM_POLL_DELAY_MIN_DEFAULT, "s"));

                // An absent key keeps polling-immediately allowed. Any present value other than
                // "true", ignoring case, disables it.
                allowPollImmediately = Boolean.parseBoolean(props.getProperty("allowPollImmediately", "true"));
                gsiLogging = Boolean.parseBoolean(props.getProperty("gsiLogging", "false"));
                try
                {
                   // An absent key makes parseInt(null) throw NumberFormatException, so the size
                   // stays 5 and a warning is logged.
                   displayPanelHistorySize = Integer.parseInt(props.getProperty("displayPanelHistorySize"));
                }
                catch(NumberFormatException e)
                {
                   StringBuffer warningString = new StringBuffer("Did not find valid value for framework property ");
                   warningString.append("\'displayPanelHistorySize\'.");
                   warningString.append("  Defaulting to ").append(displayPanelHistorySize).append(" panels.");
                   logger.warn(warningString.toString());
                }
					
                try
                {
                    int timeoutTime = (Integer.parseInt(props.getProperty("SOAPHTTPConnectionTimeout")));
					// The value is read in minutes and clamped to 0..500. For example, 5 gives
					// 300000 ms, and the cap of 500 gives 30000000 ms, which fits in an int. An
					// absent key leaves the timeout at 0.
					if (timeoutTime > 500)   //if 500 minutes is used, then something is really off with the system
					{
						timeoutTime = 500;
					}
					else if (timeoutTime < 0)  //if it is a negative number, make it zero
					{
						timeoutTime = 0;
					}
					FrameworkProperties.SOAPHTTPConnectionTimeout = timeoutTime * 60 * 1000;  // number stored in minutes, this will be in milliseconds
                }
                catch(NumberFormatException e)
                {
                   StringBuffer warningString = new StringBuffer("Did not find valid value for framework property ");
                   warningString.append("'SOAPHTTPConnectionTimeout'.");
                   warningString.append("  Defaulting to no timeout.");
                   logger.info(warningString.toString());
                }
                
                // Check to see if secure connection is to be used with the sever
                String secureConnection = props.getProperty(SECURE_CONNECTION_KEY);
                if (null != secureConnection)
                {
                    try
                    {              
                        // parseBoolean does not throw. Any present value other than "true",
                        // ignoring case, switches the protocol to HTTP.
                        if (!Boolean.parseBoolean(secureConnection)){
                            protocol = HTTP;
                        }
                    }
                    catch(Exception e)
                    {
                        logger.info("Did not find valid value for secure connection property." +
                         "Using the default value protocol:"+protocol);

                    }                   
                }  
                
                try
                {
                    // An absent key makes parseFloat throw, which falls through to the default.
                    // The bounds are inclusive, so exactly 0 or 1 is kept.
                    float fuzzyValue = (Float.parseFloat(props.getProperty(FUZZY_SEARCH_KEY)));
                    if((fuzzyValue >= 0) && (fuzzyValue <= 1))
                    {
                        fuzzySearchTolerance = fuzzyValue;
                    }
                    else{
                        
                        logger.warn("Fuzzy Search Tolerance Framework Properties value is outside range. Setting to default");
                        fuzzySearchTolerance = defaultFuzzySearchTolerance;
                    }
                }
                catch(Exception e)
                {  
                    logger.warn("Fuzzy Search Tolerance Framework Properties value is not valid. Setting to default");
                    fuzzySearchTolerance = defaultFuzzySearchTolerance;
                }                
                
            }
        }
        catch (Exception e)
        {
            logger.error("Error initializeing Framework Properties.", e);
        }

    }

    /**
     * accessor for the flag that indicates if the client's session
     * has been invalidated.
     * @return boolean 
     */
    public  synchronized static boolean getSessionInvalidated()
    {
        // Both accessors are synchronized on the class, so they share one lock with
        // loadRestoreCommandPriorities.
        return FrameworkProperties.sessionInvalidated;    
    }
    
    /**
     * set the flag that indicates if the client's session
     * has been invalidated.
     * @param sessionInvalidated
     */
    public  synchronized static void setSessionInvalidated(boolean sessionInvalidated)
    {
        FrameworkProperties.sessionInvalidated = sessionInvalidated;    
    }

    /**
     * Load Restore Command Priorities from properties file.
     * The properties file has the following format.
     * 
     *  restore_command_priority = 1, 2, 3, 4, 5.....
     *  
     * @return the priorities, or null if the property is not set
     */
    public synchronized static Set<Integer> loadRestoreCommandPriorities()
    {
    	// The file is reloaded into the shared props on every call. The result is null when the
    	// key is absent, and an empty set when no entry parses.
    	Set<Integer> priorities = null;
		loadProperties();
		String restore_priorities_string = props.getProperty("restore_command_priority");
		if(restore_priorities_string != null){
			// Example: "1, 2,x, 16" gives {1, 2, 16}. Scanner skips leading spaces, entries that
			// do not start with an int are dropped, duplicates collapse, and "3 4" contributes
			// only 3.
			String[] priority_strings = restore_priorities_string.split(",");
			priorities = new HashSet<Integer>();
			for(String priority_string : priority_strings){
				Scanner priorityScanner = new Scanner(priority_string);
				if(priorityScanner.hasNextInt()){
					priorities.add(priorityScanner.nextInt());
				}
				priorityScanner.close();
			}
		}
		return priorities;
    }

    private static void loadProperties()
    {
       ServerResourceConnection propLoader = new ServerResourceConnection(FRAMEWORK_PROPERTIES_LOCATION);
        // read in properties
        propLoader.loadProperties(props);
    }
    
    /**
     * Gets the User name used for user logged in
     * @return username
     */
    public static String getUserName()
    {
       // An Active Directory user with a non-empty domain gets "name@domain", e.g. "user1" and
       // "example" give "user1@example". Otherwise the plain user name is returned.
       String nwuid = userName;
       SecurityUserModel user = MetasysProperties.getUser();
       if(user != null && user.isActiveDirectoryUser() &&
    	  domain != null && domain.length() > 0)
       {
          nwuid += "@" + domain;
       }
       return nwuid;
    }
    
	/**
	 * @return Returns the protocol.
	 */
    
	public static String getProtocol()
    {
		return protocol;
	}
    
	public static boolean isSecureConnection()
    {
		// This compares references. It holds because protocol is only ever assigned the HTTPS or
		// HTTP constant.
		return (protocol == HTTPS);
	}
	
	
	/**
	 * Determines if solution is deployed in a Cloud based instance.
	 * 
	 * @return boolean if the deployment is flagged as cloud or not. Defaults to false
	 */
    
    public static boolean isCloudDeployment() {
    	// Read from props on each call. An absent key gives false.
    	return Boolean.parseBoolean(props.getProperty(CLOUD_DEPLOYMENT_KEY));
    }
    
	/**
     * Detects if running on MAC or not.
     * 
     * @return boolean true if the os string contains mac otherwise false
     */
    public static boolean isMac()
    {
        // Any os.name containing "mac" after lowercasing matches, e.g. "Mac OS X".
        final String eol = System.getProperty("os.name").toLowerCase();
        return (eol.indexOf("mac") >= 0);
    }

   /**
    * @return Where to store the file transfer file alias file
    */
   public static String getFileTransferAliasFilePath()
   {
      return fileTransferAliasFilePath;
   }

   /**
    * @return The location of a temporary directory
    */
   public static String getFileTransferTempPath()
   {
      return fileTransferTempPath;
   }

   /**
    * @return Number of seconds before a temp file will timeout
    */
   public static int getFileTransferTempFileTimout()
   {
      return fileTransferTempFileTimout;
   }

   /**
    * @return The maximum number of temporary files
    */
   public static int getFileTransferMaxTempFiles()
   {
      return fileTransferMaxTempFiles;
   }

   /**
    * @return The maximum number of characters for a piece
    */
   public static int getFileTransferPieceSizeInChars()
   {
      return fileTransferPieceSizeInChars;
   }

   /**
    * For file transfer to UI
    * 
    * @return Path of UI aliasFile, The path that the file transfer user interface service
    * uses to verify a path
    */
   public static String getFileTransferUIPath()
   {
      return fileTransferUIPath;
   }
   
   /**
    * Get a percentage value (between 0f and 1f) to be used as
    * the 'fuzzy search' tolerance/match percentage. Higher values mean
    * there needs to be a better match for a result to be returned.
    * Lower values mean improper results may be returned.
    * @return the percentage to use. If 0 or 1, then there is no 'fuzzy' matching.
    */
   public static float getFuzzySearchTolerance()
   {
       return fuzzySearchTolerance;
   }
   
   /**
    * Sets the percentage value to be used as the 'fuzzy search' tolerance.
    * The value should be between 0f and 1f.  Any value outside of 
    * that range is ignored.
    * @param tolerance value to be set.
    */
   public static void setFuzzySearchTolerance(float tolerance)
   {
       // Out-of-range values are ignored without a warning. NaN fails both comparisons and is
       // ignored too.
       if((tolerance >= 0) && (tolerance <= 1))
       {
           fuzzySearchTolerance = tolerance;
       }
   }
}
