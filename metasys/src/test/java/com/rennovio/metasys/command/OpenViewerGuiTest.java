package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rennovio.framework.ui.component.ComponentChangedEvent;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;

import stubs.site.SiteServer;

/**
 * An item's viewer opens through the OpenViewerMcrCmd as the director maps it: the item
 * asked for is shown with the server's views in the default display panel (the command sets the
 * window's wait cursor: profile gui).
 */
public class OpenViewerGuiTest {

	private SiteServer server;

	@Before
	public void start() throws Exception {
		server = SiteFixture.login(ServiceMode.ONLINE);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theItemsViewerOpensInTheDefaultPanel() throws Exception {
		MetasysComponentDirector director = SiteFixture.director();
		DefaultNavNodeModel node = new DefaultNavNodeModel("site:ADS1/Programming.AV-1");
		node.setLabel("AV-1");
		node.setClassId(Integer.valueOf(165));
		director.componentChanged(new ComponentChangedEvent(new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(node))));
		DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
		assertTrue(panel.getCurrentViewer() instanceof TabbedItemViewer);
		assertEquals("site:ADS1/Programming.AV-1", panel.getCurrentViewer().getReference());
	}
}
