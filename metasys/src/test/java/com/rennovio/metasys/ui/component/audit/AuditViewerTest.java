/*
 * Starts a site server for each test, points the framework at it, logs in as admin and roots
 * navigation at site:ADS1, then stops the server after the test. Each test first makes audit
 * entries through remote commands. It then opens the audit viewer through the component director's
 * menu and compares the viewer's table model with the server's own audit log. The setup order
 * matters: properties need the server's port, and the login must come before any command is
 * audited.
 */
package com.rennovio.metasys.ui.component.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.objects.Objects;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.remote.AuditMessageFactory;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;

import stubs.site.SiteServer;

/**
 * View &gt; Audit viewer against the stand-in: the site's audit trail is listed through the
 * UpdateAuditListRmtCmd, and an annotation added to an entry is kept on the server; a
 * command sent and a value written are listed under the user who did them.
 */
public class AuditViewerTest {

	private SiteServer server;

	@Before
	public void start() throws Exception {
		// The URL below is built from getPort() after start(), so it uses whatever port the server
		// actually bound rather than the 0 passed in.
		server = new SiteServer(0);
		server.start();
		FrameworkProperties.getFrameworkPropertiesInstance(new ServerAddress("http://localhost:" + server.getPort() + ServiceMode.ONLINE.getRootLocation()));
		MetasysProperties.getMetasysPropertiesInstance(ServiceMode.ONLINE);
		// Entries made after this login carry the user "admin", which the tests below expect in
		// the user column.
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
	}

	@After
	public void stop() {
		// The server is stopped after every test, so the next test starts with a new server and
		// its own audit log.
		server.stop();
	}

	/**
	 * Builds a director and initializes its map before selecting the menu item, then takes the
	 * viewer from the active display panel; the cast fails if that panel shows another viewer.
	 */
	private static DefaultAuditViewerTableModel openViewer() {
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER);
		DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel();
		return ((AuditViewer) panel.getCurrentViewer()).getTableModel();
	}

	@Test
	public void theTrailIsListedAndAnEntryAnnotated() throws Exception {
		// Makes sure the log holds at least one entry, so the last row index computed below is
		// never negative.
		AuditMessageFactory.sendAllItemsOrganizerAuditMessage(null);
		DefaultAuditViewerTableModel model = openViewer();
		// With, say, 3 entries in the server's log, the model must show 3 rows, and row 2 is the
		// newest.
		int rows = server.getAuditLog().size();
		assertEquals(rows, model.getRowCount());
		int last = rows - 1;
		assertEquals("admin", model.getUserAtRow(last));
		assertEquals(server.getAuditLog().get(last), model.getDescriptionAtRow(last));
		assertFalse(model.hasAnnotations(last));

		model.addAnnotation(last, "reorganized for the new wing");
		assertTrue(model.hasAnnotations(last));
		// annotating is itself audited: the trail grows by the annotation's entry
		assertEquals(rows + 1, model.getRowCount());
	}

	@Test
	public void anAnnotationThatCannotBeSentIsReported() throws Exception {
		AuditMessageFactory.sendAllItemsOrganizerAuditMessage(null);
		DefaultAuditViewerTableModel model = openViewer();
		// The row index is taken while the server is up; only the annotation's send then meets the
		// stopped server.
		int last = model.getRowCount() - 1;
		// the site goes off line before the annotation is sent
		server.stop();
		assertThrows(CommandExecutionException.class, () -> model.addAnnotation(last, "reorganized for the new wing"));
	}

	@Test
	public void aCommandAndAWrittenValueAreListedUnderTheirUser() throws Exception {
		Command active = new Command();
		active.setId("2");
		// The command is sent before the value is written, so with N rows the command sits at row
		// N-2 and the write at N-1.
		ItemMonitoringAndCommandingWS.sendCommand("site:ADS1/Programming.BV-1", active);
		Data value = new Data();
		value.setFloatVal(new FloatPointer(66.25f));
		com.rennovio.domain.getview.Object av = new com.rennovio.domain.getview.Object();
		av.setRef("site:ADS1/Programming.AV-1");
		av.setProperty(java.util.Collections.singletonList(new Property(value, 85)));
		Objects objects = new Objects();
		objects.addObject(av);
		ItemMonitoringAndCommandingWS.writePropertyMultiple(objects, "site:ADS1/Programming.AV-1", 16, null, null);

		DefaultAuditViewerTableModel model = openViewer();
		int last = model.getRowCount() - 1;
		assertEquals("admin", model.getUserAtRow(last - 1));
		assertTrue(model.getDescriptionAtRow(last - 1), model.getDescriptionAtRow(last - 1).contains("command 2 to site:ADS1/Programming.BV-1"));
		assertEquals("admin", model.getUserAtRow(last));
		assertTrue(model.getDescriptionAtRow(last), model.getDescriptionAtRow(last).endsWith("site:ADS1/Programming.AV-1: 66.25"));
	}
}
