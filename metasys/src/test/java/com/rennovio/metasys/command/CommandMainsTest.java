package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.AddAuditAnnotationRmtCmd;
import com.rennovio.metasys.command.remote.AddEventAnnotationRmtCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.WriteFileStringRmtCmd;

import java.io.StringWriter;
import java.security.Permission;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The main methods of the command classes (the developers' harnesses), run in a client that is
 * logged in to the stand-in site server, as they were run beside a running client.
 */
public class CommandMainsTest {

	@ClassRule
	public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

	/** @return what the harness logged */
	private static String logOf(Runnable harness) {
		StringWriter out = new StringWriter();
		WriterAppender a = new WriterAppender(new SimpleLayout(), out);
		Logger root = Logger.getRootLogger();
		Level level = root.getLevel();
		root.setLevel(Level.DEBUG);
		root.addAppender(a);
		try {
			harness.run();
		} finally {
			root.removeAppender(a);
			root.setLevel(level);
		}
		return out.toString();
	}

	@Test
	public void theAnnotationHarnessesAnnotateAtTheServer() {
		logOf(() -> AddAuditAnnotationRmtCmd.main(new String[0]));
		assertTrue(site.server().getAuditLog().toString(), site.server().getAuditLog().contains("admin annotated: wow"));
		String log = logOf(() -> AddEventAnnotationRmtCmd.main(new String[0]));
		assertTrue(log, log.contains("out: ") && !log.contains("test error"));
	}

	@Test
	public void theViewHarnessLogsTheServersRefusalOfItsDevice() {
		// the harness asks for N50.Programming.AV-1, which this site does not have
		String log = logOf(() -> GetViewRemoteCmd.main(new String[0]));
		assertTrue(log, log.contains("ERROR") && log.contains("Unknown object N50.Programming.AV-1"));
		// these two swallow what the server answers (import without a name, N50's acknowledged list)
		logOf(() -> ImportArchiveDataRmtCmd.main(new String[0]));
		logOf(() -> {
			try {
				GetAcknowledgedEventsListRmtCmd.main(new String[0]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Turns the harness's System.exit into an exception carrying the status. */
	private static final class Exit extends SecurityException {
		private static final long serialVersionUID = 1L;
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void theFileHarnessWritesAUserTreeAndExitsWithZero() throws Exception {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		int status = -2;
		try {
			WriteFileStringRmtCmd.main(new String[0]);
		} catch (Exit e) {
			status = e.status;
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status);
		assertEquals("<hello> <world/> </hello>", ItemMonitoringAndCommandingWS.readFile("apu:apu/$site.UserTrees.Navigation Tree1", 902));
	}
}
