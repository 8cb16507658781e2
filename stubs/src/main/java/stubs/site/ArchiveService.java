package stubs.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the configuration tool's archive database service (part of the stand-in site server,
 * SiteServer hands it the archive calls). It keeps the archive databases and their backup (dump) files
 * in memory: create, list, open, close, copy, delete, back up, restore, and the repairs an archive may
 * need before it opens (recover, update, upgrade). Every call answers a status code as text (0 = done)
 * with the reason in the result's "message" attribute. The calls on the site's devices go to its
 * stubs.devices.DeviceService.
 */
public class ArchiveService {

	/** The archive version this tool writes (the client's buildVersion). */
	static final String VERSION = "1.0";

	static final class Archive {
		String version = VERSION;
		String actionNeeded = "NONE";
		String user = "";
		boolean inUse;

		Archive copy() {
			Archive a = new Archive();
			a.version = version;
			a.actionNeeded = actionNeeded;
			return a;
		}
	}

	private final Map<String, Archive> archives = new LinkedHashMap<String, Archive>();
	private final Map<String, Archive> backups = new LinkedHashMap<String, Archive>();
	private final stubs.devices.DeviceService devices = new stubs.devices.DeviceService();

	public ArchiveService() {
		archives.put("Default", new Archive());
		Archive old = new Archive();
		old.version = "0.9";
		old.actionNeeded = "UPGRADE";
		archives.put("Old_Site", old);
		backups.put("Default", new Archive());
	}

	private SiteServer site;
	/** Imports under way: session to the path their file is posted to. */
	private final Map<String, String> imports = new LinkedHashMap<String, String>();

	/** Lets the device service see the site's items and users (and imports read the files posted to it). */
	public void setSite(final SiteServer site) {
		this.site = site;
		devices.setSite(new stubs.devices.DeviceService.Site() {
			public boolean hasItem(String reference) {
				return site.getPropertyText(reference, SiteServer.NAME) != null;
			}

			public boolean isUser(String name, String password) {
				return site.isUser(name, password);
			}

			public String decrypt(String base64) {
				return site.decryptFromClient(base64);
			}
		});
	}

	/** @return the site's device work (device connections, ActionQ backups) */
	public stubs.devices.DeviceService getDevices() {
		return devices;
	}

	/** @return the archive databases' names */
	public synchronized List<String> getArchiveNames() {
		return new ArrayList<String>(archives.keySet());
	}

	/** @return the backup files' names */
	public synchronized List<String> getBackupNames() {
		return new ArrayList<String>(backups.keySet());
	}

	/** @return the archives now open, comma separated */
	public synchronized String getOpenArchives() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Archive> e : archives.entrySet()) {
			if (e.getValue().inUse) {
				b.append(b.length() == 0 ? "" : ",").append(e.getKey());
			}
		}
		return b.toString();
	}

	/** @return the action an archive needs before it opens, or null when there is no such archive */
	public synchronized String getActionNeeded(String name) {
		Archive a = archives.get(name);
		return a == null ? null : a.actionNeeded;
	}

	/**
	 * Answers an archive call.
	 *
	 * @return false when the method is not one of the archive service's
	 */
	public synchronized boolean answer(String method, Element call, Element header, Element result) {
		if (devices.answer(method, call, result)) {
			return true;
		}
		String status;
		switch (method) {
		case "RetrieveArchiveNames":
			list(Boolean.parseBoolean(param(call, "isBackupNames")), result);
			status = null;
			break;
		case "CreateArchiveDatabase":
			status = create(headerArchive(header));
			break;
		case "OpenArchiveDatabase":
			status = open(param(call, "archiveName"), param(call, "userName"));
			break;
		case "CloseArchiveDatabase":
			status = close(param(call, "archiveName"));
			break;
		case "CopyArchiveDatabase":
			status = copy(headerArchive(header), param(call, "CopyArchiveName"));
			break;
		case "DeleteArchiveDatabase":
			status = delete(headerArchive(header));
			break;
		case "BackupArchiveDatabase":
			status = backup(headerArchive(header));
			break;
		case "DatabaseImport":
			databaseImport(param(call, "archiveName"), param(call, "sessionId"), param(call, "action"), result);
			return true;
		case "RestoreArchiveDatabase":
			status = restore(param(call, "backupName"));
			break;
		case "RecoverArchiveDatabase":
			status = repair(param(call, "archiveName"), null, "RECOVER", param(call, "userName"));
			break;
		case "UpdateArchiveDatabase":
			status = repair(param(call, "archiveName"), param(call, "newArchiveName"), "UPDATE", param(call, "userName"));
			break;
		case "UpgradeArchiveDatabase":
			status = repair(param(call, "archiveName"), param(call, "newArchiveName"), "UPGRADE", param(call, "userName"));
			break;
		case "UpgradeArchiveFormat":
			status = repair(param(call, "archiveName"), param(call, "newArchiveName"), "UPGRADE_WITH_OPTIONS",
					param(call, "userName"));
			break;
		default:
			return false;
		}
		if (status == null) {
			return true;
		}
		result.setTextContent(status.length() == 0 ? "0" : "1");
		if (status.length() > 0) {
			result.setAttribute("message", status);
		}
		return true;
	}

	private void list(boolean backupFiles, Element result) {
		Document d = result.getOwnerDocument();
		for (Map.Entry<String, Archive> e : (backupFiles ? backups : archives).entrySet()) {
			Element x = d.createElement("archiveData");
			x.setAttribute("name", e.getKey());
			x.setAttribute("userName", e.getValue().user);
			x.setAttribute("inUse", String.valueOf(e.getValue().inUse));
			x.setAttribute("version", e.getValue().version);
			x.setAttribute("actionNeeded", e.getValue().actionNeeded);
			result.appendChild(x);
		}
	}

	/**
	 * An import of an exported archive: "getArchiveLocation" names the path the client posts the file to
	 * (in the note), "importArchive" makes the archive of that file. The status code is 0 when done.
	 */
	private void databaseImport(String name, String session, String action, Element result) {
		int status = 0;
		String note = "";
		if (!validName(name) || exists(name)) {
			status = 1;
			note = "Invalid or existing archive name: " + name;
		} else if ("getArchiveLocation".equals(action)) {
			note = "import/" + session + "/" + name + ".zip";
			imports.put(session, note);
		} else if ("importArchive".equals(action)) {
			String file = imports.containsKey(session) && site != null ? site.getTransferredFile(imports.get(session)) : null;
			if (file == null) {
				status = 2;
				note = "No file posted for this import";
			} else if (!file.startsWith("PK")) {
				// an exported archive is a zip file
				status = 3;
				note = "Not an exported archive";
			} else {
				archives.put(name, new Archive());
				imports.remove(session);
			}
		} else {
			status = 4;
			note = "Unknown import action " + action;
		}
		result.setAttribute("statusCode", String.valueOf(status));
		result.setAttribute("note", note);
	}

	private static boolean validName(String name) {
		return name != null && name.matches("[A-Za-z][A-Za-z0-9_]*");
	}

	private String create(String name) {
		if (!validName(name)) {
			return "Invalid archive name: " + name;
		}
		if (exists(name)) {
			return "Archive already exists: " + name;
		}
		archives.put(name, new Archive());
		return "";
	}

	private boolean exists(String name) {
		for (String n : archives.keySet()) {
			if (n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private String open(String name, String user) {
		Archive a = archives.get(name);
		if (a == null) {
			return "No such archive: " + name;
		}
		if (!"NONE".equals(a.actionNeeded)) {
			return "Archive " + name + " needs " + a.actionNeeded + " before it opens";
		}
		if (a.inUse && !a.user.equalsIgnoreCase(user == null ? "" : user)) {
			return "Archive " + name + " is in use by " + a.user;
		}
		// a user works in one archive at a time: the one open before is closed
		for (Archive other : archives.values()) {
			if (other != a && other.inUse && other.user.equalsIgnoreCase(user == null ? "" : user)) {
				other.inUse = false;
				other.user = "";
			}
		}
		a.inUse = true;
		a.user = user == null ? "" : user;
		return "";
	}

	private String close(String name) {
		Archive a = archives.get(name);
		if (a == null) {
			return "No such archive: " + name;
		}
		a.inUse = false;
		a.user = "";
		return "";
	}

	private String copy(String from, String to) {
		Archive a = archives.get(from);
		if (a == null) {
			return "No such archive: " + from;
		}
		String s = create(to);
		if (s.length() == 0) {
			archives.put(to, a.copy());
		}
		return s;
	}

	private String delete(String name) {
		Archive a = archives.get(name);
		if (a == null) {
			return "No such archive: " + name;
		}
		if (a.inUse) {
			return "Archive " + name + " is open";
		}
		archives.remove(name);
		return "";
	}

	private String backup(String name) {
		Archive a = archives.get(name);
		if (a == null) {
			return "No such archive: " + name;
		}
		backups.put(name, a.copy());
		return "";
	}

	private String restore(String name) {
		Archive b = backups.get(name);
		if (b == null) {
			return "No such backup file: " + name;
		}
		Archive a = archives.get(name);
		if (a != null && a.inUse) {
			return "Archive " + name + " is open";
		}
		archives.put(name, b.copy());
		return "";
	}

	private String repair(String name, String newName, String needed, String user) {
		Archive a = archives.get(name);
		if (a == null) {
			return "No such archive: " + name;
		}
		if (!needed.equalsIgnoreCase(a.actionNeeded)
				&& !("UPGRADE_WITH_OPTIONS".equals(needed) && "UPGRADE".equals(a.actionNeeded))) {
			return "Archive " + name + " needs " + a.actionNeeded;
		}
		String target = name;
		if (newName != null && !newName.equals(name)) {
			if (!validName(newName) || exists(newName)) {
				return "Invalid archive name: " + newName;
			}
			archives.remove(name);
			archives.put(newName, a);
			target = newName;
		}
		a.actionNeeded = "NONE";
		a.version = VERSION;
		return open(target, user);
	}

	private static String headerArchive(Element header) {
		Element a = SiteServer.find(header, "archive");
		if (a == null) {
			return null;
		}
		if (a.hasAttribute("name")) {
			return a.getAttribute("name");
		}
		Element n = SiteServer.child(a, "name");
		return n == null ? a.getTextContent().trim() : n.getTextContent().trim();
	}

	private static String param(Element call, String name) {
		Element e = SiteServer.child(call, name);
		return e == null ? null : e.getTextContent().trim();
	}
}
