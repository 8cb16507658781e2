package stubs.devices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import stubs.router.MstpRouter;

/**
 * Stand-in for the site's work on its devices, part of the stand-in site server (which hands it the calls
 * through stubs.site.ArchiveService): the device connection check of the device wizards' login page
 * (SendDeviceConnectionCommand), and the ActionQ command (SendCommand 5630) by which the site backs up
 * field controllers into the open archive or restores them from it - through their supervisor
 * (passthru, with the supervisor's login) or through an MS/TP router or direct Ethernet port reached
 * over UDP (stubs.router.MstpRouter). Each ActionQ request is kept with its outcome, and the ActionQ
 * viewer reads them (GetActionQueue). It lists the security database files an archive holds (SendCommand
 * 5638), which the load wizard's upgrade reads.
 */
public class DeviceService {

	/** What the device service sees of the site. */
	public interface Site {
		/** @return true when the site has an item of that reference */
		boolean hasItem(String reference);

		/** @return true when the site has that user with that password */
		boolean isUser(String name, String password);

		/** @return the text the client encrypted with the site's public key */
		String decrypt(String base64);
	}

	/** The ActionQ command of the load and trunk utilities wizards. */
	static final String ACTIONQ_COMMAND = "5630";
	/** The command that lists the security database files an archive holds (a device's comes with its database's upload). */
	static final String SECURITY_DATABASES_COMMAND = "5638";
	static final int COMMON_LOAD_DATA = 30;
	static final int DESTINATION = 14;
	/** The ActionQ action (a short at index 1) of a site discovery. */
	static final String DISCOVER_SITE = "21";
	/** ActionQ operation flags (an unsigned long at index 1). */
	static final long UPLOAD = 0x1, DOWNLOAD = 0x2, UPGRADE = 0x4, SYNCHRONIZE = 0x8, SUPERVISORY_DEVICES = 0x20, OBJECTS = 0x80,
			HTTPS_CERTIFICATES = 0x100, UPGRADE_SECURITY = 0x400;
	/**
	 * The operations of the load actions that a client sends a site before 10.2 (a short at index 1), by
	 * number: upload, download, upgrade, synchronize, download with code, with security, with HTTPS
	 * certificates, upload with certificates.
	 */
	static final long[] LOAD_ACTIONS = { 0, UPLOAD, DOWNLOAD, UPGRADE, SYNCHRONIZE, DOWNLOAD, DOWNLOAD, DOWNLOAD | OBJECTS | HTTPS_CERTIFICATES,
			UPLOAD | OBJECTS | HTTPS_CERTIFICATES };
	/** Error codes (the site's error dictionary, set 516). */
	static final int UNKNOWN_OBJECT = 10, INVALID_CREDENTIALS = 12001, OPERATIONAL_PROBLEM = 32793;

	private Site site;
	/** Configuration of the controllers that the supervisors reach themselves (passthru), by reference. */
	private final Map<String, String> trunkControllers = new LinkedHashMap<String, String>();
	/** Backups: archive name, then controller reference, to its configuration. */
	private final Map<String, Map<String, String>> backups = new LinkedHashMap<String, Map<String, String>>();
	private final List<String> actionQ = new ArrayList<String>();
	/** The HTTPS certificate each device serves, by reference. */
	private final Map<String, String> certificates = new LinkedHashMap<String, String>();
	/** Certificates kept in archives: archive name, then device reference, to the certificate. */
	private final Map<String, Map<String, String>> archivedCertificates = new LinkedHashMap<String, Map<String, String>>();
	/** The database (configuration) each supervisory device runs, by reference. */
	private final Map<String, String> databases = new LinkedHashMap<String, String>();
	/** Device databases kept in archives: archive name, then device reference, to the database. */
	private final Map<String, Map<String, String>> archivedDatabases = new LinkedHashMap<String, Map<String, String>>();
	/** Sites discovered: archive name to the site directors discovered into it. */
	private final Map<String, List<String>> discovered = new LinkedHashMap<String, List<String>>();

	public void setSite(Site site) {
		this.site = site;
	}

	/** @return the ActionQ requests, each "operation supervisor [controllers]: outcome" */
	public synchronized List<String> getActionQ() {
		return new ArrayList<String>(actionQ);
	}

	/** @return a controller's configuration backed up in an archive, or null */
	public synchronized String getBackup(String archive, String controller) {
		Map<String, String> a = backups.get(archive);
		return a == null ? null : a.get(controller);
	}

	/** Sets the HTTPS certificate a device serves. */
	public synchronized void setCertificate(String device, String certificate) {
		certificates.put(device, certificate);
	}

	/** @return the HTTPS certificate a device serves, or null */
	public synchronized String getCertificate(String device) {
		return certificates.get(device);
	}

	/** @return a device's certificate kept in an archive, or null */
	public synchronized String getArchivedCertificate(String archive, String device) {
		Map<String, String> a = archivedCertificates.get(archive);
		return a == null ? null : a.get(device);
	}

	/** Sets the database a device runs. */
	public synchronized void setDatabase(String device, String database) {
		databases.put(device, database);
	}

	/** @return the database a device runs, or null */
	public synchronized String getDatabase(String device) {
		return databases.get(device);
	}

	/** @return a device's database kept in an archive, or null */
	public synchronized String getArchivedDatabase(String archive, String device) {
		Map<String, String> a = archivedDatabases.get(archive);
		return a == null ? null : a.get(device);
	}

	/** @return the site directors discovered into an archive */
	public synchronized List<String> getDiscovered(String archive) {
		List<String> l = discovered.get(archive);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/** Sets the configuration of a controller that its supervisor reaches (passthru). */
	public synchronized void setControllerConfiguration(String reference, String configuration) {
		trunkControllers.put(reference, configuration);
	}

	/** @return the configuration of a controller that its supervisor reaches, or null */
	public synchronized String getControllerConfiguration(String reference) {
		return trunkControllers.get(reference);
	}

	/**
	 * Answers a device call.
	 *
	 * @return false when the call is not one of the device service's
	 */
	public synchronized boolean answer(String method, Element call, Element result) {
		if ("GetActionQueue".equals(method)) {
			// the ActionQ viewer: one entry per request, oldest first
			Element q = result.getOwnerDocument().createElement("actionQueue");
			for (String entry : actionQ) {
				Element e = result.getOwnerDocument().createElement("entry");
				e.setAttribute("text", entry);
				q.appendChild(e);
			}
			result.appendChild(q);
			return true;
		}
		if ("SendDeviceConnectionCommand".equals(method)) {
			deviceConnection(command(call), result);
			return true;
		}
		if ("SendCommand".equals(method)) {
			Element cmd = command(call);
			String ref = text(child(call, "reference"));
			String id = cmd == null ? null : value(cmd, "id");
			if ((ACTIONQ_COMMAND.equals(id) || SECURITY_DATABASES_COMMAND.equals(id)) && ref.isEmpty()) {
				Element answer = (Element) result.getOwnerDocument().importNode(cmd, true);
				Element p = child(answer, "parameters");
				if (p != null) {
					answer.removeChild(p);
				}
				if (SECURITY_DATABASES_COMMAND.equals(id)) {
					answer.appendChild(securityDatabases(cmd, result.getOwnerDocument()));
					result.appendChild(answer);
					return true;
				}
				String error = actionQ(cmd);
				if (error != null) {
					String[] e = error.split(" ", 2);
					Element err = result.getOwnerDocument().createElement("error");
					err.setAttribute("code", e[0]);
					err.setTextContent(e[1]);
					answer.appendChild(err);
				}
				result.appendChild(answer);
				return true;
			}
		}
		return false;
	}

	/** @return the answer's parameters: the security database files (by device reference) the archive the command names holds */
	private Element securityDatabases(Element cmd, Document d) {
		List<Element> sent = children(child(cmd, "parameters"), "parameter");
		Map<String, String> kept = archivedDatabases.get(sent.isEmpty() ? "" : text(sent.get(0)));
		Element data = d.createElement("data");
		if (kept != null && !kept.isEmpty()) {
			Element array = d.createElement("array");
			for (String device : kept.keySet()) {
				add(array, "string", device);
			}
			data.appendChild(array);
		}
		Element parameter = d.createElement("parameter");
		parameter.appendChild(data);
		Element parameters = d.createElement("parameters");
		parameters.appendChild(parameter);
		return parameters;
	}

	private void deviceConnection(Element cmd, Element result) {
		Document d = result.getOwnerDocument();
		List<String> devices = listStrings(parameter(cmd, 1));
		// the client encrypts the login unless its connection is secure (parameter 6 = "1")
		boolean secure = "1".equals(text(parameter(cmd, 6)));
		String user = plain(text(parameter(cmd, 2)), secure);
		String password = plain(text(parameter(cmd, 3)), secure);
		boolean loggedIn = site != null && user != null && site.isUser(user, password);
		for (String device : devices) {
			String[] f = (device + " ").split(",", -1);
			String archiveReference = f[0];
			String online = f.length > 2 && !f[2].isEmpty() ? f[2] : archiveReference;
			String siteDirector = f.length > 4 ? f[4].trim() : "";
			String host = siteDirector.isEmpty() ? online : siteDirector;
			String error = "";
			if (site == null || !site.hasItem(host) || !site.hasItem(online)) {
				error = "Device " + online + " does not answer";
			} else if (!loggedIn) {
				error = "Invalid credentials for " + host;
			}
			Element x = d.createElement("DeviceConnectionCommandDetails");
			add(x, "archiveReference", archiveReference);
			add(x, "hostUsed", error.isEmpty() ? hostName(host) : "");
			// the stand-in's devices talk plain HTTP: their certificate is undetermined
			add(x, "httpsStatus", "1");
			add(x, "errorMessage", error);
			result.appendChild(x);
		}
	}

	/** Runs an ActionQ request; @return null when done, else "code reason" */
	private String actionQ(Element cmd) {
		Map<Integer, String> load = new LinkedHashMap<Integer, String>();
		boolean action = false;
		Element struct = child(data(parameter(cmd, COMMON_LOAD_DATA)), "struct");
		for (Element e : children(struct, "structElement")) {
			String v = value(e, "string");
			if (v == null) {
				Element typed = firstElement(e);
				v = typed == null ? value(e, "booleanVal") : text(typed);
				action |= typed != null && "1".equals(value(e, "index").trim()) && "shortVal".equalsIgnoreCase(typed.getLocalName() == null ? typed.getNodeName() : typed.getLocalName());
			}
			load.put(Integer.valueOf(value(e, "index").trim()), v == null ? "" : v.trim());
		}
		List<String> destinations = listStrings(parameter(cmd, DESTINATION));
		if (action && DISCOVER_SITE.equals(load.get(1))) {
			String parent = destinations.isEmpty() ? "" : destinations.get(0).split(",")[0];
			String outcome = discover(load, parent);
			actionQ.add("Discover " + load.get(37) + " under " + parent + ": " + (outcome == null ? "done" : outcome));
			return outcome;
		}
		long flags = load.containsKey(1) ? Long.parseLong(load.get(1)) : 0;
		if (action) {
			flags = flags < LOAD_ACTIONS.length ? LOAD_ACTIONS[(int) flags] : 0;
		}
		String archive = load.containsKey(2) ? load.get(2) : "";
		List<String> controllers = new ArrayList<String>();
		if (load.get(46) != null && !load.get(46).isEmpty()) {
			Collections.addAll(controllers, load.get(46).split(","));
		}
		boolean certificate = (flags & HTTPS_CERTIFICATES) != 0;
		if (certificate || (load.get(46) == null && load.get(47) == null && (flags & (UPLOAD | DOWNLOAD)) != 0)) {
			// certificates, or the devices' databases (the load wizard's upload and download of the archive)
			List<String> devices = new ArrayList<String>();
			for (String dest : destinations) {
				devices.add(dest.split(",")[0]);
			}
			// the certificates alone (certificate management), or the databases, with the certificates where the load has that option
			boolean database = !certificate || (flags & OBJECTS) != 0, upload = (flags & UPLOAD) != 0;
			String outcome = copy(upload, load, devices, database ? databases : certificates, database ? archivedDatabases : archivedCertificates);
			if (outcome == null && database && certificate) {
				withCertificates(upload, archive, devices);
			}
			actionQ.add((upload ? "Upload" : "Download") + (!certificate ? " " : database ? " with certificates " : " certificates ") + devices + ": "
					+ (outcome == null ? "done" : outcome));
			return outcome;
		}
		String supervisor = destinations.isEmpty() ? "" : destinations.get(0).split(",")[0];
		String operation = (flags & UPLOAD) != 0 ? "Upload" : (flags & DOWNLOAD) != 0 ? "Download" : (flags & SYNCHRONIZE) != 0 ? "Synchronize"
				: (flags & UPGRADE) != 0 ? "Upgrade" : "Operation " + flags;
		String outcome = run(flags, archive, supervisor, controllers, load);
		actionQ.add(operation + " " + supervisor + " " + controllers + ": " + (outcome == null ? "done" : outcome));
		return outcome;
	}

	/**
	 * Copies what devices hold (their certificates or databases) into the archive (upload), or the
	 * archive's to the devices (download). A device that holds no database uploads an empty one.
	 */
	private String copy(boolean upload, Map<Integer, String> load, List<String> devices, Map<String, String> onDevices,
			Map<String, Map<String, String>> archived) {
		boolean secure = "true".equals(load.get(43));
		if (load.get(6) != null && !site.isUser(plain(load.get(6), secure), plain(load.get(7), secure))) {
			return INVALID_CREDENTIALS + " Invalid credentials for " + devices;
		}
		String archive = load.containsKey(2) ? load.get(2) : "";
		Map<String, String> kept = archived.get(archive);
		for (String device : devices) {
			if (!site.hasItem(device)) {
				return UNKNOWN_OBJECT + " Unknown device " + device;
			}
			if (upload ? onDevices == certificates && onDevices.get(device) == null : kept == null || kept.get(device) == null) {
				return UNKNOWN_OBJECT + " Nothing of " + device + (upload ? " to upload" : " in archive " + archive);
			}
		}
		if (kept == null) {
			kept = new LinkedHashMap<String, String>();
			archived.put(archive, kept);
		}
		for (String device : devices) {
			if (upload) {
				String held = onDevices.get(device);
				kept.put(device, held == null ? "" : held);
			} else {
				onDevices.put(device, kept.get(device));
			}
		}
		return null;
	}

	/** Copies the certificates the devices serve into the archive (upload), or those the archive keeps to the devices. */
	private void withCertificates(boolean upload, String archive, List<String> devices) {
		if (!archivedCertificates.containsKey(archive)) {
			archivedCertificates.put(archive, new LinkedHashMap<String, String>());
		}
		Map<String, String> from = upload ? certificates : archivedCertificates.get(archive), to = upload ? archivedCertificates.get(archive) : certificates;
		for (String device : devices) {
			if (from.get(device) != null) {
				to.put(device, from.get(device));
			}
		}
	}

	/** @return a login value as the user typed it: decrypted unless the connection is secure (null when unreadable) */
	private String plain(String value, boolean secure) {
		if (secure || value == null || site == null) {
			return value;
		}
		try {
			return site.decrypt(value);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A site discovery: the client's login to the site director (encrypted unless the connection is secure) must hold. */
	private String discover(Map<Integer, String> load, String parent) {
		boolean secure = "true".equals(load.get(43));
		String user = plain(load.get(6), secure);
		String password = plain(load.get(7), secure);
		String siteDirector = load.get(37);
		if (site == null || siteDirector == null || !site.hasItem(siteDirector) || !site.hasItem(parent)) {
			return UNKNOWN_OBJECT + " Unknown site " + siteDirector + " or destination " + parent;
		}
		if (!site.isUser(user, password)) {
			return INVALID_CREDENTIALS + " Invalid credentials for " + siteDirector;
		}
		String archive = load.containsKey(2) ? load.get(2) : "";
		if (!discovered.containsKey(archive)) {
			discovered.put(archive, new ArrayList<String>());
		}
		discovered.get(archive).add(siteDirector);
		return null;
	}

	private String run(long flags, String archive, String supervisor, List<String> controllers, Map<Integer, String> load) {
		if (site == null || !site.hasItem(supervisor)) {
			return UNKNOWN_OBJECT + " Unknown supervisor " + supervisor;
		}
		String connection = load.get(47);
		boolean secure = "true".equals(load.get(43));
		// a supervisory devices' upgrade carries their login (at 40/41) where it upgrades their security database
		boolean upgrade = (flags & SUPERVISORY_DEVICES) != 0;
		int user = upgrade ? 40 : 6;
		if (connection == null && (!upgrade || (flags & UPGRADE_SECURITY) != 0)
				&& !site.isUser(plain(load.get(user), secure), plain(load.get(user + 1), secure))) {
			return INVALID_CREDENTIALS + " Invalid credentials for " + supervisor;
		}
		boolean upload = (flags & UPLOAD) != 0;
		Map<String, String> stored = backups.get(archive);
		for (String c : controllers) {
			if (!c.startsWith(supervisor) || !site.hasItem(c)) {
				return UNKNOWN_OBJECT + " " + c + " is not a controller of " + supervisor;
			}
			if (!upload && (stored == null || stored.get(c) == null)) {
				return UNKNOWN_OBJECT + " No backup of " + c + " in archive " + archive;
			}
		}
		Map<String, String> read = new LinkedHashMap<String, String>();
		for (String c : controllers) {
			String name = c.substring(c.lastIndexOf('.') + 1);
			if (connection == null) {
				if (upload) {
					String conf = trunkControllers.get(c);
					read.put(c, conf == null ? "" : conf);
				} else {
					trunkControllers.put(c, stored.get(c));
				}
				continue;
			}
			String[] address = connection.split(":");
			if (address.length != 3) {
				return OPERATIONAL_PROBLEM + " Bad connection " + connection;
			}
			String answer;
			try {
				answer = MstpRouter.request(address[0], Integer.parseInt(address[1]), (upload ? "READ " : "WRITE ") + address[2] + " " + name
						+ (upload ? "" : " " + stored.get(c)), 3000);
			} catch (IOException | NumberFormatException e) {
				return OPERATIONAL_PROBLEM + " " + e.getMessage();
			}
			if (!answer.startsWith("OK")) {
				return OPERATIONAL_PROBLEM + " " + answer;
			}
			if (upload) {
				read.put(c, answer.length() > 3 ? answer.substring(3) : "");
			}
		}
		if (upload) {
			if (!backups.containsKey(archive)) {
				backups.put(archive, new LinkedHashMap<String, String>());
			}
			backups.get(archive).putAll(read);
		}
		return null;
	}

	// ---------------------------------------------------------------- XML of the client's business objects

	private static String hostName(String reference) {
		int colon = reference.lastIndexOf(':');
		int slash = reference.indexOf('/');
		return reference.substring(colon + 1, slash > colon ? slash : reference.length());
	}

	/** @return the command element of a call (the parameter element wraps the business object) */
	private static Element command(Element call) {
		Element cmd = child(call, "command");
		Element inner = cmd == null ? null : child(cmd, "command");
		return inner != null ? inner : cmd;
	}

	private static Element parameter(Element cmd, int id) {
		for (Element p : children(child(cmd, "parameters"), "parameter")) {
			if (String.valueOf(id).equals(value(p, "id"))) {
				return p;
			}
		}
		return null;
	}

	private static Element data(Element parameter) {
		return child(parameter, "data");
	}

	private static List<String> listStrings(Element parameter) {
		List<String> out = new ArrayList<String>();
		for (Element e : children(child(data(parameter), "list"), "listElement")) {
			out.add(value(e, "string"));
		}
		return out;
	}

	/** @return the text of a simple value: the attribute of that name, else the child element's text */
	private static String text(Element parameter) {
		if (parameter == null) {
			return "";
		}
		Element data = data(parameter);
		if (data != null) {
			String s = value(data, "string");
			return s == null ? "" : s;
		}
		return parameter.getTextContent().trim();
	}

	private static String value(Element e, String name) {
		if (e == null) {
			return null;
		}
		if (e.hasAttribute(name)) {
			return e.getAttribute(name);
		}
		Element c = child(e, name);
		return c == null ? null : c.getTextContent();
	}

	private static Element child(Element e, String name) {
		List<Element> l = children(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> children(Element e, String name) {
		List<Element> out = new ArrayList<Element>();
		if (e == null) {
			return out;
		}
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n instanceof Element && local.equalsIgnoreCase(name)) {
				out.add((Element) n);
			}
		}
		return out;
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static void add(Element parent, String name, String text) {
		Element x = parent.getOwnerDocument().createElement(name);
		x.setTextContent(text);
		parent.appendChild(x);
	}
}
