/*
 * Opens the action queue viewer through the director's menu handling against a site server that a
 * per-test rule starts in configuration mode and logs in to. The test compares the viewer's
 * entries with the server's stored queue and the viewer's entry-count label. It then checks that
 * selecting the menu item again keeps the same viewer. The root node is set to the device before
 * each test, after the rule has started the server.
 */
package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.actionq.ActionQueueUI;

/**
 * View &gt; Action queue (configuration mode) through the ActionQueueUIMcrCmd: the
 * viewer opens in the default panel with the site's queue as the server keeps it, and a second
 * request shows the same viewer again.
 */
public class ActionQueueTest {

	/**
	 * As a per-test rule, it starts the server, points the client at it and logs in before each
	 * test, then stops it after; false skips the director, because the test builds its own.
	 */
	@Rule
	public final SiteFixture site = new SiteFixture(ServiceMode.CONFIG, false);

	@Before
	public void start() throws Exception {
		// Sets the client's root node to the device before the viewer is opened.
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
	}

	/**
	 * Collects label texts depth-first, descending into every component that is a container but
	 * not a label.
	 */
	private static java.util.List<String> texts(java.awt.Container c) {
		java.util.List<String> l = new java.util.ArrayList<String>();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) {
				l.add(((javax.swing.JLabel) k).getText());
			} else if (k instanceof java.awt.Container) {
				l.addAll(texts((java.awt.Container) k));
			}
		}
		return l;
	}

	@Test
	public void theQueueOpensWithTheSitesEntriesAndOnlyOnce() throws Exception {
		MetasysComponentDirector director = new MetasysComponentDirector();
		// Loads the director's command map before the menu selection is dispatched through it.
		director.initializeMap();
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_ACTION_Q);
		// Waits on an empty task so that work the selection posted to the event thread has run
		// before the panel is inspected.
		SwingUtilities.invokeAndWait(() -> { });
		DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
		assertTrue(panel.getCurrentViewer() instanceof ActionQueueUI);
		ActionQueueUI queue = (ActionQueueUI) panel.getCurrentViewer();
		// The entries must equal the action queue the server keeps for the device.
		assertEquals(site.server().getArchives().getDevices().getActionQ(), queue.getEntries());
		// read, not refused: the viewer says how many entries the site holds
		assertTrue(texts(queue).contains(queue.getEntries().size() + " " + LangStringResources.getString("actionq.entries")));

		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_ACTION_Q);
		SwingUtilities.invokeAndWait(() -> { });
		// The second selection must leave the same viewer instance showing rather than create
		// another.
		assertSame(queue, panel.getCurrentViewer());
	}
}
