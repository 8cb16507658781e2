/*
 * Drives the client's security commands against one site server started for the whole class:
 * login, user administration, password rules and reset, and RADIUS and Active Directory settings.
 * Because the server is shared, users and settings saved by one test stay for the others. Each
 * test first logs in as admin so that the session may run admin calls. Refused logins are detected
 * through the exception the command throws, whose lowercased message refusal returns. The RADIUS
 * test answers the server's request from a one-shot UDP responder that decodes the hidden password
 * with the shared secret and signs its reply.
 */
package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.domain.activedirectory.ServiceAccount;
import com.rennovio.domain.activedirectory.ServiceAccounts;
import com.rennovio.domain.security.MetasysUser;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.radius.RadiusRemoteCommands;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.domain.radius.RadiusConfig;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.DefaultSecurityUserModel;
import com.rennovio.metasys.ui.component.security.SecurityConstants;
import com.rennovio.metasys.ui.component.security.SecurityGroupModel;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.site.SiteServer;

/**
 * The security commands as the login panel and the security window send them, against the
 * stand-in site server: encrypted login (local, RADIUS, directory), users with their details,
 * blocked passwords and password rules, the password reset at login, RADIUS and Active Directory
 * settings.
 */
public class SecurityCommandsTest {

	private static SiteServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The server is only started here; each test logs in itself.
		server = SiteFixture.start(ServiceMode.ONLINE);
		// as the main window does at start: logins are then encrypted under the server's key
		AuthenticateUserMcrCmd.getPublicKey();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Logs in as the login controller does (credentials encrypted under the server's key). */
	private static void login(SecurityConstants.DomainType domain, String networkDomain, String user, String password) throws Exception {
		AuthenticateUserMcrCmd cmd = new AuthenticateUserMcrCmd();
		cmd.setDomainType(domain);
		cmd.setUserName(user);
		cmd.setRawPassword(password);
		cmd.setNetworkDomain(networkDomain);
		cmd.execute();
		// A command that ends without throwing but reports failure raises an AssertionError. That
		// is an Error, so refusal does not catch it and the test fails.
		assertTrue(cmd.isSuccessfull());
	}

	private static String refusal(SecurityConstants.DomainType domain, String networkDomain, String user, String password) {
		try {
			login(domain, networkDomain, user, password);
		} catch (Exception e) {
			// Only Exceptions are caught. String.valueOf turns a null message into "null", so the
			// callers' contains checks fail cleanly.
			return String.valueOf(e.getMessage()).toLowerCase();
		}
		fail(user + " must be refused");
		// This line is never reached because fail throws, but the compiler still requires a
		// return.
		return null;
	}

	private static SecurityUserModel newUser(String name, String password) {
		DefaultSecurityUserModel u = new DefaultSecurityUserModel(new MetasysUser());
		// An id of "-1" marks an unsaved user; after a save the server's id no longer starts with
		// "-".
		u.setId("-1");
		u.setName(name);
		u.getUserProperties().setName(name);
		u.getUserProperties().setPassword(password);
		return u;
	}

	@Test
	public void localLoginIsEncryptedAndAWrongPasswordRefused() throws Exception {
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		// Only a successful login leaves a session token.
		assertNotNull(MetasysProperties.getSessionToken());
		assertTrue(refusal(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "nope")
				.contains("invalid user password entered"));
	}

	@Test
	public void aUserIsSavedWithItsDetailsAndABlockedPasswordRefused() throws Exception {
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		SecurityUserModel bob = newUser("bob", "Night#2024x");
		bob.getUserProperties().setDescription("Night operator");
		bob.getUserProfile().setFullName("Bob Night");
		bob.getRoleList().add("2");
		// An empty string is what a successful save returns.
		assertEquals("", SecurityAdminServiceWS.saveUserDetail(bob, null));
		assertTrue(!bob.getId().startsWith("-"));
		SecurityUserModel listed = null;
		for (SecurityUserModel u : SecurityAdminServiceWS.getAllUsers()) {
			if ("bob".equals(u.getName())) {
				listed = u;
			}
		}
		assertNotNull(listed);
		assertEquals("Night operator", listed.getUserProperties().getDescription());
		assertEquals("Bob Night", listed.getUserProfile().getFullName());
		// The second group the server lists must hold exactly one member after bob is saved.
		SecurityGroupModel users = SecurityAdminServiceWS.getAllGroups().get(1);
		assertEquals(1, users.getUsers().size());
		// Logging in as bob proves his password was stored.
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "bob", "Night#2024x");

		// The session now belongs to bob, so admin logs in again before the admin-only calls.
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		assertTrue(LoginServiceRemoteCommands.getBlockedPasswords().contains("password1"));
		assertTrue(LoginServiceRemoteCommands.passwordComplexityRules("admin", "en_US").toString().contains("a digit"));
		try {
			// A blocked password arrives as a RemoteException whose cause message says so.
			SecurityAdminServiceWS.saveUserDetail(newUser("eve", "password1"), null);
			fail("a blocked password must be refused");
		} catch (RemoteException e) {
			assertTrue(String.valueOf(e.getCause().getMessage()).toLowerCase().contains("blocked"));
		}
	}

	@Test
	public void aPasswordThatMustChangeIsResetAtLogin() throws Exception {
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		SecurityUserModel carl = newUser("carl", "Kx#2024ab");
		carl.getUserProperties().setMustChangePassword(Boolean.TRUE);
		SecurityAdminServiceWS.saveUserDetail(carl, null);
		// With the must-change flag set, even the correct password is refused until it has been
		// reset.
		assertTrue(refusal(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "carl", "Kx#2024ab").contains("must change password"));
		try {
			// The reset takes the old password and a new one; a new value that breaks the rules
			// throws CommandExecutionException.
			LoginServiceRemoteCommands.loginResetPassword("carl", "Kx#2024ab", "short");
			fail("a password breaking the rules must be refused");
		} catch (CommandExecutionException e) {
			// refused
		}
		LoginServiceRemoteCommands.loginResetPassword("carl", "Kx#2024ab", "Kx#2025cd");
		// Logging in with the reset value proves that it replaced the old one.
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "carl", "Kx#2025cd");
	}

	/** A RADIUS server of one user: answers Access-Accept for radia / Radia#1, else Access-Reject. */
	private static Thread radiusServer(final DatagramSocket socket, final String secret) {
		// The responder handles one datagram, replies once and ends, so each RADIUS login needs a
		// fresh responder.
		Thread t = new Thread(() -> {
			try {
				byte[] in = new byte[4096];
				DatagramPacket p = new DatagramPacket(in, in.length);
				socket.receive(p);
				// Bytes 4 to 19 hold the request authenticator. Attributes start at offset 20,
				// each a type byte and a length byte counting the header; & 0xff reads that length
				// unsigned.
				byte[] auth = Arrays.copyOfRange(in, 4, 20);
				String user = null;
				byte[] hidden = null;
				for (int i = 20; i < p.getLength(); i += in[i + 1] & 0xff) {
					byte[] v = Arrays.copyOfRange(in, i + 2, i + (in[i + 1] & 0xff));
					if (in[i] == 1) {
						user = new String(v, StandardCharsets.UTF_8);
					} else if (in[i] == 2) {
						hidden = v;
					}
				}
				// Each 16-byte block is XORed with MD5(secret + previous hidden block), and the
				// first block uses the request authenticator. A 7-character password fills one
				// block and leaves 9 zero bytes, which trim strips because it removes characters
				// up to space.
				byte[] last = auth;
				byte[] clear = new byte[hidden.length];
				for (int i = 0; i < hidden.length; i += 16) {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					md5.update(secret.getBytes(StandardCharsets.UTF_8));
					md5.update(last);
					byte[] b = md5.digest();
					for (int k = 0; k < 16; k++) {
						// A request without a type-2 attribute, or one whose hidden value is not a
						// multiple of 16 bytes, throws here. The catch below then sends nothing.
						clear[i + k] = (byte) (hidden[i + k] ^ b[k]);
					}
					last = Arrays.copyOfRange(hidden, i, i + 16);
				}
				boolean ok = "radia".equals(user) && "Radia#1".equals(new String(clear, StandardCharsets.UTF_8).trim());
				// The reply has no attributes. Byte 0 is 2 for accept and 3 for reject, the
				// identifier is copied so the client can match the reply, and the length byte is
				// 20.
				byte[] out = new byte[20];
				out[0] = (byte) (ok ? 2 : 3);
				out[1] = in[1];
				out[3] = 20;
				// The reply signature is MD5 over the first four reply bytes, the request
				// authenticator and the secret, placed in bytes 4 to 19. The client checks it with
				// its own copy of the secret.
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(out, 0, 4);
				md5.update(auth);
				md5.update(secret.getBytes(StandardCharsets.UTF_8));
				System.arraycopy(md5.digest(), 0, out, 4, 16);
				socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				// the test sees no answer
			}
		});
		t.start();
		return t;
	}

	@Test
	public void radiusSettingsAreKeptAndARadiusUserLogsInThroughTheRadiusServer() throws Exception {
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		// Binding to port 0 on loopback yields a free port, and try-with-resources closes the
		// socket after both logins.
		try (DatagramSocket socket = new DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
			RadiusConfig c = RadiusRemoteCommands.getRadiusConfig();
			c.setRadiusAuthenticationEnabled(true);
			c.setRadiusServer("127.0.0.1");
			// 70000 lies outside the UDP port range, so the server answers with a SOAP fault.
			c.setServerPort(70000);
			c.setSharedSecret("s3cret");
			try {
				RadiusRemoteCommands.setRadiusConfig(c);
				fail("a port outside 0..65535 must be refused");
			} catch (com.rennovio.framework.command.remote.SOAPFaultException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("InvalidConfiguration"));
			}
			// The refused save changed nothing, so the port is still 1812.
			assertEquals(1812, RadiusRemoteCommands.getRadiusConfig().getServerPort().intValue());
			// Pointing the port at the socket sends the server's RADIUS requests to the responder.
			c.setServerPort(socket.getLocalPort());
			RadiusRemoteCommands.setRadiusConfig(c);
			assertEquals(socket.getLocalPort(), RadiusRemoteCommands.getRadiusConfig().getServerPort().intValue());
			assertTrue(RadiusRemoteCommands.getRadiusFeatureStatus(false).isRadiusAuthEnabled());

			// No password is stored for this user; the responder decides whether a login is
			// accepted.
			SecurityUserModel radia = newUser("radia", "");
			radia.setDomainType(SecurityConstants.DomainType.RADIUS_DOMAIN);
			SecurityAdminServiceWS.saveRadiusUserDetail(radia, null);
			assertEquals("radia", SecurityAdminServiceWS.getRadiusUsers().get(0).getName());

			Thread t = radiusServer(socket, "s3cret");
			login(SecurityConstants.DomainType.RADIUS_DOMAIN, "RADIUS_DOMAIN", "radia", "Radia#1");
			// Joining before the second responder starts means only one thread ever waits on the
			// socket.
			t.join();
			t = radiusServer(socket, "s3cret");
			assertTrue(refusal(SecurityConstants.DomainType.RADIUS_DOMAIN, "RADIUS_DOMAIN", "radia", "wrong").contains("radius authentication exception"));
			t.join();
		}
	}

	@Test
	public void aDirectoryUserLogsInThroughTheDirectory() throws Exception {
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		ADConfig cfg = ActiveDirectoryRemoteCommands.getADConfig();
		cfg.setEnabled(true);
		assertTrue(ActiveDirectoryRemoteCommands.saveADConfig(cfg, null));
		// Copies the server's directory feature status into the client preferences that the
		// directory logins below run with.
		SystemPreferenceManager.getInstance().setActiveDirectoryStatus(ActiveDirectoryRemoteCommands.getActiveDirectoryFeatureStatus());
		// The first domain is the one passed as the network domain in the directory logins.
		assertEquals("SITE", ActiveDirectoryRemoteCommands.getDomains()[0]);
		ServiceAccounts accounts = ActiveDirectoryRemoteCommands.getADServiceAccounts();
		ServiceAccount service = accounts.getServiceAccount().get(0);
		assertEquals("svc-site", service.getUserName());
		// Because the directory refuses this password, the save throws.
		service.setPassword("not the password");
		try {
			ActiveDirectoryRemoteCommands.saveADServiceAccounts(accounts, null);
			fail("a service account the directory refuses must not be taken");
		} catch (RemoteException e) {
			// refused
		}

		// named as Insert > Active Directory User asks (user@domain), made current (synced) before it is saved
		SecurityUserModel jsmith = newUser("jsmith@SITE", "");
		jsmith.setDomainType(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN);
		SecurityAdminServiceWS.syncADUser(jsmith.getId());
		SecurityAdminServiceWS.saveADUserDetail(jsmith, null);
		// After the save, a sync reports the account as present in the directory.
		assertFalse(SecurityAdminServiceWS.syncADUser(jsmith.getId()).isAdAcctDeleted());
		// The user was saved as jsmith@SITE but logs in with the bare name and SITE as the network
		// domain.
		login(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN, "SITE", "jsmith", "Directory#1");
		assertTrue(refusal(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN, "SITE", "jsmith", "Directory#9")
				.contains("unknown user name or bad password"));

		// single sign-on: the account signed on to this computer, no name or password typed
		login(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN, "Metasys Local", "admin", "admin");
		// Single sign-on matches the operating-system account, lowercased, so that name is saved
		// as a directory user.
		SecurityUserModel me = newUser(System.getProperty("user.name").toLowerCase(), "");
		me.setDomainType(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN);
		SecurityAdminServiceWS.saveADUserDetail(me, null);
		SystemPreferenceManager.getInstance().setSingleSignOn(true);
		try {
			// With single sign-on on only in the client preferences, an empty login fails. Once
			// the server enables it too, the feature status reports both, and the same empty login
			// succeeds.
			assertTrue(refusal(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN, "", "", "").contains("sso login failed"));
			server.setSingleSignOn(true);
			assertTrue(ActiveDirectoryRemoteCommands.getActiveDirectoryFeatureStatus().isAdAndSsoEnabled());
			login(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN, "", "", "");
		} finally {
			// Both switches are reset so that later tests log in normally.
			SystemPreferenceManager.getInstance().setSingleSignOn(false);
			server.setSingleSignOn(false);
		}
	}
}
