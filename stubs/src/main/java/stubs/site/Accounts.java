package stubs.site;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.site.SiteServer.Fault;

/**
 * Part of the stand-in site server: the user accounts' details as the security window saves them
 * (properties, profile, account policy per user, local, RADIUS and directory users), the password
 * rules and the blocked passwords, the RADIUS settings, the Active Directory settings with its
 * service account, and the decryption of what the client encrypts with the server's key (login
 * credentials, reset passwords, the session key).
 */
final class Accounts {

	static final String LOCAL = "METASYS_LOCAL_DOMAIN";
	static final String RADIUS = "RADIUS_DOMAIN";
	static final String AD = "ACTIVE_DIRECTORY_DOMAIN";
	private static final String[] SECTIONS = { "userProperties", "userProfile", "userAccountPolicy" };
	/**
	 * The password a read user with a password carries (never the password itself): the user
	 * properties show it as set, and a save that sends it back leaves the password as it is.
	 */
	static final String SET_PASSWORD = "***********";

	/** The passwords the site refuses, whatever the rules. */
	final List<String> blocked = new ArrayList<String>(Arrays.asList("password", "password1", "12345678", "administrator",
			"welcome1", "qwerty123", "letmein1"));

	/** The RADIUS server settings (element name to text), as GetRadiusConfig answers them. */
	final Map<String, String> radius = new LinkedHashMap<String, String>();

	private final SiteServer site;
	private final Document store;
	/** Each user's details by name (as it was given, found regardless of case): a user element holding the saved sections. */
	private final java.util.TreeMap<String, Element> details = new java.util.TreeMap<String, Element>(String.CASE_INSENSITIVE_ORDER);

	Accounts(SiteServer site) {
		this.site = site;
		try {
			store = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		radius.put("Enabled", "false");
		radius.put("Server", "");
		radius.put("ServerPort", "1812");
		radius.put("ClientPort", "1812");
		radius.put("SharedSecret", "");
		radius.put("NASIdentifier", "");
		radius.put("AuthenticationMechanism", "PAP");
	}

	// ------------------------------------------------------------------ users

	/** @return the details of a user, made with the site's defaults at first use */
	synchronized Element detail(String name, String domain) {
		Element u = details.get(name);
		if (u == null) {
			u = store.createElement("user");
			// the account's id for its life, a rename too: its name's, the next one free when another account has that
			int id = Integer.parseInt(idOf(name));
			List<String> taken = ids();
			while (taken.contains(String.valueOf(id))) {
				id++;
			}
			u.setAttribute("id", String.valueOf(id));
			u.setAttribute("domainType", domain);
			Element p = store.createElement("userProperties");
			p.setAttribute("name", name);
			p.setAttribute("description", "");
			p.setAttribute("accessType", "0");
			p.setAttribute("minPasswordLength", "8");
			p.setAttribute("maxPasswordLength", "50");
			p.setAttribute("mustChangePassword", "false");
			u.appendChild(p);
			Element f = store.createElement("userProfile");
			f.setAttribute("fullName", name);
			f.setAttribute("language", "en_US");
			u.appendChild(f);
			Element a = store.createElement("userAccountPolicy");
			a.setAttribute("passwordExpiresDays", "90");
			a.setAttribute("badLoginAttempts", "5");
			a.setAttribute("terminateMinutes", "30");
			u.appendChild(a);
			details.put(name, u);
		}
		return u;
	}

	synchronized boolean exists(String name) {
		return details.containsKey(name);
	}

	/** @return the user's name as the site keeps it, or the name given when there is no such user */
	synchronized String name(String name) {
		return details.containsKey(name) ? details.ceilingKey(name) : name;
	}

	/** @return the id a user's name gives */
	static String idOf(String name) {
		return String.valueOf(Math.abs(name.toLowerCase().hashCode() % 1000));
	}

	private List<String> ids() {
		List<String> l = new ArrayList<String>();
		for (Element u : details.values()) {
			l.add(u.getAttribute("id"));
		}
		return l;
	}

	synchronized List<String> names(String domain) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, Element> e : details.entrySet()) {
			if (domain == null || domain.equals(e.getValue().getAttribute("domainType"))) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	/** @return the site's directory user whose name (saved as domain\\user, user@domain or the account) stands for the same account as this name, or null */
	synchronized String directoryUser(String name) {
		String account = Directory.account(name);
		for (String u : names(AD)) {
			if (account != null && account.equalsIgnoreCase(Directory.account(u))) {
				return u;
			}
		}
		return null;
	}

	synchronized void remove(String name) {
		details.remove(name);
	}

	/** @return the text of a user's property (userProperties attribute), or "" */
	synchronized String property(String name, String attribute) {
		Element p = SiteServer.child(detail(name, LOCAL), "userProperties");
		return p == null ? "" : p.getAttribute(attribute);
	}

	synchronized void setProperty(String name, String attribute, String value) {
		SiteServer.child(detail(name, LOCAL), "userProperties").setAttribute(attribute, value);
	}

	/**
	 * A user as the security window lists and reads it: id, name, whether a user made it (not the
	 * system agent), the saved sections (a set password as SET_PASSWORD), the roles.
	 */
	Element user(Document d, String name) {
		Element x;
		synchronized (this) {
			x = (Element) d.importNode(detail(name, LOCAL), true);
		}
		x.setAttribute("id", site.userId(name));
		x.setAttribute("name", name);
		x.setAttribute("userDefined", String.valueOf(!SiteServer.SYSTEM_AGENT.equals(name)));
		Element props = SiteServer.child(x, "userProperties");
		x.setAttribute("description", props.getAttribute("description"));
		props.setAttribute("accountDisabled", String.valueOf(Boolean.TRUE.equals(site.disabledUsers.get(name))));
		if (site.users.containsKey(name)) {
			props.setAttribute("password", SET_PASSWORD);
		}
		synchronized (site.roles) {
			for (SiteServer.Role r : site.roles.values()) {
				if (r.members.contains(name)) {
					SiteServer.text(x, "roleList", r.id);
				}
			}
		}
		return x;
	}

	/** Answers a user list: every user of one domain with its details. */
	void list(Element result, String domain) {
		Document d = result.getOwnerDocument();
		Element l = d.createElement("users");
		for (String u : names(domain)) {
			l.appendChild(user(d, u));
		}
		result.appendChild(l);
	}

	/**
	 * Saves a user from the security window (id "-1" or "-2" makes a new one): only the sections
	 * sent are replaced; a local user's new password must meet the rules (SET_PASSWORD sent back
	 * keeps the password). Answers the user's id.
	 */
	void save(Element call, String caller, Element result, String domain) throws Fault {
		Element u = SiteServer.firstElement(SiteServer.find(call, "details"));
		if (u == null) {
			throw new Fault("Client", null, "No user given");
		}
		String id = u.getAttribute("id");
		Element props = SiteServer.child(u, "userProperties");
		String given = props == null ? u.getAttribute("name").trim() : props.getAttribute("name").trim();
		boolean isNew = id.isEmpty() || id.startsWith("-");
		String name;
		if (isNew) {
			if (!site.isAdministrator(caller)) {
				throw new Fault("Client", null, "Access denied: only an administrator adds users");
			}
			name = given;
			if (name.isEmpty()) {
				throw new Fault("Client", null, "A user needs a name");
			}
			if (exists(name)) {
				throw new Fault("Client", null, "User name already exists: " + name);
			}
			if (AD.equals(domain) && !site.directory.exists(name)) {
				throw new Fault("Client", null, "Error in authorizing Active Directory user: no such directory account " + name);
			}
		} else {
			name = site.userName(id);
			if (!site.isAdministrator(caller) && !name.equalsIgnoreCase(caller)) {
				throw new Fault("Client", null, "Access denied: a user changes only the own account");
			}
			if (!given.isEmpty() && !given.equals(name)) {
				if (!given.equalsIgnoreCase(name) && exists(given)) {
					throw new Fault("Client", null, "User name already exists: " + given);
				}
				rename(name, given);
				name = given;
			}
		}
		String password = props == null || SET_PASSWORD.equals(props.getAttribute("password")) ? "" : props.getAttribute("password");
		if (LOCAL.equals(domain)) {
			if (isNew || !password.isEmpty()) {
				String min = props != null && !props.getAttribute("minPasswordLength").isEmpty() ? props.getAttribute("minPasswordLength")
						: property(name, "minPasswordLength");
				check(name, password, Integer.parseInt(min.isEmpty() ? "8" : min));
				site.users.put(name, SiteServer.digest(password));
			}
		}
		synchronized (this) {
			Element kept = detail(name, domain);
			for (String section : SECTIONS) {
				Element sent = SiteServer.child(u, section);
				if (sent != null) {
					Element copy = (Element) store.importNode(sent, true);
					copy.removeAttribute("password");
					copy.removeAttribute("verifyPassword");
					kept.replaceChild(copy, SiteServer.child(kept, section));
				}
			}
		}
		if (props != null && !props.getAttribute("accountDisabled").isEmpty()) {
			site.disabledUsers.put(name, Boolean.valueOf(props.getAttribute("accountDisabled")));
		}
		List<Element> roleList = SiteServer.children(u, "roleList");
		if (!roleList.isEmpty()) {
			List<String> ids = new ArrayList<String>();
			for (Element r : roleList) {
				ids.add(r.getTextContent().trim());
			}
			synchronized (site.roles) {
				for (SiteServer.Role r : site.roles.values()) {
					r.members.remove(name);
					if (ids.contains(r.id)) {
						r.members.add(name);
					}
				}
			}
		}
		SiteServer.text(result, "userId", site.userId(name));
	}

	/** Renames a user: the account keeps its id, password, state, sessions and roles. */
	private void rename(String from, String to) {
		synchronized (this) {
			details.put(to, details.remove(from));
			SiteServer.child(details.get(to), "userProperties").setAttribute("name", to);
		}
		move(site.users, from, to);
		move(site.disabledUsers, from, to);
		move(site.lastLogins, from, to);
		site.sessions.replaceAll((token, user) -> user.equals(from) ? to : user);
		synchronized (site.roles) {
			for (SiteServer.Role r : site.roles.values()) {
				r.members.replaceAll(m -> m.equals(from) ? to : m);
			}
		}
	}

	private static <V> void move(Map<String, V> map, String from, String to) {
		V v = map.remove(from);
		if (v != null) {
			map.put(to, v);
		}
	}

	// ------------------------------------------------------------------ passwords

	/** Refuses a password that breaks a rule of GetPasswordComplexityRules or is blocked. */
	void check(String user, String password, int minLength) throws Fault {
		if (password == null || password.length() < minLength) {
			throw new Fault("Client", null, "The password must have at least " + minLength + " characters");
		}
		if (password.length() > 50) {
			throw new Fault("Client", null, "The password must have at most 50 characters");
		}
		for (String b : blocked) {
			if (b.equalsIgnoreCase(password)) {
				throw new Fault("Client", null, "The password is blocked");
			}
		}
		if (password.toLowerCase().contains(user.toLowerCase())) {
			throw new Fault("Client", null, "The password must not contain the user name");
		}
		boolean letter = false;
		boolean digit = false;
		boolean other = false;
		for (char c : password.toCharArray()) {
			letter |= Character.isLetter(c);
			digit |= Character.isDigit(c);
			other |= !Character.isLetterOrDigit(c);
		}
		if (!(letter && digit && other)) {
			throw new Fault("Client", null, "The password must contain a letter, a digit and a special character");
		}
	}

	/** The rules check() applies, as the password dialog lists them. */
	void complexityRules(Element call, Element result) {
		String user = SiteServer.param(call, "userName");
		String min = user != null && exists(user.toLowerCase()) ? property(user.toLowerCase(), "minPasswordLength") : "8";
		Document d = result.getOwnerDocument();
		SiteServer.text(result, "Heading", "A new password must meet these rules:");
		Element all = d.createElement("CompletePasswordValidationRules");
		SiteServer.text(all, "Rule", "It has " + (min.isEmpty() ? "8" : min) + " to 50 characters.");
		SiteServer.text(all, "Rule", "It does not contain the user name.");
		SiteServer.text(all, "Rule", "It is not one of the blocked passwords.");
		result.appendChild(all);
		Element some = d.createElement("ConfigurablePasswordValidationRules");
		SiteServer.text(some, "Heading", "It contains each of:");
		SiteServer.text(some, "Rule", "a letter");
		SiteServer.text(some, "Rule", "a digit");
		SiteServer.text(some, "Rule", "a character that is neither a letter nor a digit");
		result.appendChild(some);
	}

	void blockedList(Element result) {
		Element l = result.getOwnerDocument().createElement("BlockedPasswords");
		synchronized (blocked) {
			for (String b : blocked) {
				SiteServer.text(l, "string", b);
			}
		}
		result.appendChild(l);
	}

	/**
	 * Login that sets a new password (the old one expired or must be changed): the user name and
	 * both passwords come encrypted with the server's public key.
	 */
	void loginResetPassword(Element call, boolean plain, Element result) throws Fault {
		String name = plain ? SiteServer.param(call, "userName") : decryptRsa(SiteServer.param(call, "userName"));
		String old = plain ? SiteServer.param(call, "password") : decryptRsa(SiteServer.param(call, "password"));
		String now = plain ? SiteServer.param(call, "newPassword") : decryptRsa(SiteServer.param(call, "newPassword"));
		String known = name == null ? null : site.users.get(name.toLowerCase());
		if (known == null) {
			throw new Fault("Client", null, "User account does not exist");
		}
		if (!known.equals(SiteServer.digest(old))) {
			throw new Fault("Client", null, "Invalid user password entered");
		}
		if (now.equals(old)) {
			throw new Fault("Client", null, "The new password must differ from the old one");
		}
		name = name(name);
		String min = property(name, "minPasswordLength");
		check(name, now, Integer.parseInt(min.isEmpty() ? "8" : min));
		site.users.put(name, SiteServer.digest(now));
		setProperty(name, "mustChangePassword", "false");
		result.setTextContent("0");
	}

	// ------------------------------------------------------------------ RADIUS

	void radiusConfig(Element result) {
		synchronized (radius) {
			for (Map.Entry<String, String> e : radius.entrySet()) {
				SiteServer.text(result, e.getKey(), e.getValue());
			}
		}
	}

	/** Stores the RADIUS settings the dialog sends; a port outside 0..65535 is refused. */
	void setRadiusConfig(Element call, Element result) throws Fault {
		Map<String, String> sent = new LinkedHashMap<String, String>();
		for (String k : radius.keySet()) {
			String v = SiteServer.param(call, k);
			if (v != null) {
				sent.put(k, v);
			}
		}
		for (String port : new String[] { "ServerPort", "ClientPort" }) {
			if (sent.containsKey(port)) {
				int p;
				try {
					p = Integer.parseInt(sent.get(port));
				} catch (NumberFormatException e) {
					p = -1;
				}
				if (p < 0 || p > 65535) {
					throw new Fault("Client", null, "RADIUS authentication exception:InvalidConfiguration (port " + sent.get(port) + ")");
				}
			}
		}
		synchronized (radius) {
			radius.putAll(sent);
		}
		result.setTextContent("true");
	}

	void radiusStatus(Element result) {
		boolean on;
		synchronized (radius) {
			on = Boolean.parseBoolean(radius.get("Enabled"));
		}
		SiteServer.text(result, "RadiusAuthenticationStatus", on ? "Enabled" : "Disabled");
		timeStamp(result, "GetCurrentTimeResult");
		SiteServer.text(result, "GetExponent", Base64.getEncoder().encodeToString(
				((java.security.interfaces.RSAPublicKey) site.keys.getPublic()).getPublicExponent().toByteArray()));
		SiteServer.text(result, "GetModulus", Base64.getEncoder().encodeToString(
				((java.security.interfaces.RSAPublicKey) site.keys.getPublic()).getModulus().toByteArray()));
	}

	/** The RADIUS users as GetRadiusUsersRmtCmd reads them. */
	void radiusUsers(Element result) {
		Document d = result.getOwnerDocument();
		for (String u : names(RADIUS)) {
			Element x = d.createElement("RadiusUser");
			x.setAttribute("Id", site.userId(u));
			x.setAttribute("Name", u);
			x.setAttribute("accessType", property(u, "accessType"));
			x.setAttribute("accountDisabled", String.valueOf(Boolean.TRUE.equals(site.disabledUsers.get(u))));
			result.appendChild(x);
		}
	}

	/**
	 * Asks the configured RADIUS server (Access-Request, PAP) whether the user may log in.
	 * Refuses with the messages the login panel knows: no server set, no answer, rejected.
	 */
	void radiusAuthenticate(String user, String password) throws Fault {
		String server;
		String secret;
		String nas;
		int port;
		synchronized (radius) {
			server = radius.get("Server");
			secret = radius.get("SharedSecret");
			nas = radius.get("NASIdentifier");
			port = Integer.parseInt(radius.get("ServerPort"));
			if (!Boolean.parseBoolean(radius.get("Enabled")) || server.isEmpty() || secret.isEmpty()) {
				throw new Fault("Client", null, "RADIUS authentication exception:InvalidConfiguration");
			}
		}
		try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
			byte[] authenticator = new byte[16];
			new java.security.SecureRandom().nextBytes(authenticator);
			java.io.ByteArrayOutputStream attributes = new java.io.ByteArrayOutputStream();
			attribute(attributes, 1, user.getBytes(StandardCharsets.UTF_8));
			attribute(attributes, 2, pap(password == null ? "" : password, secret, authenticator));
			if (nas != null && !nas.isEmpty()) {
				attribute(attributes, 32, nas.getBytes(StandardCharsets.UTF_8));
			}
			byte[] a = attributes.toByteArray();
			byte[] packet = new byte[20 + a.length];
			packet[0] = 1;
			packet[1] = (byte) (System.nanoTime() & 0xff);
			packet[2] = (byte) (packet.length >> 8);
			packet[3] = (byte) packet.length;
			System.arraycopy(authenticator, 0, packet, 4, 16);
			System.arraycopy(a, 0, packet, 20, a.length);
			socket.setSoTimeout(3000);
			socket.send(new java.net.DatagramPacket(packet, packet.length, java.net.InetAddress.getByName(server), port));
			byte[] in = new byte[4096];
			java.net.DatagramPacket answer = new java.net.DatagramPacket(in, in.length);
			socket.receive(answer);
			int length = ((in[2] & 0xff) << 8) | (in[3] & 0xff);
			java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
			md5.update(in, 0, 4);
			md5.update(authenticator);
			md5.update(in, 20, Math.max(0, length - 20));
			md5.update(secret.getBytes(StandardCharsets.UTF_8));
			if (in[1] != packet[1] || !Arrays.equals(md5.digest(), Arrays.copyOfRange(in, 4, 20))) {
				throw new Fault("Client", null, "RADIUS authentication exception:InvalidResponse");
			}
			if (in[0] != 2) {
				throw new Fault("Client", null, "RADIUS authentication exception:AccessReject");
			}
		} catch (java.net.SocketTimeoutException e) {
			throw new Fault("Client", null, "RADIUS authentication exception:NoResponse");
		} catch (java.io.IOException | java.security.NoSuchAlgorithmException e) {
			throw new Fault("Client", null, "RADIUS authentication exception:NoResponse (" + e.getMessage() + ")");
		}
	}

	private static void attribute(java.io.ByteArrayOutputStream out, int type, byte[] value) {
		out.write(type);
		out.write(value.length + 2);
		out.write(value, 0, value.length);
	}

	/** The User-Password attribute: the password hidden with the shared secret (RFC 2865 5.2). */
	static byte[] pap(String password, String secret, byte[] authenticator) throws java.security.NoSuchAlgorithmException {
		byte[] p = password.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(p, Math.max(16, (p.length + 15) / 16 * 16));
		byte[] last = authenticator;
		for (int i = 0; i < padded.length; i += 16) {
			java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
			md5.update(secret.getBytes(StandardCharsets.UTF_8));
			md5.update(last);
			byte[] b = md5.digest();
			for (int k = 0; k < 16; k++) {
				padded[i + k] ^= b[k];
			}
			last = Arrays.copyOfRange(padded, i, i + 16);
		}
		return padded;
	}

	static void timeStamp(Element result, String name) {
		Element t = result.getOwnerDocument().createElement(name);
		t.setAttribute("dateTime", java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString());
		result.appendChild(t);
	}

	// ------------------------------------------------------------------ crypto

	/** @return the text the client encrypted (Base64) with the server's public key */
	String decryptRsa(String base64) throws Fault {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, site.keys.getPrivate());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(base64 == null ? "" : base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Fault("Client", null, "Invalid credentials: cannot decrypt");
		}
	}

	/**
	 * Opens an EncryptedData element: the session key (RC2) comes encrypted with the server's
	 * public key in KeyInfo; the content is encrypted with the session key.
	 *
	 * @return the session key and the content
	 */
	Object[] openEncryptedData(Element encryptedData) throws Fault {
		Element keyInfo = SiteServer.find(encryptedData, "KeyInfo");
		Element keyValue = SiteServer.find(keyInfo, "CipherValue");
		if (keyValue == null) {
			throw new Fault("Client", null, "Invalid credentials: no key");
		}
		byte[] key;
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, site.keys.getPrivate());
			// the client sends the key's bytes as text in its default character set
			key = new String(c.doFinal(Base64.getMimeDecoder().decode(keyValue.getTextContent().trim())), Charset.defaultCharset())
					.getBytes(StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			throw new Fault("Client", null, "Invalid credentials: cannot decrypt the key");
		}
		Element data = null;
		for (Element cd : SiteServer.children(encryptedData, "CipherData")) {
			data = cd;
		}
		String content = decryptRc2(key, SiteServer.param(data, "InitVector"), SiteServer.param(data, "CipherValue"));
		return new Object[] { key, content };
	}

	static String decryptRc2(byte[] key, String iv, String value) throws Fault {
		try {
			Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(key.length * 8, Base64.getMimeDecoder().decode(iv)));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Fault("Client", null, "Invalid credentials: cannot decrypt the data");
		}
	}

	/** @return the InitVector and CipherValue (Base64) of a text encrypted with a session key */
	static String[] encryptRc2(byte[] key, String text) {
		try {
			byte[] iv = new byte[8];
			new java.security.SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(key.length * 8, iv));
			return new String[] { Base64.getEncoder().encodeToString(iv),
					Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8))) };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
