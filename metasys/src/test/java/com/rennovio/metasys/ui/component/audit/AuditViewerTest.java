package com.rennovio.metasys.ui.component.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.remote.AuditMessageFactory;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;

import stubs.site.SiteServer;

/**
 * View &gt; Audit viewer against the stand-in: the site's audit trail is listed through the
 * first-commit UpdateAuditListRmtCmd, and an annotation added to an entry is kept on the server.
 */
public class AuditViewerTest {

	private SiteServer server;

	@Before
	public void start() throws Exception {
		server = new SiteServer(0);
		server.start();
		FrameworkProperties.getFrameworkPropertiesInstance(new ServerAddress("http://localhost:" + server.getPort() + ServiceMode.ONLINE.getRootLocation()));
		MetasysProperties.getMetasysPropertiesInstance(ServiceMode.ONLINE);
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theTrailIsListedAndAnEntryAnnotated() throws Exception {
		AuditMessageFactory.sendAllItemsOrganizerAuditMessage(null);
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER);
		DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel();
		DefaultAuditViewerTableModel model = ((AuditViewer) panel.getCurrentViewer()).getTableModel();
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
}
