/*
 * Stand-in for the building-automation site server that the metasys client talks to. The real
 * server commands field devices and is not rebuilt; this one runs on localhost and does the work
 * of the calls the client makes from the state it keeps: user accounts and sessions, an object
 * tree whose objects have properties, and the enumeration dictionaries. It serves the settings
 * files over HTTP GET and answers SOAP 1.1 calls on POST.
 */
package stubs.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Node;

/**
 * Start: java -cp stubs/target/classes:&lt;unboundid-ldapsdk jar&gt; stubs.site.SiteServer [port] (default 8080). Users:
 * admin / admin until others are added with {@link #addUser}, and the system agent MetasysSysAgent / SysAgent#1.
 */
public class SiteServer {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Every class of the stand-in site is at this version. */
	static final String CLASS_VERSION = "1.0";
	/** The release the site offers its site directors (185) as an upgrade: from 8.0 on an upgrade changes their security database. */
	static final String UPGRADE_RELEASE = "8.0";
	/** The system agent: the account the site's devices work under, which the upgrade of a security database logs in as. */
	static final String SYSTEM_AGENT = "MetasysSysAgent", SYSTEM_AGENT_PASSWORD = "SysAgent#1";

	/** An object of the site: its place in the tree and its properties (id to value). */
	public static final class Item {
		final String reference;
		final String itemName;
		final int classId;
		final String type;
		final List<Item> children = new ArrayList<Item>();
		final Map<Integer, Value> properties = new LinkedHashMap<Integer, Value>();
		/** The views the item has (ids of dictionary 512); the Focus view (1) at least. */
		final List<Integer> views = new ArrayList<Integer>(java.util.Arrays.asList(1));
		final List<String[]> annotations = new ArrayList<String[]>();

		Item(String reference, String itemName, int classId, String type) {
			this.reference = reference;
			this.itemName = itemName;
			this.classId = classId;
			this.type = type;
			properties.put(NAME, new Value("string", itemName));
		}
	}

	/** A property value: its kind (string, real, enum) and its text. */
	public static final class Value {
		final String kind;
		String text;
		boolean writable = true;
		/** The enumeration set an enum value's number belongs to, or null. */
		Integer set;
		/** The value the object started with: the relinquish default of its priority array. */
		final String startText;
		/** The priority array: slot 1 (highest) to 16 (lowest); null = empty. */
		final String[] slots = new String[17];

		/** Writes at a priority (1..16) and makes the highest filled slot the value. */
		synchronized void write(String value, int priority) {
			slots[priority] = value;
			settle();
		}

		/** Empties every slot: the value goes back to the relinquish default. */
		synchronized void release() {
			java.util.Arrays.fill(slots, null);
			settle();
		}

		private void settle() {
			for (int p = 1; p <= 16; p++) {
				if (slots[p] != null) {
					text = slots[p];
					return;
				}
			}
			text = startText;
		}

		Value(String kind, String text) {
			this.kind = kind;
			this.text = text;
			this.startText = text;
		}

		Value(String kind, String text, int set) {
			this(kind, text);
			this.set = Integer.valueOf(set);
		}
	}

	static final String VERSION = "1.0";
	/** The bytes in one piece of a file transfer. */
	static final int PIECE_BYTES = 48000;
	static final int NAME = 2390;
	static final int DESCRIPTION = 28;
	static final int CURRENT_VERSION = 44;
	static final int PRESENT_VALUE = 85;
	static final int UNITS = 117;
	static final int PRINTERS = 32621;
	static final int EMAILS = 32622;
	static final int PAGERS = 32620;
	static final int GROUP_MEMBERS = 53;
	/** The enumeration set of object statuses an event reports. */
	static final int OBJECT_STATUS = 511;
	static final int STATUS_NORMAL = 0, STATUS_HIGH_ALARM = 3, STATUS_LOW_ALARM = 4;
	static final int FOLDER = 176;
	static final int SPACE = 806;
	static final String SPACES = "site:ADS1/Spaces";
	static final int RECIPIENTS = 102;
	static final int WEEKLY_SCHEDULE = 123;
	static final int SCHEDULE_DEFAULT = 174;
	private static final String DEFAULT_EVENT_INPUT = "<data><attrref id=\"85\" nil=\"false\">site:ADS1/Programming.AV-1</attrref></data>";
	private static final String DEFAULT_EVENT_DELAY = "<data><unsignedShort nil=\"false\">30</unsignedShort></data>";
	private static final String DEFAULT_EVENT_TYPE = "<data><enum nil=\"false\" set=\"167\">5</enum></data>";
	private static final String DEFAULT_EVENT_PARAMETERS = "<data><list><listElement index=\"0\"><floatVal nil=\"false\">50.0</floatVal></listElement><listElement index=\"1\"><floatVal nil=\"false\">90.0</floatVal></listElement><listElement index=\"2\"><floatVal nil=\"false\">2.0</floatVal></listElement></list></data>";
	private static final String DEFAULT_WEEKLY = "<data><array nil=\"false\"><array nil=\"false\"><struct><structElement index=\"0\"><time>08:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">1.0</floatVal></structElement></struct><struct><structElement index=\"0\"><time>17:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">0.0</floatVal></structElement></struct></array><array nil=\"false\"><struct><structElement index=\"0\"><time>08:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">1.0</floatVal></structElement></struct><struct><structElement index=\"0\"><time>17:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">0.0</floatVal></structElement></struct></array><array nil=\"false\"><struct><structElement index=\"0\"><time>08:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">1.0</floatVal></structElement></struct><struct><structElement index=\"0\"><time>17:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">0.0</floatVal></structElement></struct></array><array nil=\"false\"><struct><structElement index=\"0\"><time>08:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">1.0</floatVal></structElement></struct><struct><structElement index=\"0\"><time>17:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">0.0</floatVal></structElement></struct></array><array nil=\"false\"><struct><structElement index=\"0\"><time>08:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">1.0</floatVal></structElement></struct><struct><structElement index=\"0\"><time>17:00:00</time></structElement><structElement index=\"1\"><floatVal nil=\"false\">0.0</floatVal></structElement></struct></array><array nil=\"false\"/><array nil=\"false\"/></array></data>";
	private static final String DEFAULT_SCHEDULE_VALUE = "<data><floatVal nil=\"false\">0.0</floatVal></data>";
	private static final String EMPTY_MEMBERS = "<data><listof nil=\"false\"/><uniqueProp><listofProp limit=\"50\" type=\"objref\"><uniqueProp/></listofProp></uniqueProp></data>";
	static final int EVENT_TYPE = 37;
	static final int EVENT_INPUT = 78;
	static final int EVENT_PARAMETERS = 83;
	static final int EVENT_DELAY = 113;
	/** The event types (set 167) whose parameters are a low and a high limit, and but for unsigned range (11) a deadband. */
	private static final List<String> LIMIT_EVENT_TYPES = java.util.Arrays.asList("5", "11", "14", "15", "16");
	private static final String DEFAULT_RECIPIENTS = "<data><uniqueProp><listofProp limit=\"20\" type=\"struct\"><uniqueProp><structProp><structElementProp id=\"106\" type=\"objref\"><uniqueProp/></structElementProp><structElementProp id=\"107\" type=\"unsignedLong\"><uniqueProp/></structElementProp></structProp></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><struct><structElement index=\"0\"><objref itemName=\"ADS1\" nil=\"false\" objRef=\"site:ADS1\"/></structElement><structElement index=\"1\"><unsignedLong nil=\"false\">1</unsignedLong></structElement></struct></listof></data>";
	/** An equipment definition's point list (structs: label, short name, category, source attribute, instance, address, point type, search criteria) and the rows shown as display data (7000 + row). */
	static final int DEFINITION_POINTS = 4560;
	static final int DEFINITION_DISPLAY = 4561;
	/** The equipment definition an equipment object is served by. */
	static final int SERVED_BY = 4563;
	static final int VIEW_EQUIPMENT_DEFINITION = 94;
	private static final String DEFAULT_DEFINITION_POINTS = "<data><uniqueProp><listofProp limit=\"50\" type=\"struct\"><uniqueProp><structProp><structElementProp id=\"10\" type=\"string\"><uniqueProp><stringProp size=\"40\"/></uniqueProp></structElementProp><structElementProp id=\"470\" type=\"string\"><uniqueProp category=\"11\"><stringProp size=\"12\"/></uniqueProp></structElementProp><structElementProp id=\"472\" type=\"enum\"><uniqueProp><enumProp set=\"590\"/></uniqueProp></structElementProp><structElementProp id=\"225\" type=\"enum\"><uniqueProp><enumProp set=\"509\"/></uniqueProp></structElementProp><structElementProp id=\"5\" type=\"string\"><uniqueProp><stringProp size=\"20\"/></uniqueProp></structElementProp><structElementProp id=\"117\" type=\"unsignedShort\"></structElementProp><structElementProp id=\"116\" type=\"enum\"><uniqueProp><enumProp set=\"591\"/></uniqueProp></structElementProp><structElementProp id=\"471\" type=\"string\"><uniqueProp><stringProp size=\"80\"/></uniqueProp></structElementProp></structProp></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><struct><structElement index=\"0\"><string nil=\"false\" string=\"Zone Temperature\">Zone Temperature</string></structElement><structElement index=\"1\"><string nil=\"false\" string=\"ZN-T\">ZN-T</string></structElement><structElement index=\"2\"><enum nil=\"false\" set=\"590\">0</enum></structElement><structElement index=\"3\"><enum nil=\"false\" set=\"509\">85</enum></structElement><structElement index=\"4\"><string nil=\"false\" string=\"ZN-T\">ZN-T</string></structElement><structElement index=\"5\"><unsignedShort nil=\"false\">1</unsignedShort></structElement><structElement index=\"6\"><enum nil=\"false\" set=\"591\">1</enum></structElement><structElement index=\"7\"><string nil=\"false\" string=\"*ZN-T*\">*ZN-T*</string></structElement></struct><struct><structElement index=\"0\"><string nil=\"false\" string=\"Supply Air Temperature\">Supply Air Temperature</string></structElement><structElement index=\"1\"><string nil=\"false\" string=\"SA-T\">SA-T</string></structElement><structElement index=\"2\"><enum nil=\"false\" set=\"590\">0</enum></structElement><structElement index=\"3\"><enum nil=\"false\" set=\"509\">85</enum></structElement><structElement index=\"4\"><string nil=\"false\" string=\"SA-T\">SA-T</string></structElement><structElement index=\"5\"><unsignedShort nil=\"false\">2</unsignedShort></structElement><structElement index=\"6\"><enum nil=\"false\" set=\"591\">1</enum></structElement><structElement index=\"7\"><string nil=\"false\" string=\"*SA-T*\">*SA-T*</string></structElement></struct></listof></data>";
	private static final String DEFAULT_DEFINITION_DISPLAY = "<data><uniqueProp><listofProp limit=\"50\" type=\"enum\"><uniqueProp><enumProp set=\"592\"/></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><enum nil=\"false\" set=\"592\">7000</enum></listof></data>";
	private static final String DEFAULT_PRINTERS = "<data><uniqueProp><listofProp limit=\"10\" type=\"struct\"><uniqueProp><structProp><structElementProp id=\"203\" type=\"string\"><uniqueProp><stringProp size=\"40\"/></uniqueProp></structElementProp><structElementProp id=\"209\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"205\" type=\"string\"><uniqueProp><stringProp size=\"40\"/></uniqueProp></structElementProp><structElementProp id=\"206\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"207\" type=\"enum\"><uniqueProp><enumProp set=\"584\"/></uniqueProp></structElementProp><structElementProp id=\"222\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"208\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"223\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"192\" type=\"unsignedShort\"><uniqueProp/></structElementProp></structProp></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><struct><structElement index=\"0\"><string nil=\"false\" string=\"LPT1\">LPT1</string></structElement><structElement index=\"1\"><unsignedShort nil=\"false\">3</unsignedShort></structElement><structElement index=\"2\"><string nil=\"false\" string=\"Courier\">Courier</string></structElement><structElement index=\"3\"><unsignedShort nil=\"false\">10</unsignedShort></structElement><structElement index=\"4\"><enum nil=\"false\" set=\"584\">0</enum></structElement><structElement index=\"5\"><unsignedShort nil=\"false\">1</unsignedShort></structElement><structElement index=\"6\"><unsignedShort nil=\"false\">60</unsignedShort></structElement><structElement index=\"7\"><unsignedShort nil=\"false\">20</unsignedShort></structElement><structElement index=\"8\"><unsignedShort nil=\"false\">3</unsignedShort></structElement></struct><struct><structElement index=\"0\"><string nil=\"false\" string=\"Office Laser\">Office Laser</string></structElement><structElement index=\"1\"><unsignedShort nil=\"false\">3</unsignedShort></structElement><structElement index=\"2\"><string nil=\"false\" string=\"Arial\">Arial</string></structElement><structElement index=\"3\"><unsignedShort nil=\"false\">12</unsignedShort></structElement><structElement index=\"4\"><enum nil=\"false\" set=\"584\">1</enum></structElement><structElement index=\"5\"><unsignedShort nil=\"false\">1</unsignedShort></structElement><structElement index=\"6\"><unsignedShort nil=\"false\">60</unsignedShort></structElement><structElement index=\"7\"><unsignedShort nil=\"false\">20</unsignedShort></structElement><structElement index=\"8\"><unsignedShort nil=\"false\">3</unsignedShort></structElement></struct></listof></data>";
	private static final String DEFAULT_EMAILS = "<data><uniqueProp><listofProp limit=\"10\" type=\"struct\"><uniqueProp><structProp><structElementProp id=\"212\" type=\"string\"><uniqueProp category=\"29\"><stringProp size=\"40\"/></uniqueProp></structElementProp><structElementProp id=\"209\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"192\" type=\"unsignedShort\"><uniqueProp/></structElementProp></structProp></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><struct><structElement index=\"0\"><string nil=\"false\" string=\"operator@site.local\">operator@site.local</string></structElement><structElement index=\"1\"><unsignedShort nil=\"false\">3</unsignedShort></structElement><structElement index=\"2\"><unsignedShort nil=\"false\">3</unsignedShort></structElement></struct></listof></data>";
	private static final String DEFAULT_PAGERS = "<data><uniqueProp><listofProp limit=\"10\" type=\"struct\"><uniqueProp><structProp><structElementProp id=\"213\" type=\"string\"><uniqueProp category=\"27\"><stringProp size=\"40\"/></uniqueProp></structElementProp><structElementProp id=\"209\" type=\"unsignedShort\"><uniqueProp/></structElementProp><structElementProp id=\"192\" type=\"unsignedShort\"><uniqueProp/></structElementProp></structProp></uniqueProp></listofProp></uniqueProp><listof nil=\"false\"><struct><structElement index=\"0\"><string nil=\"false\" string=\"5550100\">5550100</string></structElement><structElement index=\"1\"><unsignedShort nil=\"false\">3</unsignedShort></structElement><structElement index=\"2\"><unsignedShort nil=\"false\">3</unsignedShort></structElement></struct></listof></data>";
	private static final String DEFAULT_GROUP = "<data><listof nil=\"false\"><objref itemName=\"AV-1\" nil=\"false\" objRef=\"site:ADS1/Programming.AV-1\"/></listof><uniqueProp><listofProp limit=\"50\" type=\"objref\"><uniqueProp/></listofProp></uniqueProp></data>";

	/** The object category (HVAC) every object of the stand-in site is in. */
	static final int ITEM_CATEGORY = 5;
	/** The enumeration sets of engineering units and of binary states. */
	static final int UNITS_SET = 507;
	static final int BINARY_SET = 2;
	/** The enumeration set of an object's reliability: no fault (0) or the fault found. */
	static final int RELIABILITY_SET = 503;
	/** The object type property: every object answers its class, in the enumeration set of classes. */
	static final int OBJECT_TYPE = 797;
	static final int CLASS_SET = 508;

	private final HttpServer http;
	private final java.security.interfaces.RSAPublicKey publicKey;
	/**
	 * The server's key pair: the client encrypts login data with the public half. One pair serves
	 * every stand-in in a process (the client keeps the first key it is given).
	 */
	final java.security.KeyPair keys;
	private static final java.security.KeyPair KEYS;

	static {
		try {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KEYS = g.generateKeyPair();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	/** User account details, password rules, RADIUS and directory settings. */
	final Accounts accounts;
	/** The Active Directory the site's directory users log in against. */
	final Directory directory = new Directory();
	/** When each user last logged in (the dormant user report). */
	final Map<String, Long> lastLogins = new ConcurrentHashMap<String, Long>();
	/** The session (RC2) key each encrypted login brought, by session token. */
	private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<String, byte[]>();
	/** The local users' password digests by name: a name as it was given, found regardless of case. */
	final Map<String, String> users = new java.util.concurrent.ConcurrentSkipListMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, Item> items = new ConcurrentHashMap<String, Item>();
	private final Map<Integer, Map<Integer, String>> dictionaries = new ConcurrentHashMap<Integer, Map<Integer, String>>();
	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private Item root;
	/** An alarm or event of an object. */
	static final class Event {
		final String id;
		final String itemReference;
		final String message;
		final int priority;
		/** The value of the object's property that raised the event. */
		final String value;
		String state = "active";
		final List<String[]> annotations = new ArrayList<String[]>();
		/** When the event was raised. */
		final String detected = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString();
		/** The object's status the event reports (set OBJECT_STATUS). */
		int status = STATUS_HIGH_ALARM;

		Event(String id, String itemReference, String message, int priority, String value) {
			this.id = id;
			this.itemReference = itemReference;
			this.message = message;
			this.priority = priority;
			this.value = value;
		}
	}

	private final Map<String, Event> events = new LinkedHashMap<String, Event>();
	/** Each event enrollment's status (set OBJECT_STATUS), the status its input is in and since when (ms). */
	private final Map<String, long[]> enrollments = new HashMap<String, long[]>();

	/** The site's navigation views: unique id (the view type GetNavigationView serves) and name. */
	static final String[][] NAV_VIEWS = { { "Hardware", "All items" }, { "Spaces", "Spaces" } };

	/** A role: its name, description, member user names and the unique ids of its navigation views. */
	static final class Role {
		final String id;
		String name;
		String description;
		boolean userDefined;
		final List<String> members = new ArrayList<String>();
		final List<String> views = new ArrayList<String>();

		Role(String id, String name, String description, boolean userDefined) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.userDefined = userDefined;
		}
	}

	/** The archive databases (configuration mode): kept by ArchiveService. */
	private final ArchiveService archives = new ArchiveService();

	/** The security records ("user:id" / "group:id") by key. */
	final Map<String, List<String>> records = new HashMap<String, List<String>>();

	/** The roles by id. */
	final Map<String, Role> roles = new LinkedHashMap<String, Role>();
	private int nextRoleId = 100;
	private final Map<String, String> files = new ConcurrentHashMap<String, String>();
	final Map<String, Boolean> disabledUsers = new ConcurrentHashMap<String, Boolean>();
	private final List<String> auditLog = java.util.Collections.synchronizedList(new ArrayList<String>());
	/** The annotations of the audit entries (an entry is numbered by its place in the audit log, from 1). */
	private final Map<Integer, List<String[]>> auditAnnotations = new ConcurrentHashMap<Integer, List<String[]>>();
	private boolean simulationStarted;
	/** The device loaded for the simulation (null: none). */
	private String simulatedDevice;
	static final int SIMULATION_RUNNING = 1;
	static final int SIMULATION_NOT_LOADED = 2;
	/** The site's preferences as SetPreferences last sent them (null: none yet). */
	private Element preferences;
	/** The name of the network interface SetSelectedNetworkInterface last chose (null: none yet). */
	private volatile String selectedInterface;
	/** The graphics pages and the trend samples they read (mgfx's GraphicsSite). */
	final GraphicsSite graphics;
	/** The data-refresh messages (mdisc's MmsService). */
	private final MmsService mms;
	/** The trend log multiples and their records (mcmd's TrendLogs). */
	final TrendLogs trendLogs = new TrendLogs();
	/** The licence stand-in: no licence is ever valid here (status 1 = no active licence). */
	static final int LICENSE_STATUS_NO_ACTIVE_LICENSE = 1;

	/** The permissions (category:action) every user of this stand-in has. */
	private final List<String> permissions = new ArrayList<String>(java.util.Arrays.asList("9999:70021", "9999:70024"));

	{
		// the object category of the site's items: every action (view, command, acknowledge ...)
		for (int action = 70001; action <= 70010; action++) {
			permissions.add(ITEM_CATEGORY + ":" + action);
		}
	}

	public SiteServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		archives.setSite(this);
		keys = KEYS;
		publicKey = (java.security.interfaces.RSAPublicKey) keys.getPublic();
		accounts = new Accounts(this);
		addUser("admin", "admin");
		addUser(SYSTEM_AGENT, SYSTEM_AGENT_PASSWORD);
		// the site's devices work under it from the start
		lastLogins.put(SYSTEM_AGENT, Long.valueOf(System.currentTimeMillis()));
		buildSite();
		mms = new MmsService(items, token -> sessions.containsKey(token));
		mms.setTrendLogs(trendLogs);
		graphics = new GraphicsSite(this, "site:ADS1/Programming.AV-1", "site:ADS1/Programming.BV-1");
		graphics.addGraphic("site:ADS1/Programming.Graphic-1", "site:ADS1/Programming.AV-1", "site:ADS1/Programming.BV-1");
		buildRoles();
		buildDictionaries();
		buildViewsAndCertificates();
		settings.put("com/rennovio/framework/FrameworkProperties.properties",
				"secureConnection=false\nuseDataRefresh=true\ndataRefreshPollDelay=5\ndataRefreshDeviceOfflineTimer=60\ndataRefreshMaxMsgSize=65536\n"
						+ "useMVE=false\nservicesOffline=false\n"
						+ "readAlarms=30\ncpmPollAdjustmentFactor=0.1\ncpmPollDelayInitial=20\ncpmPollDelayMax=90\n"
						+ "cpmPollDelayMin=10\ndisplayPanelHistorySize=5\nfuzzySearchTolerance=0.3\n");
		settings.put("com/rennovio/metasys/MetasysProperties.properties",
				"buildVersion=1.0\nuiVersion=1.0\ndefaultLanguage=en\ndefaultCountry=US\nnumberOfInstalledLanguages=1\n"
						+ "maxReportRowFetchCount=50\ndefaultResultsLogSize=10\nglobalModifyMaxItemsPerRequest=25\n"
						// no archive is open at start (configuration mode opens one)
						+ "archiveName=\n");
		// the time zones a device's time zone index names (index=zone id)
		settings.put("com/rennovio/metasys/DateTime.properties",
				"0=UTC\n1=Europe/London\n2=Europe/Berlin\n3=America/New_York\n4=America/Chicago\n5=America/Denver\n"
						+ "6=America/Los_Angeles\n7=Asia/Tokyo\n8=Australia/Sydney\n");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SiteServer s = new SiteServer(port);
		s.start();
		System.out.println("Site server on http://localhost:" + s.getPort() + "/ (user admin, password admin)");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		directory.stop();
		graphics.stop();
		trendLogs.stop();
	}

	/** @return the archive databases this server keeps */
	public ArchiveService getArchiveService() {
		return archives;
	}

	/** @return the archive databases this server keeps (the same as getArchiveService) */
	public ArchiveService getArchives() {
		return archives;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Adds or replaces a user; the server keeps the SHA-1 digest (Base64) of the password. */
	public void addUser(String name, String password) {
		users.put(name, digest(password));
		accounts.detail(name, Accounts.LOCAL);
	}

	/**
	 * Announces a maintenance of the site (the client polls Maintenance.properties): times as
	 * "yyyy-MM-dd HH:mm:ss" UTC, popup times in minutes before the start, comma separated.
	 *
	 * @param pending true while the maintenance is still to come
	 */
	public void announceMaintenance(String start, String end, String popupMinutes, boolean pending) {
		settings.put(MAINTENANCE, "StartDateTime=" + start + "\nEndDateTime=" + end + "\nDialogBoxPopupTime=" + popupMinutes
				+ "\nMaintenance=" + !pending + "\nPendingMaintenance=" + pending + "\n");
	}

	/** Withdraws the maintenance notice. */
	public void endMaintenance() {
		settings.remove(MAINTENANCE);
	}

	static final String MAINTENANCE = "com/rennovio/framework/Maintenance.properties";

	/**
	 * @return the text the client encrypted with this server's public key (CryptoHome.encryptAndEncode,
	 *         e.g. device user names and passwords of the wizards)
	 * @throws IllegalArgumentException when it does not decrypt
	 */
	public String decryptFromClient(String base64) {
		try {
			return accounts.decryptRsa(base64);
		} catch (Fault f) {
			throw new IllegalArgumentException(f.getMessage());
		}
	}

	/** @return the text as the client meant it: decrypted when it came encrypted with the server's key */
	private String fromClient(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			return accounts.decryptRsa(text);
		} catch (Fault notEncrypted) {
			return text;
		}
	}

	/** Turns single sign-on of directory users on or off (a setting of the site). */
	public void setSingleSignOn(boolean on) {
		directory.singleSignOn = on;
	}

	/** @return the value of a property of an object, or null */
	Value getValue(String reference, int propertyId) {
		Item i = items.get(reference);
		return i == null ? null : i.properties.get(propertyId);
	}

	/** @return the content of a file of an item (as written), or null */
	public String getFile(String reference, int fileType) {
		return files.get(reference + "|" + fileType);
	}

	/** @return the text of a property of an object, or null */
	public String getPropertyText(String reference, int propertyId) {
		Item i = items.get(reference);
		Value v = i == null ? null : i.properties.get(propertyId);
		return v == null ? null : v.text;
	}

	private void buildRoles() {
		Role admin = new Role("1", "ADMINISTRATOR", "Full access to the site", false);
		admin.members.add("admin");
		admin.members.add(SYSTEM_AGENT);
		roles.put(admin.id, admin);
		roles.put("2", new Role("2", "USER", "Monitoring and commanding", false));
	}

	private void buildSite() {
		// the site (the navigation tree's "All items") holds its site director ADS1
		root = add(null, "site", "Site", 183, "site");
		Item ads = add(root, "site:ADS1", "ADS1", 185, "device");
		// the site director's destinations: printers, e-mail and pager addresses (lists of structs)
		ads.views.addAll(java.util.Arrays.asList(47, 48, 49, 87));
		ads.properties.put(PRINTERS, new Value("data", DEFAULT_PRINTERS));
		ads.properties.put(EMAILS, new Value("data", DEFAULT_EMAILS));
		ads.properties.put(PAGERS, new Value("data", DEFAULT_PAGERS));
		Item prog = add(ads, "site:ADS1/Programming", "Programming", FOLDER, "folder");
		// an MS/TP trunk with two field controllers (trunk utilities, load and certificate wizards)
		Item trunk = add(ads, "site:ADS1/MSTP1", "MSTP1", 195, "integration");
		add(trunk, "site:ADS1/MSTP1.FC-1", "FC-1", 197, "device").views.add(55);
		add(trunk, "site:ADS1/MSTP1.FC-2", "FC-2", 197, "device").views.add(55);
		// a field bus whose controllers' points equipment discovery and rapid archive read
		Item bus = add(ads, "site:ADS1/Field Bus", "Field Bus", MmsService.TRUNK_INTEGRATION_CLASS, "integration");
		for (String fc : new String[] { "FC-1", "FC-2" }) {
			Item c = add(bus, "site:ADS1/Field Bus." + fc, fc, MmsService.FIELD_CONTROLLER_CLASS, "device");
			c.properties.put(DESCRIPTION, new Value("string", "FC-1".equals(fc) ? "AHU 1 controller" : "Room 101 controller"));
			c.properties.put(MmsService.MAC_ADDRESS, new Value("unsignedByte", "FC-1".equals(fc) ? "4" : "5"));
			c.properties.put(MmsService.DEVICE_INSTANCE, new Value("unsignedLong", "FC-1".equals(fc) ? "1001" : "1002"));
			// the controller's parameters (CAF) view
			c.views.add(55);
			Item setpoint = add(c, c.reference + ".ZN-SP", "ZN-SP", 165, "object");
			setpoint.properties.put(DESCRIPTION, new Value("string", "Zone setpoint"));
			setpoint.properties.put(PRESENT_VALUE, new Value("real", "FC-1".equals(fc) ? "72.0" : "70.0"));
			setpoint.properties.put(UNITS, new Value("enum", "64", UNITS_SET));
			for (String point : new String[] { "ZN-T", "SA-T" }) {
				Item pt = add(c, c.reference + "." + point, point, 165, "object");
				pt.properties.put(DESCRIPTION, new Value("string", point.startsWith("ZN") ? "Zone temperature" : "Supply air temperature"));
				pt.properties.put(PRESENT_VALUE, new Value("real", point.startsWith("ZN") ? "71.5" : "55.0"));
				pt.properties.put(UNITS, new Value("enum", "64", UNITS_SET));
			}
		}
		// one point out of service and one in trouble (unreliable), for the state reports
		items.get("site:ADS1/Field Bus.FC-1.ZN-T").properties.put(Reports.OUT_OF_SERVICE, new Value("string", "true"));
		items.get("site:ADS1/Field Bus.FC-2.SA-T").properties.put(Reports.RELIABILITY, new Value("enum", "7", RELIABILITY_SET));
		Item av = add(prog, "site:ADS1/Programming.AV-1", "AV-1", 165, "object");
		av.properties.put(DESCRIPTION, new Value("string", "Zone setpoint"));
		av.properties.put(PRESENT_VALUE, new Value("real", "72.0"));
		av.properties.put(UNITS, new Value("enum", "64", UNITS_SET));
		// its associated graphic and the graphic's alias
		av.properties.put(32581, new Value("objref", "site:ADS1/Programming.Graphic-1"));
		av.properties.put(32623, new Value("string", "ADS1"));
		Item bv = add(prog, "site:ADS1/Programming.BV-1", "BV-1", 168, "object");
		bv.properties.put(DESCRIPTION, new Value("string", "Fan enable"));
		bv.properties.put(PRESENT_VALUE, new Value("enum", "0", BINARY_SET));
		add(prog, "site:ADS1/Programming.Graphic-1", "Graphic-1", 717, "graphic");
		Item tlm = add(prog, "site:ADS1/Programming.TLM-1", "TLM-1", TrendLogs.TLM_CLASS, "object");
		trendLogs.addLog(tlm, java.util.Arrays.asList(av, bv));
		tlm.views.add(88);
		// a trend study of AV-1 and BV-1 (its object list)
		Item study = add(prog, "site:ADS1/Programming.Study-1", "Study-1", 280, "object");
		study.views.add(42);
		study.properties.put(2547, new Value("data", "<data><listof nil=\"false\"><objref itemName=\"AV-1\" nil=\"false\" objRef=\"site:ADS1/Programming.AV-1\"/><objref itemName=\"BV-1\" nil=\"false\" objRef=\"site:ADS1/Programming.BV-1\"/></listof><uniqueProp><listofProp type=\"objref\"><uniqueProp/></listofProp></uniqueProp></data>"));
		// AV-1's trend extension (listed only when extensions are asked for)
		add(av, av.reference + ".Trend", "Trend", 155, "extension");
		// a notification (class 189: none of the client's device classes) with its recipients
		Item notification = add(prog, "site:ADS1/Programming.Notification-1", "Notification-1", 189, "object");
		notification.views.add(54);
		notification.properties.put(RECIPIENTS, new Value("data", DEFAULT_RECIPIENTS));
		Item eeo = add(prog, "site:ADS1/Programming.EEO-1", "EEO-1", 190, "object");
		eeo.views.add(44);
		eeo.properties.put(EVENT_INPUT, new Value("data", DEFAULT_EVENT_INPUT));
		eeo.properties.put(EVENT_DELAY, new Value("data", DEFAULT_EVENT_DELAY));
		eeo.properties.put(EVENT_TYPE, new Value("data", DEFAULT_EVENT_TYPE));
		eeo.properties.put(EVENT_PARAMETERS, new Value("data", DEFAULT_EVENT_PARAMETERS));
		Item schedule = add(prog, "site:ADS1/Programming.Schedule-1", "Schedule-1", 263, "object");
		schedule.views.add(34);
		schedule.properties.put(WEEKLY_SCHEDULE, new Value("data", DEFAULT_WEEKLY));
		schedule.properties.put(SCHEDULE_DEFAULT, new Value("data", DEFAULT_SCHEDULE_VALUE));
		// the spaces: a building with a floor and two rooms (the Spaces view)
		Item spaces = add(ads, SPACES, "Spaces", FOLDER, "folder");
		Item building = add(spaces, SPACES + ".Building 1", "Building 1", SPACE, "object");
		Item floor = add(building, building.reference + ".Floor 1", "Floor 1", SPACE, "object");
		add(floor, floor.reference + ".Room 101", "Room 101", SPACE, "object");
		add(floor, floor.reference + ".Room 102", "Room 102", SPACE, "object");
		// an equipment definition (its point list) and one equipment it serves
		Item equipment = add(ads, "site:ADS1/Equipment", "Equipment", FOLDER, "folder");
		Item definition = add(equipment, "site:ADS1/Equipment.AHU", "AHU", 807, "object");
		definition.views.add(VIEW_EQUIPMENT_DEFINITION);
		definition.properties.put(DEFINITION_POINTS, new Value("data", DEFAULT_DEFINITION_POINTS));
		definition.properties.put(DEFINITION_DISPLAY, new Value("data", DEFAULT_DEFINITION_DISPLAY));
		Item ahu = add(equipment, "site:ADS1/Equipment.AHU-1", "AHU-1", 808, "object");
		ahu.properties.put(SERVED_BY, new Value("string", definition.reference));
		Item group = add(prog, "site:ADS1/Programming.Group-1", "Group-1", 191, "object");
		group.views.add(43);
		group.properties.put(GROUP_MEMBERS, new Value("data", DEFAULT_GROUP));
		Event e = new Event("1", av.reference, "High alarm", 100, av.properties.get(PRESENT_VALUE).text);
		events.put(e.id, e);
	}

	/** The class of a controller template (its point list, view 96) and of a graphic drawn in the graph editor (view 41). */
	static final int CONTROLLER_TEMPLATE = 2008, UGT_GRAPHIC = 718;

	/**
	 * What the client's tools and views reach on the site: ADS1's HTTPS certificate, the engineering view
	 * of the trunks, the site's syslog view, a controller template with its point list (file 902: the
	 * objects XML, gzipped and Base64 encoded), the field controllers' CAF files and a graphic of the graph editor.
	 */
	private void buildViewsAndCertificates() {
		archives.getDevices().setCertificate("site:ADS1", "CN=ADS1");
		items.get("site:ADS1/MSTP1").views.add(37);
		items.get("site:ADS1/Field Bus").views.add(37);
		root.views.add(92);
		Item prog = items.get("site:ADS1/Programming");
		Item template = add(prog, "site:ADS1/Programming.Template-1", "Template-1", CONTROLLER_TEMPLATE, "object");
		template.views.add(96);
		StringBuilder points = new StringBuilder("<objects>");
		String[] point = { "ZN-T", "1", "Zone temperature", "SA-T", "2", "Supply air temperature" };
		for (int k = 0; k < point.length; k += 3) {
			String name = "<string nil=\"false\" string=\"" + point[k] + "\">" + point[k] + "</string>";
			points.append("<object classId=\"599\"><property id=\"32527\" w=\"true\"><data>").append(name)
					.append("</data></property><property id=\"2390\" w=\"true\"><data>").append(name)
					.append("</data></property><property id=\"117\" w=\"true\"><data><enum nil=\"false\" set=\"507\">64</enum></data></property>")
					.append("<property id=\"32589\" w=\"true\"><data><unsignedLong nil=\"false\">").append(point[k + 1])
					.append("</unsignedLong></data></property><property id=\"28\" w=\"true\"><data><string nil=\"false\" string=\"")
					.append(point[k + 2]).append("\">").append(point[k + 2]).append("</string></data></property></object>");
		}
		files.put(template.reference + "|902", base64Zip(points.append("</objects>").toString()));
		// the field controllers' CAF files: each controller is the resource instance its view 55 names,
		// with the file's name (property 902, a struct) and its content (file 902)
		for (String trunk : new String[] { "site:ADS1/MSTP1", "site:ADS1/Field Bus" }) {
			for (Item c : items.get(trunk).children) {
				String name = "<string nil=\"false\" string=\"" + c.itemName + ".caf\">" + c.itemName + ".caf</string>";
				c.properties.put(902, new Value("data", "<data><struct><structElement index=\"0\">" + name + "</structElement></struct></data>"));
				files.put(c.reference + "|902", base64Zip("controller " + c.reference + "\n"));
			}
		}
		add(prog, "site:ADS1/Programming.UGT-1", "UGT-1", UGT_GRAPHIC, "graphic").views.add(41);
		dictionaries.get(508).put(CONTROLLER_TEMPLATE, "Controller Template");
		dictionaries.get(508).put(UGT_GRAPHIC, "Graph Editor Graphic");
		dictionaries.get(512).put(37, "Engineering");
		dictionaries.get(512).put(92, "Syslog");
		dictionaries.get(512).put(96, "Point List");
		dictionaries.get(509).put(902, "File Name");
	}

	/** @return the text gzipped and Base64 encoded in a Base64Zip element, as a file 902 is kept */
	private static String base64Zip(String text) {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(zipped)) {
			z.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "<Base64Zip>" + Base64.getEncoder().encodeToString(zipped.toByteArray()) + "</Base64Zip>";
	}

	Item add(Item parent, String ref, String name, int classId, String type) {
		Item i = new Item(ref, name, classId, type);
		if (classId == 185 || classId == 358) {
			// a patchable device's current version, which a patch compares with the device's release
			i.properties.put(CURRENT_VERSION, new Value("string", VERSION));
		}
		items.put(ref, i);
		if (parent != null) {
			parent.children.add(i);
		}
		return i;
	}

	private void buildDictionaries() {
		Map<Integer, String> classes = new LinkedHashMap<Integer, String>();
		classes.put(165, "Analog Value");
		classes.put(168, "Binary Value");
		classes.put(185, "Site Director");
		classes.put(FOLDER, "Folder");
		classes.put(197, "Field Controller");
		classes.put(SPACE, "Space");
		classes.put(183, "Site");
		classes.put(195, "MS/TP Field Bus");
		classes.put(MmsService.TRUNK_INTEGRATION_CLASS, "Field Bus Integration");
		classes.put(MmsService.FIELD_CONTROLLER_CLASS, "Field Controller");
		classes.put(717, "Graphic");
		classes.put(191, "Group");
		classes.put(280, "Trend Study");
		// the server classes, which Insert > Metasys server offers
		classes.put(425, "Server");
		classes.put(769, "Extended Server");
		classes.put(283, "Network Server");
		classes.put(753, "Open Server");
		classes.put(752, "Data Server");
		classes.put(277, "Resource File Extension");
		classes.put(263, "Schedule");
		classes.put(155, "Trend Extension");
		classes.put(189, "Notification");
		classes.put(190, "Event Enrollment");
		classes.put(TrendLogs.TLM_CLASS, "Trend Log Multiple");
		classes.put(807, "Equipment Definition");
		classes.put(808, "Equipment");
		// a controller template's points and the extensions its point list adds to them
		classes.put(599, "Analog Input");
		classes.put(156, "Analog Alarm Extension");
		classes.put(172, "Multistate Alarm Extension");
		classes.put(274, "Analog Totalization Extension");
		classes.put(275, "Runtime Totalization Extension");
		dictionaries.put(508, classes);
		Map<Integer, String> props = new LinkedHashMap<Integer, String>();
		props.put(NAME, "Name");
		props.put(DESCRIPTION, "Description");
		props.put(CURRENT_VERSION, "Version");
		props.put(PRESENT_VALUE, "Present Value");
		props.put(UNITS, "Units");
		props.put(EVENT_TYPE, "Event Type");
		String[] more = { "32527", "Reference", "50012", "Class", "908", "Device Type", "75", "Object Identifier", "2858", "MAC Address",
				"32589", "Instance Number", "6056", "Controller Number", "1138", "DHCP Enabled", "1135", "IP Address", "1136", "Subnet Mask",
				"1137", "Router Address", "32593", "Neuron ID", "32618", "DSN 1", "32619", "DSN 2", "806", "Network Address", "1357",
				"Controller Type", "6049", "Serving", "81", "Out of Service", "103", "Reliability", "2547", "Object List", "4560", "Point List",
				"4561", "Display Data", "4563", "Equipment Definition", "32581", "Associated Graphic", "32620", "Pagers", "32621", "Printers", "32622", "E-mail",
				"32623", "Graphic Alias",
				// an equipment's attributes: the rows of its definition's point list (7000 + row)
				"7000", "Zone Temperature", "7001", "Supply Air Temperature",
				// the columns of a controller template's point list (its points and their trend, alarm and totalization extensions)
				"931", "States Text", "74", "Number of States", "2566", "Sample Interval", "126", "Buffer Size", "2550", "Transfer Setpoint",
				"2549", "Repository Enabled", "127", "Client COV Increment", "536", "Alarm Message Text", "2394", "Command Reference", "109",
				"Setpoint Reference", "646", "Normal State", "1417", "Cooling Setpoint Reference", "1418", "Heating Setpoint Reference", "1419",
				"Occupancy Reference", "1420", "Unoccupied State", "635", "High Warning Offset", "627", "Warning Reference", "636",
				"Low Warning Offset", "631", "High Alarm Limit", "632", "Low Alarm Limit", "637", "Differential", "551", "Reference Delay Time",
				"2294", "Report Delay", "2038", "Rollover", "2037", "Totalize Limit", "2035", "Timebase", "799", "Scale Factor", "544",
				"Totalized Reference", "2042", "Value Per Pulse" };
		for (int k = 0; k < more.length; k += 2) {
			props.put(Integer.valueOf(more[k]), more[k + 1]);
		}
		props.put(EVENT_INPUT, "Input Reference");
		props.put(EVENT_PARAMETERS, "Event Parameters");
		props.put(EVENT_DELAY, "Time Delay");
		props.put(GROUP_MEMBERS, "Group Members");
		props.put(WEEKLY_SCHEDULE, "Weekly Schedule");
		props.put(SCHEDULE_DEFAULT, "Schedule Default");
		props.put(RECIPIENTS, "Recipients");
		dictionaries.put(509, props);
		Map<Integer, String> views = new LinkedHashMap<Integer, String>();
		views.put(1, "Focus");
		views.put(2, "Hardware");
		views.put(41, "Graphic");
		views.put(86, "Associated Graphic");
		views.put(43, "Group Members");
		views.put(47, "E-mail");
		views.put(48, "Pager");
		views.put(49, "Printer");
		views.put(54, "Recipients");
		views.put(44, "Event Enrollment");
		views.put(VIEW_EQUIPMENT_DEFINITION, "Equipment Definition");
		views.put(55, "Parameters");
		views.put(42, "Trend Study");
		views.put(34, "Schedule");
		views.put(5, "Members");
		views.put(7, "Event");
		views.put(27, "Controller");
		views.put(33, "Network");
		views.put(95, "Facility");
		views.put(88, "Trend Log");
		views.put(87, "Object Categories");
		dictionaries.put(512, views);
		Map<Integer, String> errors = new LinkedHashMap<Integer, String>();
		errors.put(12001, "Invalid credentials");
		errors.put(1, "The archive is open or in use");
		errors.put(10, "Unknown object");
		errors.put(11, "Unknown property");
		errors.put(12, "Write access denied");
		errors.put(13, "Invalid value");
		dictionaries.put(516, errors);
		Map<Integer, String> units = new LinkedHashMap<Integer, String>();
		units.put(62, "deg C");
		units.put(64, "deg F");
		units.put(95, "no units");
		units.put(98, "%");
		dictionaries.put(UNITS_SET, units);
		Map<Integer, String> binary = new LinkedHashMap<Integer, String>();
		binary.put(0, "Inactive");
		binary.put(1, "Active");
		dictionaries.put(BINARY_SET, binary);
		Map<Integer, String> reliability = new LinkedHashMap<Integer, String>();
		reliability.put(0, "No Fault Detected");
		reliability.put(7, "Unreliable Other");
		dictionaries.put(RELIABILITY_SET, reliability);
		Map<Integer, String> elements = new LinkedHashMap<Integer, String>();
		String[] names = { "106", "Recipient", "107", "Process Identifier", "203", "Printer", "205", "Font Type", "206", "Font Size", "207", "Orientation", "208", "Timeout", "209", "Format",
				"212", "E-mail Address", "213", "Pager Number", "222", "Line Out", "223", "Priority", "192", "Retries" };
		for (int k = 0; k < names.length; k += 2) {
			elements.put(Integer.valueOf(names[k]), names[k + 1]);
		}
		dictionaries.put(514, elements);
		Map<Integer, String> orientation = new LinkedHashMap<Integer, String>();
		orientation.put(0, "Portrait");
		orientation.put(1, "Landscape");
		dictionaries.put(584, orientation);
		Map<Integer, String> statuses = new LinkedHashMap<Integer, String>();
		String[] statusNames = { "Normal", "Fault", "Offnormal", "High Alarm", "Low Alarm" };
		for (int k = 0; k < statusNames.length; k++) {
			statuses.put(k, statusNames[k]);
		}
		dictionaries.put(OBJECT_STATUS, statuses);
		Map<Integer, String> objectCategories = new LinkedHashMap<Integer, String>();
		String[] categoryNames = { "General", "HVAC", "Fire", "Security", "Lighting", "Refrigeration" };
		for (int k = 0; k < categoryNames.length; k++) {
			objectCategories.put(k, categoryNames[k]);
		}
		dictionaries.put(33, objectCategories);
		Map<Integer, String> eventTypes = new LinkedHashMap<Integer, String>();
		String[] types = { "0", "Change of Bitstring", "1", "Change of State", "2", "Change of Value", "3", "Command Failure", "4", "Floating Limit",
				"5", "Out of Range", "11", "Unsigned Range", "14", "Double Out of Range", "15", "Signed Out of Range", "16", "Unsigned Out of Range" };
		for (int k = 0; k < types.length; k += 2) {
			eventTypes.put(Integer.valueOf(types[k]), types[k + 1]);
		}
		dictionaries.put(167, eventTypes);
		Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
		categories.put(0, "Temperature");
		categories.put(1, "Pressure");
		categories.put(2, "Flow");
		dictionaries.put(590, categories);
		Map<Integer, String> pointTypes = new LinkedHashMap<Integer, String>();
		pointTypes.put(0, "AI");
		pointTypes.put(1, "AO");
		pointTypes.put(2, "BI");
		pointTypes.put(3, "BO");
		dictionaries.put(591, pointTypes);
		// the rows an equipment definition shows (its display data): its equipment's attributes
		Map<Integer, String> shown = new LinkedHashMap<Integer, String>();
		shown.put(7000, props.get(7000));
		shown.put(7001, props.get(7001));
		dictionaries.put(592, shown);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().endsWith("/mms")) {
				mms.handle(ex);
				return;
			}
			if ("GET".equals(ex.getRequestMethod())) {
				if (graphics.get(ex)) {
					return;
				}
				String path = ex.getRequestURI().getPath();
				for (Map.Entry<String, String> f : settings.entrySet()) {
					if (path.endsWith("/" + f.getKey())) {
						send(ex, 200, "text/plain", f.getValue());
						return;
					}
				}
				send(ex, 404, "text/plain", "Not found: " + path);
			} else if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = readAll(ex.getRequestBody());
				Document req = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(body));
				Document res = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
				Element env = res.createElementNS(SOAP_ENV, "soap:Envelope");
				res.appendChild(env);
				Element resBody = res.createElementNS(SOAP_ENV, "soap:Body");
				env.appendChild(resBody);
				int status = 200;
				try {
					Element reqEnv = req.getDocumentElement();
					Element call = firstElement(child(reqEnv, "Body"));
					Element response = res.createElement(local(call) + "Response");
					Element result = res.createElement(local(call) + "Result");
					response.appendChild(result);
					boolean simulation = ex.getRequestURI().getPath().contains(SIMULATION_SERVICES);
					answer(local(call), call, child(reqEnv, "Header"), result, simulation);
					checkEnrollments();
					resBody.appendChild(response);
				} catch (Fault f) {
					status = 500;
					Element fault = res.createElementNS(SOAP_ENV, "soap:Fault");
					text(fault, "faultcode", "soap:" + f.side);
					text(fault, "faultstring", f.getMessage());
					Element detail = res.createElement("detail");
					if (f.code != null) {
						text(detail, "code", String.valueOf(f.code));
					}
					text(detail, "message", f.getMessage());
					fault.appendChild(detail);
					resBody.appendChild(fault);
				}
				send(ex, status, "text/xml; charset=utf-8", toText(res));
			} else {
				send(ex, 405, "text/plain", "Method not allowed");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String side;
		final Integer code;

		Fault(String side, Integer code, String message) {
			super(message);
			this.side = side;
			this.code = code;
		}
	}

	// ------------------------------------------------------------------ calls

	/** The web services of the simulation: its client does not log in. */
	static final String SIMULATION_SERVICES = "/ws/simulation/";
	/** Who the calls of a simulation client are made as. */
	static final String SIMULATION_USER = "simulation";

	private void answer(String method, Element call, Element header, Element result, boolean simulation) throws Fault {
		Document d = result.getOwnerDocument();
		switch (method) {
		case "GetFeatureStatus":
			// the site can authenticate through the directory (bit 0) and RADIUS (bit 1)
			result.setTextContent("3");
			return;
		case "GetRadiusFeatureStatus":
			accounts.radiusStatus(result);
			return;
		case "GetActiveDirectoryFeatureStatus":
			text(result, "ActiveDirectoryAuthenticationStatus", directory.enabled ? "Enabled" : "Disabled");
			text(result, "SSOStatus", String.valueOf(directory.singleSignOn));
			text(result, "DefaultLoginDomain", Directory.DOMAIN);
			Accounts.timeStamp(result, "GetCurrentTimeResult");
			return;
		case "GetDomains":
			for (String domain : directory.domains()) {
				text(result, "string", domain);
			}
			return;
		case "LoginADUser":
		case "LoginADUserPlain":
		case "ValidateSingleSignOnADUser":
		case "ValidateSingleSignOnADUserPlain":
			login(method, call, result);
			return;
		case "LoginResetPassword":
		case "LoginResetPasswordOverSecureConnection":
			accounts.loginResetPassword(call, method.endsWith("Connection"), result);
			return;
		case "GetUserLocale":
			// asked before a login too (the password change at login shows in the user's language)
			String localeOf = param(call, "userName") != null ? param(call, "userName").toLowerCase() : null;
			result.setTextContent(localeOf != null && accounts.exists(localeOf)
					? attrOrChild(child(accounts.detail(localeOf, Accounts.LOCAL), "userProfile"), "language") : "en_US");
			return;
		case "GetPasswordComplexityRules":
			accounts.complexityRules(call, result);
			return;
		case "GetBlockedPasswordsList":
			accounts.blockedList(result);
			return;
		case "GetPublicKey":
			// the client encrypts its login data with a session key it sends under this key
			text(result, "keyNeeded", "true");
			text(result, "modulus", Base64.getEncoder().encodeToString(publicKey.getModulus().toByteArray()));
			text(result, "publicExponent", Base64.getEncoder().encodeToString(publicKey.getPublicExponent().toByteArray()));
			return;
		case "GetDeviceClassId":
			result.setTextContent(String.valueOf(items.get("site:ADS1").classId));
			return;
		case "GetLoginBanner":
			Element banner = d.createElement("loginBanner");
			banner.setAttribute("displayBanner", "false");
			result.appendChild(banner);
			return;
		case "Login":
		case "LoginOverSecureConnection":
			login(method, call, result);
			return;
		case "GetEnumSet":
			enumSet(call, result);
			return;
		case "GetServerTime":
			Element t = d.createElement("serverTime");
			t.setAttribute("dateTime", java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString());
			t.setAttribute("timeZone", java.util.TimeZone.getDefault().getID());
			result.appendChild(t);
			return;
		default:
			break;
		}
		// the simulation's client runs on this machine and does not log in
		String user = simulation && find(header, "securityToken") == null ? SIMULATION_USER : session(header);
		validation(method, call, header, user);
		if (archives.answer(method, call, header, result)) {
			return;
		}
		switch (method) {
		case "Logout":
			Element ending = find(header, "securityToken");
			if (ending != null) {
				sessions.remove(ending.getTextContent().trim());
				sessionKeys.remove(ending.getTextContent().trim());
			}
			result.setTextContent("0");
			return;
		case "GetRadiusConfig":
			accounts.radiusConfig(result);
			return;
		case "SetRadiusConfig":
			administrator(user);
			accounts.setRadiusConfig(call, result);
			return;
		case "GetRadiusUsers":
			accounts.radiusUsers(result);
			return;
		case "GetActiveDirectoryUsers":
			accounts.list(result, Accounts.AD);
			return;
		case "SaveRadiusUserDetail":
			accounts.save(call, user, result, Accounts.RADIUS);
			return;
		case "SaveADUserDetail":
			accounts.save(call, user, result, Accounts.AD);
			return;
		case "DeleteADUser":
			deleteUser(call, user, result);
			return;
		case "SyncADUser":
			syncADUser(call, result);
			return;
		case "GetADConfig":
			adConfig(result);
			return;
		case "SaveADConfig":
			administrator(user);
			saveADConfig(call, result);
			return;
		case "GetServiceAccounts":
		case "GetServiceAccountsPlain":
			serviceAccounts(method.endsWith("Plain"), header, result);
			return;
		case "SaveServiceAccounts":
		case "SaveServiceAccountsPlain":
			administrator(user);
			saveServiceAccounts(method.endsWith("Plain"), call, header, result);
			return;
		case "GetUserDetail":
		case "GetADUserDetail":
		case "GetRadiusUserDetail":
			userDetail(user, call, result);
			return;
		case "GetSecurityRecord":
		case "GetADSecurityRecord":
			securityRecord(call, user, result);
			return;
		case "SaveSecurityRecord":
		case "SaveADSecurityRecord":
			saveSecurityRecord(call, user, result);
			return;
		case "GetVersions":
			Element vl = d.createElement("versionList");
			Element v = d.createElement("productVersion");
			v.setAttribute("productId", "METASYS");
			v.setAttribute("number", VERSION);
			vl.appendChild(v);
			result.appendChild(vl);
			return;
		case "GetClassInfo":
			classInfo(call, result);
			return;
		case "GetPropertyCommandView":
		case "GetCommandView":
			commandView(call, result);
			return;
		case "GetConfigView":
			configView(call, result);
			return;
		case "GetNavigationView":
			navigationView(call, result);
			return;
		case "GetViewList":
			viewList(call, result);
			return;
		case "GetView":
			view(call, result);
			return;
		case "GetPropertyList":
			propertyList(call, result);
			return;
		case "ReadPropertyMultiple":
			readProperties(call, result);
			return;
		case "WritePropertyMultiple":
			writeProperties(call, user, result);
			return;
		case "AcknowledgeEvents":
		case "DiscardEvents":
		case "AddAnnotation":
			changeEvents(method, call, user, result);
			return;
		case "UpdateEventList":
			eventList(result, false);
			return;
		case "GetEvents":
			namedEvents(call, result);
			return;
		case "GetAcknowledgedEventsList":
			eventList(result, true);
			return;
		case "GetAnnotations":
			annotations(call, result);
			return;
		case "IsAnnotationsSupported":
			result.setTextContent("true");
			return;
		case "ReadFile":
		case "ReadFileXml":
			readFile(method, call, result);
			return;
		case "WriteFile":
		case "WriteFileXml":
			writeFile(method, call, result);
			return;
		case "DeleteFile":
			if (find(call, "dirList") != null) {
				deleteFiles(call, result);
				return;
			}
			files.remove(param(call, "reference") + "|" + fileType(call));
			directoryList(result, null);
			return;
		case "SendCommand":
			sendCommand(call, user, result);
			return;
		case "ExportArchiveData":
			result.setTextContent(String.valueOf(exportArchiveData(call)));
			return;
		case "ImportArchiveData":
			result.setTextContent(String.valueOf(importArchiveData(param(call, "reference"), archiveExports(param(call, "reference")).get(String.valueOf(param(call, "importName"))))));
			return;
		case "UploadArchiveData":
			result.setTextContent(String.valueOf(uploadArchiveData(call)));
			return;
		case "DownloadArchiveData":
			result.setTextContent(Base64.getEncoder().encodeToString(snapshot(item(param(call, "reference"))).getBytes(StandardCharsets.UTF_8)));
			return;
		case "ApplyArchiveChanges":
			auditLog.add(user + " applied the archive to " + item(param(call, "reference")).reference);
			result.setTextContent("0");
			return;
		case "MapExport":
			mapExport(call, result);
			return;
		case "GetProductClassidVersion":
			Element versions = d.createElement("productclassidversion");
			for (Integer classId : dictionaries.get(508).keySet()) {
				Element cv = d.createElement("classidProductVersion");
				cv.setAttribute("classId", String.valueOf(classId));
				cv.setAttribute("classVersion", CLASS_VERSION);
				cv.setAttribute("productVersion", VERSION);
				versions.appendChild(cv);
			}
			Element upgrade = d.createElement("classidProductVersion");
			upgrade.setAttribute("classId", "185");
			upgrade.setAttribute("classVersion", UPGRADE_RELEASE);
			upgrade.setAttribute("productVersion", UPGRADE_RELEASE);
			versions.appendChild(upgrade);
			result.appendChild(versions);
			return;
		case "GetUpdateVersions":
			Element updates = d.createElement("updates");
			for (String[] rp : new String[][] { { VERSION, VERSION + ".2" }, { "0.9", "0.9.5" } }) {
				Element rv = d.createElement("releasePatchVersion");
				rv.setAttribute("release", rp[0]);
				rv.setAttribute("patch", rp[1]);
				updates.appendChild(rv);
			}
			result.appendChild(updates);
			return;
		case "GetNetworkInterfaces":
			// this machine's interfaces that have an address, each by its name and first address (IPv4 first)
			Element interfaces = d.createElement("networkInterfaces");
			try {
				for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
					List<InetAddress> addresses = java.util.Collections.list(ni.getInetAddresses());
					addresses.sort(java.util.Comparator.comparing(a -> !(a instanceof java.net.Inet4Address)));
					if (!addresses.isEmpty()) {
						Element entry = d.createElement("networkInterface");
						entry.setAttribute("name", ni.getName());
						entry.setAttribute("address", addresses.get(0).getHostAddress());
						entry.setAttribute("selected", String.valueOf(ni.getName().equals(selectedInterface)));
						interfaces.appendChild(entry);
					}
				}
			} catch (java.net.SocketException e) {
				throw new Fault("Server", null, String.valueOf(e.getMessage()));
			}
			result.appendChild(interfaces);
			return;
		case "SetSelectedNetworkInterface":
			// the id is the interface's name; the stand-in keeps it when this machine has that interface
			String chosen = param(call, "id");
			try {
				if (chosen == null || java.net.NetworkInterface.getByName(chosen) == null) {
					throw new Fault("Client", null, "No network interface " + chosen);
				}
			} catch (java.net.SocketException e) {
				throw new Fault("Server", null, String.valueOf(e.getMessage()));
			}
			selectedInterface = chosen;
			result.setTextContent("0");
			return;
		case "ReadExcel":
			readExcel(call, result);
			return;
		case "GetEngineeringNavView":
			result.appendChild(EngineeringViews.view(result.getOwnerDocument(), item(param(call, "reference")), Long.parseLong(param(call, "engParam1"))));
			return;
		case "GetDefinitionEquipmentServingRelationships":
			definitionEquipment(call, result);
			return;
		case "GetReportView":
			report(call, result);
			return;
		case "IsSimulationStarted":
			result.setTextContent(simulationStarted ? "1" : "0");
			return;
		case "StartSimulation":
			synchronized (this) {
				// a simulation runs the device loaded for it, one at a time
				String ref = param(call, "reference");
				int status = simulationStarted ? SIMULATION_RUNNING : ref == null || !ref.equals(simulatedDevice) ? SIMULATION_NOT_LOADED : 0;
				simulationStarted |= status == 0;
				result.setTextContent(String.valueOf(status));
			}
			return;
		case "StopSimulation":
			synchronized (this) {
				simulationStarted = false;
				simulatedDevice = null;
			}
			result.setTextContent("0");
			return;
		case "LoadSimulationDevice":
			Item device = item(param(call, "reference"));
			synchronized (this) {
				if (simulationStarted) {
					result.setTextContent(String.valueOf(SIMULATION_RUNNING));
					return;
				}
				simulatedDevice = device.reference;
			}
			result.setTextContent("0");
			return;
		case "GetDeviceLicenseStatus":
			result.setTextContent(String.valueOf(LICENSE_STATUS_NO_ACTIVE_LICENSE));
			return;
		case "GetAvailableInstanceIds":
			instances(call, result);
			return;
		case "AuthenticateDeviceArchive":
			authenticateArchive(call, result);
			return;
		case "GetPreferences":
			synchronized (this) {
				if (preferences == null) {
					// none set yet: the default set, empty, which the client reads as its own defaults (keeping its
					// directory and RADIUS settings)
					Element list = d.createElement("preferencesList");
					list.appendChild(d.createElement("defaultSystemPreferencesMap")).appendChild(d.createElement("systemPreferences"));
					result.appendChild(list);
				} else {
					result.appendChild(d.importNode(preferences, true));
				}
			}
			return;
		case "GetUserPreferences":
			result.appendChild(d.createElement("userPreferenceList"));
			return;
		case "SetPreferences":
			synchronized (this) {
				Element sent = find(call, "preferencesList");
				if (sent != null) {
					preferences = (Element) sent.cloneNode(true);
				}
			}
			Element status = d.createElement("status");
			status.setAttribute("statusCode", "0");
			result.appendChild(status);
			return;
		case "ReadSamples":
			graphics.readSamples(call, result);
			return;
		case "AddAuditMessage":
			auditLog.add(user + ": " + param(call, "action"));
			result.setTextContent("0");
			return;
		case "AddAuditAnnotation":
			List<Integer> annotatedEntries = new ArrayList<Integer>();
			for (Element entry : children(find(call, "audit_msg_list"), "auditList")) {
				Integer n = Integer.valueOf(entry.getAttribute("uniqueIdentifier"));
				if (n.intValue() < 1 || n.intValue() > auditLog.size()) {
					throw new Fault("Client", 10, "Unknown audit entry " + n);
				}
				auditAnnotations.computeIfAbsent(n, k -> new ArrayList<String[]>()).add(new String[] { user, param(call, "text") });
				annotatedEntries.add(n);
			}
			auditLog.add(user + " annotated: " + param(call, "text"));
			result.appendChild(auditList(d, annotatedEntries));
			return;
		case "UpdateAuditList":
			List<Integer> everyEntry = new ArrayList<Integer>();
			for (int n = 1; n <= auditLog.size(); n++) {
				everyEntry.add(Integer.valueOf(n));
			}
			result.appendChild(auditList(d, everyEntry));
			return;
		case "AddItemAnnotation":
			Item annotated = item(param(call, "reference"));
			Element ann = find(call, "annotation");
			annotated.annotations.add(new String[] { user, ann == null ? "" : attrOrChild(ann, "text"), now() });
			result.setTextContent("0");
			return;
		case "GetItemAnnotations":
			Element al = d.createElement("annotationList");
			for (String[] a : item(param(call, "reference")).annotations) {
				Element x = d.createElement("annotations");
				x.setAttribute("user", a[0]);
				x.setAttribute("text", a[1]);
				Element when = d.createElement("annotationTimestamp");
				when.setAttribute("dateTime", a[2]);
				x.appendChild(when);
				al.appendChild(x);
			}
			result.appendChild(al);
			return;
		case "SaveFile":
			String saved = "dir:" + param(call, "path") + "/" + param(call, "fileName");
			if (files.containsKey(saved) && !Boolean.parseBoolean(param(call, "overwrite"))) {
				throw new Fault("Client", 17, "File exists: " + param(call, "fileName"));
			}
			files.put(saved, param(call, "content") == null ? "" : param(call, "content"));
			directoryList(result, param(call, "path"));
			return;
		case "PostFile":
			String key = "transfer:" + param(call, "path");
			String piece = param(call, "content");
			byte[] bytes = Base64.getMimeDecoder().decode(piece == null ? "" : piece);
			String old = "0".equals(param(call, "piece")) ? "" : files.getOrDefault(key + ".part", "");
			files.put(key + ".part", old + new String(bytes, StandardCharsets.ISO_8859_1));
			result.setTextContent("0");
			return;
		case "FinalizeFile":
			String part = files.remove("transfer:" + param(call, "path") + ".part");
			if (part == null) {
				throw new Fault("Client", 15, "Nothing posted for " + param(call, "path"));
			}
			files.put("transfer:" + param(call, "path"), part);
			result.setTextContent("0");
			return;
		case "GetFileInfoAndPieces":
		case "GetFile":
			String content = files.get("transfer:" + param(call, "path"));
			if (content == null) {
				throw new Fault("Client", 15, "No file " + param(call, "path"));
			}
			byte[] all = content.getBytes(StandardCharsets.ISO_8859_1);
			if ("GetFile".equals(method)) {
				int n = Integer.parseInt(param(call, "piece"));
				int from = Math.min(all.length, n * PIECE_BYTES);
				result.setTextContent(Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(all, from, Math.min(all.length, from + PIECE_BYTES))));
			} else {
				result.setAttribute("size", String.valueOf(all.length));
				result.setAttribute("pieces", String.valueOf((all.length + PIECE_BYTES - 1) / PIECE_BYTES));
			}
			return;
		case "DoneWithTempFile":
			files.remove("transfer:" + param(call, "path") + ".part");
			if (Boolean.parseBoolean(param(call, "deleteFile"))) {
				files.remove("transfer:" + param(call, "path"));
			}
			result.setTextContent("0");
			return;
		case "GetAllUsers":
			accounts.list(result, Accounts.LOCAL);
			return;
		case "GetAllGroups":
			synchronized (roles) {
				Element l = d.createElement("groups");
				for (Role r : roles.values()) {
					l.appendChild(role(d, r, true));
				}
				result.appendChild(l);
			}
			return;
		case "GetAdminNavViews":
			Element navViews = d.createElement("ObjectViews");
			for (String[] nv : NAV_VIEWS) {
				navViews.appendChild(objectView(d, nv));
			}
			result.appendChild(navViews);
			return;
		case "GetGroupDetail":
			synchronized (roles) {
				result.appendChild(role(d, role(param(call, "groupId")), true));
			}
			return;
		case "SaveGroupDetail":
		case "SaveADGroupDetail":
			result.setTextContent(saveRole(call, method.contains("AD")));
			return;
		case "DeleteGroup":
			synchronized (roles) {
				Role r = role(param(call, "groupId"));
				if (!r.userDefined) {
					throw new Fault("Client", null, "A built-in role cannot be deleted");
				}
				roles.remove(r.id);
			}
			return;
		case "SaveUserDetail":
			accounts.save(call, user, result, Accounts.LOCAL);
			return;
		case "DeleteUser":
			deleteUser(call, user, result);
			return;
		case "UpdateAccountDisabled":
			updateDisabled(call, result);
			return;
		case "ChangeAdminPassword":
			changePassword(call, result);
			return;
		case "CreateObject":
			createObjects(call, result);
			return;
		case "DeleteObject":
			deleteObject(call, result);
			return;
		default:
			throw new Fault("Client", null, "Unknown method " + method);
		}
	}

	/**
	 * Logs a user in: a local user by the password digest, a RADIUS user through the RADIUS
	 * server, a directory user (LoginADUser, single sign-on) through the directory. The
	 * credentials come encrypted under a session key the client sends with the server's key.
	 */
	private void login(String method, Element call, Element result) throws Fault {
		byte[] key = null;
		Element cred = find(call, "Credentials");
		Element keyInfo = find(call, "KeyInfo");
		Element encrypted = keyInfo == null ? null : (Element) keyInfo.getParentNode();
		if (encrypted != null) {
			Object[] opened = accounts.openEncryptedData(encrypted);
			key = (byte[]) opened[0];
			try {
				cred = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(((String) opened[1]).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			} catch (Exception e) {
				throw new Fault("Client", null, "Invalid credentials");
			}
		}
		if (cred == null) {
			throw new Fault("Client", null, "Invalid credentials");
		}
		String name = attrOrChild(cred, "userName");
		String password = attrOrChild(cred, "password");
		if (method.startsWith("Validate") && (name == null || name.trim().isEmpty())) {
			// single sign-on: the user signed on to the computer, not a typed name
			name = Directory.signedOnUser();
		}
		if (name == null || name.trim().isEmpty()) {
			throw new Fault("Client", null, "User account does not exist");
		}
		name = accounts.name(name.trim());
		if (method.contains("AD")) {
			if (!directory.enabled) {
				throw new Fault("Client", null, "Error in authorizing Active Directory user: Active Directory authentication is off");
			}
			if (method.startsWith("Validate")) {
				// the sign-on to this computer stands for the password
				if (!directory.singleSignOn || directory.disabled(name)) {
					throw new Fault("Client", null, "SSO login failed for " + name);
				}
			} else {
				directory.authenticate(attrOrChild(cred, "domain"), name, password);
			}
			String user = accounts.directoryUser(name);
			if (user == null) {
				throw new Fault("Client", null, "Error in authorizing Active Directory user: " + name + " is no user of the site");
			}
			name = user;
		} else if (accounts.exists(name) && Accounts.RADIUS.equals(accounts.detail(name, Accounts.LOCAL).getAttribute("domainType"))) {
			accounts.radiusAuthenticate(name, password);
		} else {
			String known = users.get(name);
			if (known == null) {
				throw new Fault("Client", null, "User account does not exist");
			}
			if (!known.equals(password)) {
				throw new Fault("Client", null, "Invalid user password entered");
			}
			if (Boolean.parseBoolean(accounts.property(name, "accountLockedOut"))) {
				throw new Fault("Client", null, "User account is locked out");
			}
			if (Boolean.parseBoolean(accounts.property(name, "mustChangePassword"))) {
				throw new Fault("Client", null, "User must change password");
			}
		}
		if (Boolean.TRUE.equals(disabledUsers.get(name))) {
			throw new Fault("Client", null, "User account disabled");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, name);
		lastLogins.put(name, Long.valueOf(System.currentTimeMillis()));
		if (key != null) {
			sessionKeys.put(token, key);
		}
		text(result, "UserId", userId(name));
		text(result, "UserName", name);
		text(result, "securityToken", token);
	}

	/**
	 * Records the signature (reason) and annotation a validated change carries in its headers, as
	 * the audit trail keeps them.
	 */
	private void validation(String method, Element call, Element header, String user) {
		Element sig = find(header, "Signature");
		if (sig != null) {
			auditLog.add(user + " signed " + method + ": " + attrOrChild(sig, "reason"));
		}
		Element ann = find(header, "annotation");
		if (ann != null) {
			auditLog.add(user + " annotated " + method + ": " + attrOrChild(ann, "text"));
			// the annotation stays with the item the change is made to
			Item changed = items.get(String.valueOf(param(call, "reference")));
			if (changed != null) {
				changed.annotations.add(new String[] { user, attrOrChild(ann, "text"), now() });
			}
		}
	}

	private static String now() {
		return java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString();
	}

	/** Refuses a change only an administrator may make. */
	private void administrator(String user) throws Fault {
		if (!isAdministrator(user)) {
			throw new Fault("Client", null, "Access denied: only an administrator may change this");
		}
	}

	/** @return the session key of the caller's login (null after a login without one) */
	private byte[] sessionKey(Element header) {
		Element token = header == null ? null : find(header, "securityToken");
		return token == null ? null : sessionKeys.get(token.getTextContent().trim());
	}

	/** The account properties of a directory user as the directory has them now. */
	private void syncADUser(Element call, Element result) throws Fault {
		String id = param(call, "userId");
		if (id != null && id.startsWith("-")) {
			return; // a user not saved yet ("-1"): the site holds nothing to sync
		}
		String name = userName(id);
		boolean disabled = directory.disabled(name);
		Element p = result.getOwnerDocument().createElement("userProperties");
		p.setAttribute("name", name);
		p.setAttribute("adAcctDeleted", String.valueOf(!directory.exists(name)));
		p.setAttribute("adAcctDisabled", String.valueOf(disabled));
		p.setAttribute("accountDisabled", String.valueOf(Boolean.TRUE.equals(disabledUsers.get(name))));
		result.appendChild(p);
	}

	private void adConfig(Element result) {
		Element c = result.getOwnerDocument().createElement("ADConfig");
		c.setAttribute("enabled", String.valueOf(directory.enabled));
		c.setAttribute("domain", Directory.DOMAIN);
		c.setAttribute("server", "localhost");
		result.appendChild(c);
		Accounts.timeStamp(result, "timeStamp");
	}

	/** Turns directory authentication on or off (the domain is the directory's own). */
	private void saveADConfig(Element call, Element result) throws Fault {
		Element c = find(call, "ADConfig");
		if (c == null) {
			throw new Fault("Client", null, "No Active Directory configuration given");
		}
		String domain = attrOrChild(c, "domain");
		if (domain != null && !domain.isEmpty() && !Directory.DOMAIN.equalsIgnoreCase(domain)) {
			throw new Fault("Client", null, "Invalid domain value: " + domain);
		}
		directory.enabled = Boolean.parseBoolean(attrOrChild(c, "enabled"));
		String sso = attrOrChild(c, "singleSignOn");
		if (sso != null) {
			directory.singleSignOn = Boolean.parseBoolean(sso);
		}
		result.setTextContent("true");
	}

	/** The service account, encrypted with the session key unless the connection is secure. */
	private void serviceAccounts(boolean plain, Element header, Element result) throws Fault {
		String xml = "<ADServiceAccounts><serviceAccount domain=\"" + Directory.DOMAIN + "\" userName=\"" + directory.serviceUser
				+ "\" password=\"\"/></ADServiceAccounts>";
		if (plain) {
			try {
				result.appendChild(result.getOwnerDocument().importNode(DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), true));
			} catch (Exception e) {
				throw new Fault("Server", null, e.getMessage());
			}
			return;
		}
		byte[] key = sessionKey(header);
		if (key == null) {
			throw new Fault("Client", null, "Access denied: no session key");
		}
		String[] sealed = Accounts.encryptRc2(key, xml);
		text(result, "InitVector", sealed[0]);
		text(result, "CipherValue", sealed[1]);
	}

	/** Stores the service account the site binds to the directory with; the directory must take it. */
	private void saveServiceAccounts(boolean plain, Element call, Element header, Element result) throws Fault {
		Element details = find(call, "serviceAccountDetails");
		Element accounts;
		if (plain) {
			accounts = details;
		} else {
			byte[] key = sessionKey(header);
			String iv = param(find(details, "CipherData"), "InitVector");
			String value = param(find(details, "CipherData"), "CipherValue");
			String xml = key == null || "NONE".equals(iv) ? value : Accounts.decryptRc2(key, iv, value);
			try {
				accounts = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			} catch (Exception e) {
				throw new Fault("Client", null, "Unreadable service accounts");
			}
		}
		Element a = find(accounts, "serviceAccount");
		if (a == null) {
			throw new Fault("Client", null, "No service account given");
		}
		String name = attrOrChild(a, "userName");
		String password = attrOrChild(a, "password");
		String old = directory.serviceUser;
		String oldPassword = directory.servicePassword;
		directory.serviceUser = name;
		directory.servicePassword = password;
		try {
			directory.exists(name);
		} catch (Fault f) {
			directory.serviceUser = old;
			directory.servicePassword = oldPassword;
			throw f;
		}
		result.setTextContent("true");
	}

	private String session(Element header) throws Fault {
		Element token = header == null ? null : find(header, "securityToken");
		String user = token == null ? null : sessions.get(token.getTextContent().trim());
		if (user == null) {
			throw new Fault("Client", null, "Access denied: not logged in");
		}
		return user;
	}

	private void userDetail(String user, Element call, Element result) throws Fault {
		String id = param(call, "userId");
		String name = id == null || id.isEmpty() ? user : userName(id);
		if (!name.equalsIgnoreCase(user) && !isAdministrator(user)) {
			throw new Fault("Client", null, "Access denied: a user reads only the own account");
		}
		result.appendChild(accounts.user(result.getOwnerDocument(), name));
	}

	/**
	 * The security record (permissions "category:action") of a user or a role. A user reads the own
	 * record; an administrator reads any. A user's summarized record (or level 2) also holds the
	 * permissions of the user's roles.
	 */
	private void securityRecord(Element call, String user, Element result) throws Fault {
		String id = param(call, "id");
		String type = recordType(param(call, "type"));
		boolean own = "user".equals(type) && id != null && id.equals(userId(user));
		if (id == null || !(own || isAdministrator(user))) {
			throw new Fault("Client", null, "Access denied: no such security record");
		}
		java.util.Set<String> granted = new java.util.LinkedHashSet<String>(record(type, id));
		if ("user".equals(type) && (Boolean.parseBoolean(param(call, "summarized")) || "2".equals(param(call, "level")))) {
			String name = userName(id);
			synchronized (roles) {
				for (Role r : roles.values()) {
					if (r.members.contains(name)) {
						granted.addAll(record("group", r.id));
					}
				}
			}
		}
		Document d = result.getOwnerDocument();
		Element r = d.createElement("securityRecord");
		r.setAttribute("id", id);
		for (String p : granted) {
			Element e = d.createElement("permissions");
			e.setTextContent(p);
			r.appendChild(e);
		}
		result.appendChild(r);
	}

	private static String recordType(String type) {
		if (type == null || type.isEmpty() || "ADuser".equalsIgnoreCase(type)) {
			return "user";
		}
		return type.toLowerCase();
	}

	/** @return the permissions kept for a user or role (a new record starts with the site's defaults) */
	private List<String> record(String type, String id) throws Fault {
		if ("group".equals(type)) {
			role(id);
		} else {
			userName(id);
		}
		synchronized (records) {
			List<String> l = records.get(type + ":" + id);
			if (l == null) {
				l = new ArrayList<String>(permissions);
				records.put(type + ":" + id, l);
			}
			return l;
		}
	}

	boolean isAdministrator(String user) {
		if (SIMULATION_USER.equals(user)) {
			// the simulation's user may do everything (the client's simulation authorization)
			return true;
		}
		synchronized (roles) {
			Role admin = roles.get("1");
			return "admin".equalsIgnoreCase(user) || (admin != null && admin.members.contains(user));
		}
	}

	/** Stores the permissions of a user's or role's record; only an administrator may. */
	private void saveSecurityRecord(Element call, String user, Element result) throws Fault {
		if (!isAdministrator(user)) {
			throw new Fault("Client", null, "Access denied: only an administrator changes security records");
		}
		String type = recordType(param(call, "type"));
		String id = param(call, "id");
		List<String> l = record(type, id);
		Element details = find(call, "details");
		List<String> given = new ArrayList<String>();
		if (details != null) {
			NodeList ps = details.getElementsByTagName("permissions");
			for (int k = 0; k < ps.getLength(); k++) {
				String t = ps.item(k).getTextContent().trim();
				if (!t.isEmpty()) {
					given.add(t);
				}
			}
		}
		synchronized (records) {
			l.clear();
			l.addAll(given);
		}
		result.setTextContent("");
	}

	/** @return the id a user's account has for its life (Accounts.detail), or that its name gives when there is no such account */
	String userId(String user) {
		return accounts.exists(user) ? accounts.detail(user, Accounts.LOCAL).getAttribute("id") : Accounts.idOf(user);
	}

	private void classInfo(Element call, Element result) {
		String wanted = param(call, "classId");
		Document d = result.getOwnerDocument();
		Element list = d.createElement("objectClasses");
		for (Map.Entry<Integer, String> c : dictionaries.get(508).entrySet()) {
			if (wanted != null && !"-1".equals(wanted) && !wanted.equals(String.valueOf(c.getKey()))) {
				continue;
			}
			Element e = d.createElement("objectClass");
			e.setAttribute("id", String.valueOf(c.getKey()));
			e.setAttribute("name", c.getValue());
			e.setAttribute("classVersion", "1.0");
			e.setAttribute("userCreatable", String.valueOf(WIZARD_VIEWS.containsKey(c.getKey()) || category(c.getKey()) != 0));
			e.setAttribute("category", String.valueOf(category(c.getKey())));
			list.appendChild(e);
		}
		result.appendChild(list);
	}

	/** The class category the object wizard sorts by: points 4, integrations 2, supervisory devices 1, others 0. */
	private static int category(int classId) {
		if (classId == 165 || classId == 168) {
			return 4;
		}
		if (classId == 195 || classId == MmsService.TRUNK_INTEGRATION_CLASS) {
			return 2;
		}
		return classId == 185 ? 1 : 0;
	}

	/** Binary objects' commands set the present value; an analog object's Release restores its start value. */
	static final int CMD_INACTIVE = 1;
	static final int CMD_ACTIVE = 2;
	static final int CMD_RELEASE = 4;

	private static Map<Integer, String> commandsOf(Item i) {
		Map<Integer, String> m = new LinkedHashMap<Integer, String>();
		if (i.classId == 168) {
			m.put(CMD_INACTIVE, "Inactive");
			m.put(CMD_ACTIVE, "Active");
		} else if ("object".equals(i.type)) {
			m.put(CMD_RELEASE, "Release");
		}
		return m;
	}

	/** Reads the priority array of a property (the command's first parameter names it). */
	static final int CMD_PRIORITY_ARRAY = 6;

	/**
	 * Answers a priority array read: one parameter per filled slot, a list of the priority
	 * (unsignedLong) and the value; an unknown property gives an error.
	 */
	private void priorityArray(Document d, Item target, Element cmd, Element answer) {
		Element parameters = child(answer, "parameters");
		String prop = null;
		if (parameters != null) {
			NodeList enums = parameters.getElementsByTagName("enum");
			if (enums.getLength() > 0) {
				prop = enums.item(0).getTextContent().trim();
			}
			answer.removeChild(parameters);
		}
		Value v = null;
		try {
			v = prop == null ? null : target.properties.get(Integer.valueOf(prop));
		} catch (NumberFormatException e) {
			v = null;
		}
		if (v == null) {
			Element err = d.createElement("error");
			err.setAttribute("code", "11");
			err.setTextContent("Unknown property " + prop);
			answer.appendChild(err);
			return;
		}
		Element out = d.createElement("parameters");
		synchronized (v) {
			for (int p = 1; p <= 16; p++) {
				if (v.slots[p] == null) {
					continue;
				}
				Element parameter = d.createElement("parameter");
				Element data = d.createElement("data");
				Element list = d.createElement("list");
				Element first = d.createElement("listElement");
				Element priority = d.createElement("unsignedLong");
				priority.setTextContent(String.valueOf(p));
				first.appendChild(priority);
				list.appendChild(first);
				Element second = d.createElement("listElement");
				Value slot = new Value(v.kind, v.slots[p]);
				slot.set = v.set;
				Element typed = firstElement(data(d, slot));
				if (typed != null) {
					second.appendChild(typed);
				}
				list.appendChild(second);
				data.appendChild(list);
				parameter.appendChild(data);
				out.appendChild(parameter);
			}
		}
		answer.appendChild(out);
	}

	/** Carries out a command on an object; false when the object has no such command. */
	private boolean command(Item i, int id) {
		if (!commandsOf(i).containsKey(id)) {
			return false;
		}
		Value pv = i.properties.get(PRESENT_VALUE);
		if (pv == null) {
			return true;
		}
		if (id == CMD_INACTIVE || id == CMD_ACTIVE) {
			pv.write(id == CMD_ACTIVE ? "1" : "0", 8);
		} else if (id == CMD_RELEASE) {
			pv.release();
		}
		return true;
	}

	private void commandView(Element call, Element result) throws Fault {
		Item i = item(param(call, "reference"));
		Document d = result.getOwnerDocument();
		Element cv = d.createElement("commandViewData");
		Element cl = d.createElement("commandList");
		Element defs = d.createElement("commandDefns");
		for (Map.Entry<Integer, String> command : commandsOf(i).entrySet()) {
			Element c = d.createElement("commands");
			c.setAttribute("id", String.valueOf(command.getKey()));
			Element name = d.createElement("enum");
			name.setTextContent(command.getValue());
			c.appendChild(name);
			defs.appendChild(c);
		}
		cl.appendChild(defs);
		cv.appendChild(cl);
		result.appendChild(cv);
	}

	private Item item(String reference) throws Fault {
		if (reference == null || reference.isEmpty() || reference.equals(root.reference + ":" + root.reference)) {
			return root;
		}
		Item i = items.get(reference);
		if (i == null) {
			throw new Fault("Client", 10, "Unknown object " + reference);
		}
		return i;
	}

	private void navigationView(Element call, Element result) throws Fault {
		boolean withExtensions = Boolean.parseBoolean(param(call, "includeExtensions"));
		String ref = param(call, "reference");
		// the Spaces view starts at the site's spaces (buildings, floors, rooms)
		Item start = "Spaces".equalsIgnoreCase(param(call, "viewType")) && (ref == null || ref.isEmpty()) ? items.get(SPACES) : item(ref);
		String depth = param(call, "recursiveDepth");
		int levels = depth == null ? 1 : Integer.parseInt(depth);
		Element nav = result.getOwnerDocument().createElement("navigationView");
		nav.appendChild(node(result.getOwnerDocument(), start, levels < 0 ? Integer.MAX_VALUE : levels, withExtensions));
		result.appendChild(nav);
	}

	/** @param withExtensions whether extensions (trend, alarm ...) are listed among the children */
	private Element node(Document d, Item i, int levels, boolean withExtensions) {
		Element n = d.createElement("node");
		n.setAttribute("reference", i.reference);
		Value shownName = i.properties.get(NAME);
		String label = shownName == null ? i.itemName : shownName.text;
		n.setAttribute("itemName", label);
		n.setAttribute("label", label);
		n.setAttribute("classId", String.valueOf(i.classId));
		n.setAttribute("classVersion", "1.0");
		n.setAttribute("type", i.type);
		n.setAttribute("status", "0");
		if (levels > 0) {
			for (Item c : i.children) {
				if (withExtensions || !"extension".equals(c.type)) {
					n.appendChild(node(d, c, levels - 1, withExtensions));
				}
			}
		}
		return n;
	}

	private void viewList(Element call, Element result) throws Fault {
		Item i = item(param(call, "reference"));
		Document d = result.getOwnerDocument();
		Element vl = d.createElement("viewList");
		Element defns = d.createElement("viewDefns");
		defns.setAttribute("itemCategory", String.valueOf(ITEM_CATEGORY));
		for (Integer id : i.views) {
			Element v = d.createElement("viewDefn");
			v.setAttribute("id", String.valueOf(id));
			v.setAttribute("reference", i.reference);
			v.setAttribute("active", "true");
			v.setAttribute("name", dictionaries.get(512).getOrDefault(id, String.valueOf(id)));
			defns.appendChild(v);
		}
		// a graphic shows its graphic view; an object with an associated graphic (32581) that one too
		for (int extra : new int[] { 41, 86 }) {
			if (extra == 41 ? i.classId == 717 : i.properties.containsKey(32581)) {
				Element g = d.createElement("viewDefn");
				g.setAttribute("id", String.valueOf(extra));
				g.setAttribute("reference", i.reference);
				g.setAttribute("active", "true");
				g.setAttribute("name", dictionaries.get(512).get(extra));
				defns.appendChild(g);
			}
		}
		vl.appendChild(defns);
		result.appendChild(vl);
	}

	/**
	 * The configuration view of an object, or of a new object of a class (the reference need not
	 * exist yet): the class's properties with their default values.
	 */
	private void configView(Element call, Element result) throws Fault {
		configViewOf(call, result);
		// in a configuration view the writable properties are the configurable ones
		for (Element p : descendants(result, "property")) {
			if (p.hasAttribute("w")) {
				p.setAttribute("c", p.getAttribute("w"));
			}
		}
	}

	private void configViewOf(Element call, Element result) throws Fault {
		String ref = param(call, "reference");
		if (ref != null && items.containsKey(ref)) {
			view(call, result);
			return;
		}
		String cls = param(call, "classId");
		int classId;
		try {
			classId = Integer.parseInt(cls == null ? "" : cls.trim());
		} catch (NumberFormatException e) {
			throw new Fault("Client", 10, "Unknown object " + ref);
		}
		if (!dictionaries.get(508).containsKey(classId)) {
			throw new Fault("Client", 16, "Unknown class " + classId);
		}
		Item draft = new Item(ref == null ? "" : ref, "", classId, "object");
		defaults(draft);
		Document d = result.getOwnerDocument();
		Element vd = d.createElement("viewData");
		Element o = laidOut(d, draft, param(call, "viewId"));
		int[] wizard = WIZARD_VIEWS.get(classId);
		if (wizard != null) {
			// the class's own properties go on its page only
			java.util.Set<String> own = new java.util.HashSet<String>();
			for (int k = 1; k < wizard.length; k++) {
				own.add(String.valueOf(wizard[k]));
			}
			for (Element p : descendants(child(o, "view"), "property")) {
				if (own.contains(p.getAttribute("id"))) {
					p.getParentNode().removeChild(p);
				}
			}
			// the class's own page of the new object's configuration
			Element view = d.createElement("view");
			view.setAttribute("id", String.valueOf(wizard[0]));
			Element group = d.createElement("group");
			group.setAttribute("id", "1");
			Element sub = d.createElement("subGroup");
			sub.setAttribute("id", "1");
			List<Integer> ids = new ArrayList<Integer>();
			for (int k = 1; k < wizard.length; k++) {
				ids.add(wizard[k]);
			}
			for (Element p : children(object(d, draft, ids), "property")) {
				String label = dictionaries.get(509).get(Integer.valueOf(p.getAttribute("id")));
				if (label != null) {
					p.setAttribute("label", label);
				}
				sub.appendChild(p);
			}
			group.appendChild(sub);
			view.appendChild(group);
			o.appendChild(view);
		}
		vd.appendChild(o);
		result.appendChild(vd);
	}

	/** Gives an object the properties (default values) of its class. */
	private static void defaults(Item i) {
		i.properties.put(DESCRIPTION, new Value("string", ""));
		if (i.classId == 165) {
			i.properties.put(PRESENT_VALUE, new Value("real", "0.0"));
			i.properties.put(UNITS, new Value("enum", "64", UNITS_SET));
		} else if (i.classId == 168) {
			i.properties.put(PRESENT_VALUE, new Value("enum", "0", BINARY_SET));
		} else if (i.classId == 191) {
			i.properties.put(GROUP_MEMBERS, new Value("data", EMPTY_MEMBERS));
		} else if (i.classId == 190) {
			i.properties.put(EVENT_INPUT, new Value("data", DEFAULT_EVENT_INPUT));
			i.properties.put(EVENT_DELAY, new Value("data", DEFAULT_EVENT_DELAY));
			i.properties.put(EVENT_TYPE, new Value("data", DEFAULT_EVENT_TYPE));
			i.properties.put(EVENT_PARAMETERS, new Value("data", DEFAULT_EVENT_PARAMETERS));
		} else if (i.classId == 263) {
			i.properties.put(WEEKLY_SCHEDULE, new Value("data", DEFAULT_WEEKLY));
			i.properties.put(SCHEDULE_DEFAULT, new Value("data", DEFAULT_SCHEDULE_VALUE));
		}
	}

	/** The further view a new object of a class is configured with, and the properties it holds. */
	static final Map<Integer, int[]> WIZARD_VIEWS = new LinkedHashMap<Integer, int[]>();

	static {
		WIZARD_VIEWS.put(191, new int[] { 5, GROUP_MEMBERS });
		WIZARD_VIEWS.put(190, new int[] { 7, EVENT_INPUT, EVENT_DELAY, EVENT_TYPE, EVENT_PARAMETERS });
		WIZARD_VIEWS.put(263, new int[] { 34, WEEKLY_SCHEDULE, SCHEDULE_DEFAULT });
	}

	private void view(Element call, Element result) throws Fault {
		Item i = item(param(call, "reference"));
		Document d = result.getOwnerDocument();
		Element vd = d.createElement("viewData");
		vd.appendChild(laidOut(d, i, param(call, "viewId")));
		result.appendChild(vd);
	}

	/** The object with its properties, also laid out as the view the client shows. */
	private Element laidOut(Document d, Item i, String viewId) {
		Element o = object(d, i, i.properties.keySet());
		// the same properties arranged as the view the client shows: one group, one subgroup,
		// each property labelled with its name from the property dictionary
		Element view = d.createElement("view");
		view.setAttribute("id", viewId == null || viewId.isEmpty() ? "1" : viewId);
		Element group = d.createElement("group");
		group.setAttribute("id", "1");
		Element sub = d.createElement("subGroup");
		sub.setAttribute("id", "1");
		Map<Integer, String> names = dictionaries.get(509);
		NodeList props = o.getChildNodes();
		for (int k = 0; k < props.getLength(); k++) {
			Element p = (Element) props.item(k).cloneNode(true);
			String label = names.get(Integer.valueOf(p.getAttribute("id")));
			if (label != null) {
				p.setAttribute("label", label);
			}
			sub.appendChild(p);
		}
		group.appendChild(sub);
		view.appendChild(group);
		o.appendChild(view);
		return o;
	}

	private Element object(Document d, Item i, Iterable<Integer> ids) {
		Element o = d.createElement("object");
		o.setAttribute("ref", i.reference);
		o.setAttribute("classId", String.valueOf(i.classId));
		o.setAttribute("classVersion", CLASS_VERSION);
		for (Integer id : ids) {
			Element p = d.createElement("property");
			p.setAttribute("id", String.valueOf(id));
			Value v = id == OBJECT_TYPE ? new Value("enum", String.valueOf(i.classId), CLASS_SET) : i.properties.get(id);
			if (v == null) {
				Element err = d.createElement("error");
				err.setAttribute("code", "11");
				err.setTextContent("Unknown property");
				p.appendChild(err);
			} else {
				p.setAttribute("w", String.valueOf(v.writable));
				p.appendChild(data(d, v));
			}
			o.appendChild(p);
		}
		return o;
	}

	static Element data(Document d, Value v) {
		if ("data".equals(v.kind)) {
			// a whole value (lists, structs) kept as the XML of its data element
			return (Element) d.importNode(parse(v.text), true);
		}
		Element data = d.createElement("data");
		if ("real".equals(v.kind)) {
			Element f = d.createElement("floatVal");
			f.setTextContent(v.text);
			data.appendChild(f);
		} else if (v.kind.startsWith("unsigned")) {
			// a whole number (unsignedByte, unsignedLong), named by its kind
			Element u = d.createElement(v.kind);
			u.setTextContent(v.text);
			data.appendChild(u);
		} else if ("objref".equals(v.kind)) {
			Element o = d.createElement("objref");
			o.setAttribute("objRef", v.text);
			data.appendChild(o);
		} else if ("enum".equals(v.kind)) {
			Element e = d.createElement("enum");
			if (v.set != null) {
				e.setAttribute("set", String.valueOf(v.set));
			}
			e.setTextContent(v.text);
			data.appendChild(e);
		} else {
			Element s = d.createElement("string");
			s.setTextContent(v.text);
			data.appendChild(s);
		}
		return data;
	}

	private void propertyList(Element call, Element result) throws Fault {
		String classId = param(call, "classID");
		Document d = result.getOwnerDocument();
		Element pl = d.createElement("propertyList");
		pl.setAttribute("classId", classId == null ? "" : classId);
		Map<Integer, String> names = dictionaries.get(509);
		for (Item i : items.values()) {
			if (String.valueOf(i.classId).equals(classId)) {
				for (Integer id : i.properties.keySet()) {
					Element p = d.createElement("property");
					p.setAttribute("id", String.valueOf(id));
					p.setAttribute("name", names.getOrDefault(id, String.valueOf(id)));
					String kind = i.properties.get(id).kind;
					p.setAttribute("type", "real".equals(kind) ? "float" : kind);
					pl.appendChild(p);
				}
				break;
			}
		}
		result.appendChild(pl);
	}

	private void readProperties(Element call, Element result) throws Fault {
		Element request = find(call, "readProperties");
		if (request == null) {
			throw new Fault("Client", null, "No read request");
		}
		Document d = result.getOwnerDocument();
		Element r = d.createElement("readPropertyMultipleResult");
		Element list = d.createElement("items");
		for (Element obj : children(request, "objects")) {
			Element it = d.createElement("items");
			Item i = items.get(obj.getAttribute("name"));
			if (i == null) {
				Element err = d.createElement("error");
				err.setAttribute("code", "10");
				err.setTextContent("Unknown object " + obj.getAttribute("name"));
				it.appendChild(err);
			} else {
				List<Integer> ids = new ArrayList<Integer>();
				for (Element p : children(obj, "readProps")) {
					ids.add(Integer.valueOf(p.getAttribute("id")));
				}
				it.appendChild(object(d, i, ids));
			}
			list.appendChild(it);
		}
		r.appendChild(list);
		result.appendChild(r);
	}

	private void writeProperties(Element call, String user, Element result) throws Fault {
		String given = param(call, "priority");
		int priority = 16;
		try {
			if (given != null && !given.trim().isEmpty() && Integer.parseInt(given.trim()) >= 1 && Integer.parseInt(given.trim()) <= 16) {
				priority = Integer.parseInt(given.trim());
			}
		} catch (NumberFormatException e) {
			// the default priority
		}
		Element request = find(call, "objects");
		Element r = result;
		int status = 0;
		int index = 0;
		outer: for (Element obj : children(request, "object")) {
			Item i = items.get(obj.getAttribute("ref"));
			for (Element p : descendants(obj, "property")) {
				int id = Integer.parseInt(p.getAttribute("id"));
				Value v = i == null ? null : i.properties.get(id);
				String text = v != null && "data".equals(v.kind) && child(p, "data") != null ? dataWrite(v, child(p, "data")) : value(child(p, "data"));
				if (text != null && id == DEFINITION_POINTS && repeatsShortName(child(p, "data"))) {
					text = null;
				}
				if (i == null) {
					status = 10;
				} else if (v == null) {
					status = 11;
				} else if (!v.writable) {
					status = 12;
				} else if (text == null || "real".equals(v.kind) && !isNumber(text) || v.kind.startsWith("unsigned") && !text.matches("\\d+")) {
					status = 13;
				}
				if (status != 0) {
					r.setAttribute("failedObject", obj.getAttribute("ref"));
					r.setAttribute("failedProperty", String.valueOf(id));
					r.setAttribute("failedIndex", String.valueOf(index));
					break outer;
				}
				v.write(text, priority);
				auditLog.add(user + " wrote property " + id + " of " + i.reference + ("data".equals(v.kind) ? "" : ": " + text));
			}
			index++;
		}
		r.setAttribute("statusCode", String.valueOf(status));
	}

	private void changeEvents(String method, Element call, String user, Element result) throws Fault {
		Element list = find(call, "fms_event_list");
		for (Element item : children(list, "eventList")) {
			Event e = events.get(item.getAttribute("uniqueIdentifier"));
			if (e == null) {
				throw new Fault("Client", 10, "Unknown event " + item.getAttribute("uniqueIdentifier"));
			}
			if ("AcknowledgeEvents".equals(method)) {
				e.state = "acknowledged";
			} else if ("DiscardEvents".equals(method)) {
				e.state = "discarded";
			} else {
				e.annotations.add(new String[] { user, param(call, "text"), java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString() });
			}
		}
		// the list as it is now: the viewer drops what it no longer lists (a discarded event)
		eventList(result, false);
	}

	/**
	 * The event enrollments' work, after each call (values change only through calls): an enrollment
	 * whose input has stayed above its high limit (below its low limit) for its time delay reports a
	 * high (low) alarm, one whose input has stayed back within them, by the deadband past the limit
	 * it was beyond, for its time delay a return to normal; each is an event of the input's object.
	 * An enrollment whose settings are incomplete or no numbers reports nothing; one of another type
	 * than a limit type holds no alarm.
	 */
	private void checkEnrollments() {
		long now = System.currentTimeMillis();
		for (Item e : items.values()) {
			if (e.classId != 190) {
				continue;
			}
			try {
				if (!LIMIT_EVENT_TYPES.contains(plain(e.properties.get(EVENT_TYPE)))) {
					enrollments.remove(e.reference);
					continue;
				}
				Element input = input(e);
				Item watched = items.get(input.getTextContent().trim());
				Value v = watched.properties.get(Integer.valueOf(input.getAttribute("id")));
				List<Element> limits = descendants(parse(e.properties.get(EVENT_PARAMETERS).text), "listElement");
				double x = Double.parseDouble(v.text);
				double low = Double.parseDouble(limits.get(0).getTextContent().trim());
				double high = Double.parseDouble(limits.get(1).getTextContent().trim());
				double deadband = limits.size() > 2 ? Double.parseDouble(limits.get(2).getTextContent().trim()) : 0;
				long delay = 1000L * Long.parseLong(plain(e.properties.get(EVENT_DELAY)));
				long[] s = enrollments.computeIfAbsent(e.reference, k -> new long[] { STATUS_NORMAL, STATUS_NORMAL, now });
				int status = x > high || s[0] == STATUS_HIGH_ALARM && x > high - deadband ? STATUS_HIGH_ALARM
						: x < low || s[0] == STATUS_LOW_ALARM && x < low + deadband ? STATUS_LOW_ALARM : STATUS_NORMAL;
				if (status != s[1]) {
					s[1] = status;
					s[2] = now;
				}
				if (status != s[0] && now - s[2] >= delay) {
					s[0] = status;
					Event raised = new Event(String.valueOf(events.size() + 1), watched.reference,
							status == STATUS_HIGH_ALARM ? "High alarm" : status == STATUS_LOW_ALARM ? "Low alarm" : "Normal", 100, v.text);
					raised.status = status;
					events.put(raised.id, raised);
				}
			} catch (RuntimeException incomplete) {
				// no input, limits or delay to go by
			}
		}
	}

	/** @return the objects an event enrollment holds in high or low alarm now */
	private Set<String> inAlarm() {
		Set<String> alarmed = new HashSet<String>();
		for (Item e : items.values()) {
			long[] s = enrollments.get(e.reference);
			if (s != null && s[0] != STATUS_NORMAL) {
				alarmed.add(input(e).getTextContent().trim());
			}
		}
		return alarmed;
	}

	/** @return an event enrollment's input: the object's reference, the property's id as its id attribute */
	private static Element input(Item enrollment) {
		return child(parse(enrollment.properties.get(EVENT_INPUT).text), "attrref");
	}

	/** @return a value's text, a whole value's (data XML) that of its value part */
	private static String plain(Value v) {
		return "data".equals(v.kind) ? value(parse(v.text)) : v.text;
	}

	private void eventList(Element result, boolean acknowledgedOnly) {
		List<Event> l = new ArrayList<Event>();
		for (Event e : events.values()) {
			if (acknowledgedOnly ? "acknowledged".equals(e.state) : !"discarded".equals(e.state)) {
				l.add(e);
			}
		}
		Element wrapper = result.getOwnerDocument().createElement("eventListResult");
		wrapper.appendChild(events(result.getOwnerDocument(), l));
		result.appendChild(wrapper);
	}

	/** The events a request names, in its order (all of them when it names none). */
	private void namedEvents(Element call, Element result) {
		List<Element> named = children(find(call, "fms_event_list"), "eventList");
		if (named.isEmpty()) {
			eventList(result, false);
			return;
		}
		List<Event> l = new ArrayList<Event>();
		for (Element e : named) {
			Event known = events.get(e.getAttribute("uniqueIdentifier"));
			if (known != null) {
				l.add(known);
			}
		}
		Element wrapper = result.getOwnerDocument().createElement("eventListResult");
		wrapper.appendChild(events(result.getOwnerDocument(), l));
		result.appendChild(wrapper);
	}

	private Element events(Document d, List<Event> l) {
		Element list = d.createElement("fms_event_list");
		list.setAttribute("remain", "0");
		for (Event e : l) {
			Element x = d.createElement("eventList");
			x.setAttribute("uniqueIdentifier", e.id);
			x.setAttribute("state", e.state);
			int notes = e.annotations.size();
			x.setAttribute("annotationCount", notes == 0 ? "no_annotations" : notes == 1 ? "one_annotation" : "many_annotations");
			x.setAttribute("itemFullyQualifiedReference", e.itemReference);
			Item i = items.get(e.itemReference);
			x.setAttribute("itemName", i == null ? e.itemReference : i.itemName);
			x.setAttribute("message", e.message);
			x.setAttribute("priority", String.valueOf(e.priority));
			// a return to normal awaits no acknowledgement
			x.setAttribute("acknowledgeRequired", String.valueOf("active".equals(e.state) && e.status != STATUS_NORMAL));
			if (i != null && i.properties.get(DESCRIPTION) != null) {
				x.setAttribute("itemDescription", i.properties.get(DESCRIPTION).text);
			}
			Element status = d.createElement("currentStatus");
			Element statusValue = d.createElement("enum");
			statusValue.setAttribute("set", String.valueOf(OBJECT_STATUS));
			statusValue.setTextContent(String.valueOf(e.status));
			status.appendChild(statusValue);
			x.appendChild(status);
			Element when = d.createElement("detectionTimeStamp");
			when.setAttribute("dateTime", e.detected);
			x.appendChild(when);
			// the value that raised the event, as the text the viewer shows, and the object's units
			x.appendChild(d.renameNode(data(d, new Value("enum", e.value)), null, "value"));
			if (i != null && i.properties.get(UNITS) != null) {
				Element units = data(d, i.properties.get(UNITS));
				x.appendChild(d.renameNode(units, null, "units"));
			}
			// the object's category (every object of this site is in the same one), as a value
			Element category = d.createElement("itemCategory");
			Element value = d.createElement("enum");
			value.setTextContent(String.valueOf(ITEM_CATEGORY));
			category.appendChild(value);
			x.appendChild(category);
			list.appendChild(x);
		}
		return list;
	}

	/** @return the audit entries numbered (from 1), each with its user, text and annotation count */
	private Element auditList(Document d, List<Integer> numbers) {
		Element list = d.createElement("audit_msg_list");
		list.setAttribute("remain", "0");
		for (Integer n : numbers) {
			String line = auditLog.get(n.intValue() - 1);
			int end = line.indexOf(' ');
			int colon = line.indexOf(':');
			if (end < 0 || (colon >= 0 && colon < end)) {
				end = colon < 0 ? line.length() : colon;
			}
			List<String[]> a = auditAnnotations.get(n);
			int count = a == null ? 0 : a.size();
			Element x = d.createElement("auditList");
			x.setAttribute("uniqueIdentifier", String.valueOf(n));
			x.setAttribute("user", line.substring(0, end));
			x.setAttribute("description", line);
			x.setAttribute("state", "normal");
			x.setAttribute("annotationCount", count == 0 ? "no_annotations" : count == 1 ? "one_annotation" : "many_annotations");
			list.appendChild(x);
		}
		return list;
	}

	private void annotations(Element call, Element result) throws Fault {
		Document d = result.getOwnerDocument();
		Element c = d.createElement("annotationCollection");
		for (Element item : children(find(call, "fms_event_list"), "eventList")) {
			Event e = events.get(item.getAttribute("uniqueIdentifier"));
			if (e == null) {
				throw new Fault("Client", 10, "Unknown event " + item.getAttribute("uniqueIdentifier"));
			}
			for (String[] a : e.annotations) {
				Element x = d.createElement("annotation");
				x.setAttribute("uniqueIdentifier", e.id);
				x.setAttribute("user", a[0]);
				x.setAttribute("text", a[1]);
				c.appendChild(x);
			}
		}
		result.appendChild(c);
	}

	private static String fileType(Element call) {
		String t = param(call, "property");
		return t != null ? t : param(call, "fileType");
	}

	private void readFile(String method, Element call, Element result) throws Fault {
		String key = param(call, "reference") + "|" + fileType(call);
		String content = files.get(key);
		if (content == null) {
			throw new Fault("Client", 15, "java.io.FileNotFoundException: " + key);
		}
		if ("ReadFileXml".equals(method)) {
			try {
				Document f = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
				result.appendChild(result.getOwnerDocument().importNode(f.getDocumentElement(), true));
			} catch (Exception e) {
				throw new Fault("Server", 16, "The file is no XML: " + key);
			}
		} else {
			result.setTextContent(content);
		}
	}

	private void writeFile(String method, Element call, Element result) throws Fault {
		String target = param(call, "reference");
		// a user's navigation tree (<site>/$site.UserTrees.<name>) is a file the site keeps, made at its first write
		if (target == null || !target.contains("/$site.UserTrees.")) {
			item(target);
		}
		Element content = child(call, "fileContent") != null ? child(call, "fileContent") : child(call, "content");
		String text;
		if ("WriteFileXml".equals(method)) {
			Element x = firstElement(content);
			try {
				text = x == null ? "" : toText(x);
			} catch (Exception e) {
				throw new Fault("Client", 16, "Unreadable content");
			}
		} else {
			text = content == null ? "" : content.getTextContent();
		}
		files.put(param(call, "reference") + "|" + fileType(call), text);
		result.setTextContent("0");
	}

	/** Answers the files saved in a folder (all saved files when the folder is null), by path. */
	private void directoryList(Element result, String folder) {
		Document d = result.getOwnerDocument();
		Element l = d.createElement("directoryList");
		for (String f : new java.util.TreeSet<String>(files.keySet())) {
			if (f.startsWith("dir:") && (folder == null || f.startsWith("dir:" + folder + "/"))) {
				Element x = d.createElement("file");
				x.setTextContent(f.substring(4));
				l.appendChild(x);
			}
		}
		result.appendChild(l);
	}

	/** Deletes the saved files a directory list names (folder/name); a file that is not there is refused. */
	private void deleteFiles(Element call, Element result) throws Fault {
		List<String> gone = new ArrayList<String>();
		for (Element f : children(find(call, "directoryList") != null ? find(call, "directoryList") : find(call, "dirList"), "file")) {
			String path = f.getTextContent().trim();
			if (!files.containsKey("dir:" + path)) {
				throw new Fault("Client", 15, "java.io.FileNotFoundException: " + path);
			}
			gone.add(path);
		}
		for (String path : gone) {
			files.remove("dir:" + path);
		}
		directoryList(result, null);
	}

	private void sendCommand(Element call, String user, Element result) throws Fault {
		Element cmd = find(call, "command");
		// the parameter element wraps the business object of the same name
		Element inner = cmd == null ? null : child(cmd, "command");
		if (inner != null) {
			cmd = inner;
		}
		Document d = result.getOwnerDocument();
		Element answer = cmd == null ? d.createElement("command") : (Element) d.importNode(cmd, true);
		String ref = param(call, "reference");
		if (ref != null && !ref.isEmpty() && !items.containsKey(ref)) {
			Element err = d.createElement("error");
			err.setAttribute("code", "10");
			err.setTextContent("Unknown object " + ref);
			answer.appendChild(err);
		} else {
			Item target = ref == null || ref.isEmpty() ? root : items.get(ref);
			String id = cmd == null ? "" : cmd.getAttribute("id");
			if (String.valueOf(CMD_PRIORITY_ARRAY).equals(id.trim())) {
				priorityArray(d, target, cmd, answer);
				result.appendChild(answer);
				return;
			}
			boolean done;
			try {
				done = command(target, Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				done = false;
			}
			if (done) {
				auditLog.add(user + " sent command " + id + " to " + ref);
			} else {
				Element err = d.createElement("error");
				err.setAttribute("code", "17");
				err.setTextContent("Command " + id + " is not supported by " + ref);
				answer.appendChild(err);
			}
		}
		result.appendChild(answer);
	}

	private void report(Element call, Element result) throws Fault {
		Item device = item(param(call, "reference"));
		Element request = child(call, "reportRequest");
		if (firstElement(request) != null) {
			request = firstElement(request);
		}
		int start = request == null || request.getAttribute("startKey").isEmpty() ? 0 : Integer.parseInt(request.getAttribute("startKey"));
		int max = request == null || request.getAttribute("maxCount").isEmpty() ? 50 : Integer.parseInt(request.getAttribute("maxCount"));
		List<Item> all = new ArrayList<Item>();
		collect(device, all);
		String type = request == null ? "" : request.getAttribute("type");
		if (Reports.isStateReport(type)) {
			Reports.filter(all, type, inAlarm());
		}
		Document d = result.getOwnerDocument();
		Element r = d.createElement("reportResult");
		Element rep = d.createElement("report");
		if (Reports.DORMANT.equals(type)) {
			Reports.writeDormant(rep, Reports.dormant(users.keySet(), lastLogins, System.currentTimeMillis()));
			r.appendChild(rep);
			result.appendChild(r);
			return;
		}
		int end = Math.min(all.size(), start + max);
		rep.setAttribute("stopKey", String.valueOf(end >= all.size() ? -1 : end));
		for (Item i : all.subList(Math.min(start, all.size()), end)) {
			Element row = d.createElement("rows");
			text(row, "column", i.reference);
			text(row, "column", i.itemName);
			text(row, "column", i.properties.get(PRESENT_VALUE) == null ? "" : i.properties.get(PRESENT_VALUE).text);
			rep.appendChild(row);
		}
		r.appendChild(rep);
		result.appendChild(r);
	}

	private static void collect(Item i, List<Item> l) {
		for (Item c : i.children) {
			if ("object".equals(c.type)) {
				l.add(c);
			}
			collect(c, l);
		}
	}

	private void instances(Element call, Element result) {
		int count = Integer.parseInt(param(call, "count"));
		java.util.Set<String> used = new java.util.HashSet<String>();
		for (Item i : items.values()) {
			used.add(i.itemName);
		}
		for (int n = 1; count > 0; n++) {
			if (!used.contains("AV-" + n)) {
				text(result, "instance", String.valueOf(n));
				count--;
			}
		}
	}

	private void authenticateArchive(Element call, Element result) {
		// over a connection that is not secure the client encrypts both with the server's key
		String name = fromClient(param(call, "userName"));
		String known = name == null ? null : users.get(name.toLowerCase());
		String password = fromClient(param(call, "password"));
		boolean ok = known != null && password != null && known.equals(digest(password));
		for (Element dev : children(child(call, "devices"), "string")) {
			Element x = result.getOwnerDocument().createElement("device");
			x.setAttribute("reference", dev.getTextContent().trim());
			x.setAttribute("authenticated", String.valueOf(ok && items.containsKey(dev.getTextContent().trim())));
			result.appendChild(x);
		}
	}

	private Role role(String id) throws Fault {
		Role r = id == null ? null : roles.get(id);
		if (r == null) {
			throw new Fault("Client", null, "Role does not exist");
		}
		return r;
	}

	private Element role(Document d, Role r, boolean withMembers) {
		Element x = d.createElement("group");
		x.setAttribute("id", r.id);
		x.setAttribute("name", r.name);
		x.setAttribute("description", r.description);
		x.setAttribute("userDefined", String.valueOf(r.userDefined));
		if (withMembers) {
			Element l = d.createElement("users");
			for (String m : r.members) {
				Element u = d.createElement("user");
				u.setAttribute("id", userId(m));
				u.setAttribute("name", m);
				l.appendChild(u);
			}
			x.appendChild(l);
			Element vl = d.createElement("views");
			for (String[] nv : NAV_VIEWS) {
				if (r.views.contains(nv[0])) {
					vl.appendChild(objectView(d, nv));
				}
			}
			x.appendChild(vl);
		}
		return x;
	}

	private static Element objectView(Document d, String[] navView) {
		Element v = d.createElement("objectView");
		v.setAttribute("uniqueId", navView[0]);
		v.setAttribute("name", navView[1]);
		return v;
	}

	/**
	 * Saves a role from the request (id "-1" makes a new one); a name another role has is refused.
	 *
	 * @param directory whether the members sent are the role's directory users (the client saves them
	 *        after the others while Active Directory is on), which replace only its directory members
	 * @return the role's id
	 */
	private String saveRole(Element call, boolean directory) throws Fault {
		Element details = find(call, "details");
		Element g = details == null ? null : child(details, "group");
		if (g == null) {
			g = details;
		}
		if (g == null) {
			throw new Fault("Client", null, "No role given");
		}
		String id = g.getAttribute("id");
		String name = g.getAttribute("name").trim();
		if (name.isEmpty()) {
			throw new Fault("Client", null, "A role needs a name");
		}
		synchronized (roles) {
			for (Role other : roles.values()) {
				if (other.name.equalsIgnoreCase(name) && !other.id.equals(id)) {
					throw new Fault("Client", null, "Role name already exists: " + name);
				}
			}
			Role r;
			if (id.isEmpty() || "-1".equals(id)) {
				r = new Role(String.valueOf(nextRoleId++), name, g.getAttribute("description"), true);
				roles.put(r.id, r);
			} else {
				r = role(id);
				r.name = name;
				r.description = g.getAttribute("description");
			}
			Element users = child(g, "users");
			if (users != null) {
				List<String> directoryUsers = accounts.names(Accounts.AD);
				r.members.removeIf(m -> !directory || directoryUsers.contains(m));
				for (Element u : children(users, "user")) {
					String m = u.getAttribute("name");
					if (isUser(m)) {
						r.members.add(accounts.name(m));
					}
				}
			}
			Element views = child(g, "views");
			if (views != null) {
				r.views.clear();
				for (Element v : children(views, "objectView")) {
					r.views.add(v.getAttribute("uniqueId"));
				}
			}
			return r.id;
		}
	}

	/** @return the content of a file transferred to the site (PostFile pieces, then FinalizeFile), or null */
	public String getTransferredFile(String path) {
		return files.get("transfer:" + path);
	}

	/** @return whether the site has this user with this password */
	public boolean isUser(String name, String password) {
		String known = name == null ? null : users.get(name.toLowerCase());
		return known != null && password != null && known.equals(digest(password));
	}

	private boolean isUser(String name) {
		return name != null && accounts.exists(name.toLowerCase());
	}

	String userName(String id) throws Fault {
		for (String u : accounts.names(null)) {
			if (userId(u).equals(id)) {
				return u;
			}
		}
		throw new Fault("Client", null, "User account does not exist");
	}

	private void deleteUser(Element call, String user, Element result) throws Fault {
		String name = userName(param(call, "userId"));
		if (name.equalsIgnoreCase(user)) {
			throw new Fault("Client", null, "A user cannot delete the own account");
		}
		users.remove(name);
		accounts.remove(name);
		sessions.values().remove(name);
		result.setTextContent("0");
	}

	private void updateDisabled(Element call, Element result) throws Fault {
		String name = userName(param(call, "userId"));
		disabledUsers.put(name, Boolean.valueOf(param(call, "disabled")));
		result.setTextContent("0");
	}

	/**
	 * ChangeAdminPassword: the system agent's password, its old one given; the placeholder its read
	 * properties carry (SET_PASSWORD) changes nothing, as in a detail save.
	 */
	private void changePassword(Element call, Element result) throws Fault {
		if (!Accounts.SET_PASSWORD.equals(param(call, "newPassword"))) {
			if (!digest(param(call, "oldPassword")).equals(users.get(SYSTEM_AGENT))) {
				throw new Fault("Client", null, "Invalid user password entered");
			}
			users.put(SYSTEM_AGENT, digest(param(call, "newPassword")));
		}
		result.setTextContent("0");
	}

	/** @return the audit entries written so far */
	public List<String> getAuditLog() {
		return new ArrayList<String>(auditLog);
	}

	private void createObjects(Element call, Element result) throws Fault {
		Element request = find(call, "objects");
		Item parent = items.get(String.valueOf(param(call, "reference")));
		Element firstObject = children(request, "object").isEmpty() ? null : children(request, "object").get(0);
		String firstRef = firstObject == null ? "" : firstObject.getAttribute("ref");
		int cut = Math.max(firstRef.lastIndexOf('.'), firstRef.lastIndexOf('/'));
		if ((parent == null || parent.reference.equals(firstRef)) && cut > 0) {
			// some callers name the new object itself: it goes under its parent
			parent = item(firstRef.substring(0, cut));
		} else if (parent == null) {
			parent = item(param(call, "reference"));
		}
		Element r = result;
		int status = 0;
		for (Element obj : children(request, "object")) {
			String ref = obj.getAttribute("ref");
			if (ref.isEmpty() || items.containsKey(ref)) {
				status = 14;
				r.setAttribute("failedObject", ref);
				r.setAttribute("errorString", ref.isEmpty() ? "No reference" : "Object exists: " + ref);
				break;
			}
			String name = ref.substring(Math.max(ref.lastIndexOf('.'), ref.lastIndexOf('/')) + 1);
			int classId = obj.hasAttribute("classId") ? Integer.parseInt(obj.getAttribute("classId")) : 165;
			Item i = add(parent, ref, name, classId, "object");
			if (classId == 807) {
				// an equipment definition starts with an empty point list
				i.views.add(VIEW_EQUIPMENT_DEFINITION);
				i.properties.put(DEFINITION_POINTS, new Value("data", emptyList(DEFAULT_DEFINITION_POINTS)));
				i.properties.put(DEFINITION_DISPLAY, new Value("data", emptyList(DEFAULT_DEFINITION_DISPLAY)));
			}
			viewsOfClass(i);
			List<Element> props = children(obj, "property");
			if (props.isEmpty()) {
				props = descendants(obj, "property");
			}
			for (Element p : props) {
				String text = value(child(p, "data"));
				if (text != null) {
					Element first = valuePart(child(p, "data"));
					String kind = first == null ? "string" : "floatVal".equals(local(first)) ? "real" : "enum".equals(local(first)) ? "enum" : "string";
					if (first != null && java.util.Arrays.asList("listof", "list", "array", "attrref", "struct").contains(local(first))) {
						// a whole value (lists, structs, attribute references) is kept as its data XML
						try {
							i.properties.put(Integer.valueOf(p.getAttribute("id")),
									new Value("data", toText(child(p, "data")).replaceFirst("^<\\?xml[^>]*>", "")));
						} catch (Exception e) {
							throw new Fault("Server", null, e.getMessage());
						}
						continue;
					}
					Value v = new Value(kind, text);
					// an enumeration value keeps its set (its text is the set's name of the value)
					v.set = "enum".equals(kind) && first.hasAttribute("set") ? Integer.valueOf(first.getAttribute("set")) : null;
					i.properties.put(Integer.valueOf(p.getAttribute("id")), v);
				}
			}
		}
		r.setAttribute("statusCode", String.valueOf(status));
	}

	/** A new object has the views of its class, as the site's object of that class has them (an enrollment its event view). */
	private void viewsOfClass(Item created) {
		for (Item other : items.values()) {
			if (other != created && other.classId == created.classId) {
				for (Integer view : other.views) {
					if (!created.views.contains(view)) {
						created.views.add(view);
					}
				}
				return;
			}
		}
	}

	private void deleteObject(Element call, Element result) throws Fault {
		Item i = item(param(call, "reference"));
		if (i == root) {
			throw new Fault("Client", 12, "The site cannot be deleted");
		}
		remove(root, i);
		result.setTextContent("0");
	}

	private void remove(Item parent, Item gone) {
		if (parent.children.remove(gone)) {
			drop(gone);
			return;
		}
		for (Item c : parent.children) {
			remove(c, gone);
		}
	}

	private void drop(Item i) {
		items.remove(i.reference);
		for (Item c : i.children) {
			drop(c);
		}
	}

	private void enumSet(Element call, Element result) {
		String id = param(call, "dictionaryID");
		Map<Integer, String> set = id == null ? null : dictionaries.get(Integer.valueOf(id));
		Document d = result.getOwnerDocument();
		Element e = d.createElement("enumSet");
		e.setAttribute("id", id == null ? "" : id);
		if (set != null) {
			for (Map.Entry<Integer, String> m : set.entrySet()) {
				Element item = d.createElement("member");
				item.setAttribute("id", String.valueOf(m.getKey()));
				item.setTextContent(m.getValue());
				e.appendChild(item);
			}
		}
		result.appendChild(e);
	}

	// ------------------------------------------------------------------ XML helpers

	private static String value(Element data) {
		if (data == null) {
			return null;
		}
		Element c = valuePart(data);
		if (c != null) {
			if (c.hasAttribute("value")) {
				return c.getAttribute("value");
			}
			if (c.hasAttribute("objRef")) {
				return c.getAttribute("objRef");
			}
			return c.getTextContent().trim();
		}
		for (String a : new String[] { "unsignedShort", "unsignedLong", "longVal", "shortVal", "date" }) {
			if (data.hasAttribute(a)) {
				return data.getAttribute(a);
			}
		}
		return null;
	}

	/** @return the root element of an XML text */
	static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the first child element that is not the value's type description (uniqueProp) */
	private static Element valuePart(Element data) {
		for (Element c : children(data, "*")) {
			if (!"uniqueProp".equals(local(c))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A written whole value: its value part must be of the kind stored (e.g. a list for a list);
	 * the stored type description stays when the write has none.
	 *
	 * @return the XML to store, or null when the kinds differ
	 */
	private static String dataWrite(Value v, Element sent) {
		Element stored = parse(v.text);
		Element part = valuePart(sent);
		Element was = valuePart(stored);
		if (part == null || was == null || !local(part).equals(local(was))) {
			return null;
		}
		Element copy = (Element) stored.getOwnerDocument().importNode(sent, true);
		if (child(copy, "uniqueProp") == null && child(stored, "uniqueProp") != null) {
			copy.appendChild(child(stored, "uniqueProp").cloneNode(true));
		}
		try {
			return toText(copy).replaceFirst("^<\\?xml[^>]*>", "");
		} catch (Exception e) {
			return null;
		}
	}

	/** @return a whole value's XML with the same type description and no list items */
	private static String emptyList(String xml) {
		Element data = parse(xml);
		Element list = child(data, "listof");
		while (list != null && list.getFirstChild() != null) {
			list.removeChild(list.getFirstChild());
		}
		try {
			return toText(data).replaceFirst("^<\\?xml[^>]*>", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The archive data exports (name to snapshot) of each device. */
	private final Map<String, Map<String, String>> exports = new ConcurrentHashMap<String, Map<String, String>>();

	private Map<String, String> archiveExports(String device) {
		return exports.computeIfAbsent(String.valueOf(device), k -> new ConcurrentHashMap<String, String>());
	}

	/** @return the property values of the objects below a device, one "reference TAB id TAB text" line each */
	private String snapshot(Item device) {
		List<Item> all = new ArrayList<Item>();
		collect(device, all);
		StringBuilder b = new StringBuilder();
		for (Item i : all) {
			for (Map.Entry<Integer, Value> e : i.properties.entrySet()) {
				if (e.getValue().writable && !"data".equals(e.getValue().kind)) {
					b.append(i.reference).append('\t').append(e.getKey()).append('\t').append(e.getValue().text).append('\n');
				}
			}
		}
		return b.toString();
	}

	/** Saves the device's values under the export name: 0, 10 unknown device, 13 no name. */
	private int exportArchiveData(Element call) {
		Item device = items.get(String.valueOf(param(call, "reference")));
		String name = param(call, "exportName");
		if (device == null) {
			return 10;
		}
		if (name == null || name.isEmpty()) {
			return 13;
		}
		archiveExports(device.reference).put(name, snapshot(device));
		return 0;
	}

	/** Writes a snapshot's values back: 0, 10 unknown device, 15 no such export, 13 a line that does not fit. */
	private int importArchiveData(String device, String snapshot) {
		if (!items.containsKey(String.valueOf(device))) {
			return 10;
		}
		if (snapshot == null) {
			return 15;
		}
		List<String[]> lines = new ArrayList<String[]>();
		for (String line : snapshot.split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", 3);
			Item i = f.length == 3 ? items.get(f[0]) : null;
			if (i == null || !f[0].startsWith(device) || !isNumber(f[1]) || i.properties.get(Integer.valueOf(f[1])) == null) {
				return 13;
			}
			lines.add(f);
		}
		for (String[] f : lines) {
			items.get(f[0]).properties.get(Integer.valueOf(f[1])).write(f[2], 16);
		}
		return 0;
	}

	/** Takes a device archive from the cloud store (Base64 of a snapshot) and applies it. */
	private int uploadArchiveData(Element call) {
		String device = param(call, "reference");
		String text;
		try {
			text = new String(Base64.getMimeDecoder().decode(String.valueOf(param(call, "base64"))), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return 13;
		}
		int status = importArchiveData(device, text);
		if (status == 0) {
			archiveExports(device).put("cloud", text);
		}
		return status;
	}

	/**
	 * Exports the items of the references (comma separated) with everything below them as a map
	 * file the client then fetches through the file transfer: status 0 and the file's path in the
	 * note, 10 for an unknown reference, 13 for none.
	 */
	private void mapExport(Element call, Element result) {
		StringBuilder map = new StringBuilder();
		String given = param(call, "references");
		List<String> refs = new ArrayList<String>();
		for (String r : (given == null ? "" : given).split(",")) {
			if (!r.trim().isEmpty()) {
				refs.add(r.trim());
			}
		}
		if (refs.isEmpty()) {
			result.setAttribute("statusCode", "13");
			result.setAttribute("note", "");
			return;
		}
		for (String r : refs) {
			Item i = items.get(r);
			if (i == null) {
				result.setAttribute("statusCode", "10");
				result.setAttribute("note", "");
				return;
			}
			List<Item> all = new ArrayList<Item>();
			all.add(i);
			collect(i, all);
			for (Item x : all) {
				map.append(x.reference).append('\t').append(x.classId).append('\t').append(x.itemName).append('\n');
			}
		}
		String path = "maps/" + UUID.randomUUID() + ".map";
		files.put("transfer:" + path, map.toString());
		result.setAttribute("statusCode", "0");
		result.setAttribute("note", path);
	}

	/**
	 * The room schedule import: "getTempLocation" names where the file goes (file transfer);
	 * "readSchedule" reads it as CSV: a header row of room schedule fields (engineName,
	 * integrationName, controllerName, controllerReference, buildingFloor, roomName, servingName,
	 * macAddress); other columns are parameters named by their object (bacoid). 34055: not readable.
	 */
	private void readExcel(Element call, Element result) {
		String path = "rs/" + param(call, "sessionId") + "/" + param(call, "fileName");
		if ("getTempLocation".equals(param(call, "action"))) {
			result.setAttribute("note", path);
			return;
		}
		String content = files.get("transfer:" + path);
		if (content == null) {
			result.setAttribute("statusCode", "520");
			result.setAttribute("note", "No file " + path);
			return;
		}
		String[] rows = content.replace("\r", "").split("\n");
		List<String> fields = java.util.Arrays.asList("engineName", "integrationName", "controllerName", "controllerReference", "buildingFloor",
				"roomName", "servingName", "macAddress");
		String[] header = rows[0].split(",", -1);
		Document d = result.getOwnerDocument();
		for (int r = 1; r < rows.length; r++) {
			if (rows[r].trim().isEmpty()) {
				continue;
			}
			String[] cells = rows[r].split(",", -1);
			if (cells.length != header.length) {
				result.setAttribute("statusCode", "34055");
				result.setAttribute("parameterFormatError", String.valueOf(r + 1));
				return;
			}
			Element rs = d.createElement("roomSchedules");
			rs.setAttribute("isIp", "false");
			rs.setAttribute("isMstp", "true");
			for (int c = 0; c < header.length; c++) {
				String h = header[c].trim();
				if (fields.contains(h)) {
					if ("macAddress".equals(h) && !cells[c].trim().matches("\\d+")) {
						result.setAttribute("statusCode", "34055");
						result.setAttribute("parameterFormatError", String.valueOf(r + 1));
						return;
					}
					rs.setAttribute(h, cells[c].trim());
				} else if (!cells[c].trim().isEmpty()) {
					Element p = d.createElement("parameters");
					p.setAttribute("bacoid", h);
					p.setAttribute("type", isNumber(cells[c].trim()) ? "real" : "string");
					p.setAttribute("value", cells[c].trim());
					rs.appendChild(p);
				}
			}
			result.appendChild(rs);
		}
		result.setAttribute("statusCode", "0");
	}

	/** @return whether two points of a definition's point list have the same short name (element 1) */
	private static boolean repeatsShortName(Element data) {
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (Element struct : children(find(data, "listof"), "struct")) {
			List<Element> elements = children(struct, "structElement");
			for (int k = 0; k < elements.size(); k++) {
				Element e = elements.get(k);
				boolean shortName = e.hasAttribute("index") ? "1".equals(e.getAttribute("index")) : k == 1;
				if (shortName && !seen.add(e.getTextContent().trim().toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The equipment an equipment definition serves (those whose SERVED_BY names it). */
	private void definitionEquipment(Element call, Element result) throws Fault {
		Item def = item(param(call, "reference"));
		Document d = result.getOwnerDocument();
		Element x = d.createElement("definition");
		for (Item i : items.values()) {
			Value v = i.properties.get(SERVED_BY);
			if (v != null && def.reference.equals(v.text)) {
				Element e = d.createElement("equipment");
				e.setAttribute("reference", i.reference);
				e.setAttribute("name", i.itemName);
				x.appendChild(e);
			}
		}
		result.appendChild(x);
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String param(Element call, String name) {
		Element e = child(call, name);
		return e == null ? null : e.getTextContent().trim();
	}

	static String attrOrChild(Element e, String name) {
		if (e.hasAttribute(name)) {
			return e.getAttribute(name);
		}
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	static String local(Node n) {
		String l = n.getLocalName();
		return l != null ? l : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && local(n).equalsIgnoreCase(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> l = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ("*".equals(name) || local(n).equalsIgnoreCase(name))) {
					l.add((Element) n);
				}
			}
		}
		return l;
	}

	/** @return every element of that name below the parent, in document order */
	static List<Element> descendants(Element parent, String name) {
		List<Element> l = new ArrayList<Element>();
		if (parent != null) {
			NodeList all = parent.getElementsByTagName("*");
			for (int k = 0; k < all.getLength(); k++) {
				if (local(all.item(k)).equalsIgnoreCase(name)) {
					l.add((Element) all.item(k));
				}
			}
		}
		return l;
	}

	static Element find(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (local(n).equalsIgnoreCase(name)) {
					return (Element) n;
				}
				Element f = find((Element) n, name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static Element firstElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static void text(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		e.setTextContent(text);
		parent.appendChild(e);
	}

	static String digest(String password) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(h);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toText(org.w3c.dom.Node d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
