package stubs.site;

import java.util.ArrayList;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import stubs.site.SiteServer.Fault;

/**
 * Part of the stand-in site server: the Active Directory the site authenticates its directory
 * users against. It is an in-memory LDAP directory (UnboundID's InMemoryDirectoryServer) on a
 * free localhost port with one domain, a service account the site binds with to look users up,
 * and a few user accounts (sAMAccountName, password, userAccountControl with the disabled bit).
 * The site logs a directory user in as a directory server would be asked: bind as the service
 * account, find the user's entry, bind as the user with the given password.
 */
final class Directory {

	/** The NetBIOS name of the domain and its LDAP base. */
	static final String DOMAIN = "SITE";
	static final String BASE = "dc=site,dc=local";
	static final String SERVICE_ACCOUNT = "svc-site";
	static final String SERVICE_PASSWORD = "Service#2024";
	/** userAccountControl bit of a disabled account. */
	static final int ACCOUNT_DISABLE = 0x2;

	private final InMemoryDirectoryServer server;
	/** The service account the site binds with (GetServiceAccounts / SaveServiceAccounts). */
	String serviceUser = SERVICE_ACCOUNT;
	String servicePassword = SERVICE_PASSWORD;
	/** Active Directory authentication and single sign-on (the site's AD configuration). */
	boolean enabled;
	boolean singleSignOn;

	Directory() {
		try {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
			config.setSchema(null);
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
			server = new InMemoryDirectoryServer(config);
			server.add(new Entry("dn: " + BASE, "objectClass: domain", "dc: site"));
			server.add(new Entry("dn: ou=Users," + BASE, "objectClass: organizationalUnit", "ou: Users"));
			add(SERVICE_ACCOUNT, SERVICE_PASSWORD, "Site service account", false);
			add("jsmith", "Directory#1", "John Smith", false);
			add("mjones", "Directory#2", "Mary Jones", true);
			// the account signed on to this computer (single sign-on identifies the client by it)
			add(signedOnUser(), "Windows#1", "Signed-on user", false);
			server.startListening();
		} catch (LDAPException | com.unboundid.ldif.LDIFException e) {
			throw new IllegalStateException(e);
		}
	}

	private void add(String account, String password, String fullName, boolean disabled) throws LDAPException, com.unboundid.ldif.LDIFException {
		server.add(new Entry("dn: cn=" + fullName + ",ou=Users," + BASE, "objectClass: user", "cn: " + fullName,
				"sAMAccountName: " + account, "displayName: " + fullName, "userPassword: " + password,
				"userAccountControl: " + (disabled ? 512 | ACCOUNT_DISABLE : 512)));
	}

	/**
	 * @return the directory account of the user signed on to this computer: the client and this
	 *         server run on the same machine, so the server's own account is the client's
	 */
	static String signedOnUser() {
		return System.getProperty("user.name", "user").toLowerCase();
	}

	void stop() {
		server.shutDown(true);
	}

	/** @return the domains users may log in from */
	List<String> domains() {
		List<String> l = new ArrayList<String>();
		l.add(DOMAIN);
		return l;
	}

	/**
	 * @return the account a directory user's name stands for: the user of domain\\user or user@domain
	 *         when the domain is this one (null when it is another), a name without a domain itself
	 */
	static String account(String name) {
		int slash = name.indexOf('\\');
		int at = name.lastIndexOf('@');
		if (slash < 0 && at < 0) {
			return name;
		}
		String domain = slash >= 0 ? name.substring(0, slash) : name.substring(at + 1);
		return DOMAIN.equalsIgnoreCase(domain) ? slash >= 0 ? name.substring(slash + 1) : name.substring(0, at) : null;
	}

	/** @return the user's entry (by any name account() takes), looked up through the service account; null when there is none */
	private SearchResultEntry find(String name) throws Fault {
		String account = account(name);
		if (account == null) {
			return null;
		}
		try (LDAPConnection c = server.getConnection()) {
			try {
				c.bind(dn(serviceUser), servicePassword);
			} catch (LDAPException e) {
				throw new Fault("Client", null, "Error in authorizing Active Directory user: the service account was refused");
			}
			return c.searchForEntry(BASE, SearchScope.SUB, "(sAMAccountName=" + com.unboundid.ldap.sdk.Filter.encodeValue(account) + ")");
		} catch (LDAPException e) {
			throw new Fault("Server", null, "Server is not operational: " + e.getMessage());
		}
	}

	/** The DN of an account, read without the service account (the directory's own lookup). */
	private String dn(String account) throws LDAPException {
		SearchResultEntry e = server.searchForEntry(BASE, SearchScope.SUB, "(sAMAccountName=" + com.unboundid.ldap.sdk.Filter.encodeValue(account) + ")");
		return e == null ? "cn=" + account + ",ou=Users," + BASE : e.getDN();
	}

	boolean exists(String account) throws Fault {
		return find(account) != null;
	}

	/** @return the account's display name; refuses an unknown account, a wrong password, a disabled account */
	String authenticate(String domain, String account, String password) throws Fault {
		if (domain != null && !domain.isEmpty() && !DOMAIN.equalsIgnoreCase(domain)) {
			throw new Fault("Client", null, "Invalid domain value: " + domain);
		}
		SearchResultEntry e = find(account);
		if (e == null) {
			throw new Fault("Client", null, "Unknown user name or bad password");
		}
		if ((e.getAttributeValueAsInteger("userAccountControl") & ACCOUNT_DISABLE) != 0) {
			throw new Fault("Client", null, "User account disabled");
		}
		try (LDAPConnection c = server.getConnection()) {
			c.bind(e.getDN(), password == null ? "" : password);
		} catch (LDAPException x) {
			throw new Fault("Client", null, "Unknown user name or bad password");
		}
		return e.getAttributeValue("displayName");
	}

	/** @return whether the directory account is disabled */
	boolean disabled(String account) throws Fault {
		SearchResultEntry e = find(account);
		return e == null || (e.getAttributeValueAsInteger("userAccountControl") & ACCOUNT_DISABLE) != 0;
	}
}
