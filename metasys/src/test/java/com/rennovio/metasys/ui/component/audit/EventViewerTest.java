package com.rennovio.metasys.ui.component.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.AlarmPane;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * View &gt; Event viewer against the stand-in: the first-commit table model lists the server's
 * events; an annotation added is read back, and an acknowledgement reaches the server and the row;
 * the viewer's Acknowledge and Discard show in its rows and the header at once.
 */
public class EventViewerTest {

	@Rule
	public final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

	@Before
	public void start() throws Exception {
		// what the login controller keeps of the user's rights
		MetasysProperties.userAuthorizationRecord = SecurityAdminServiceWS.getSecurityRecord(FrameworkProperties.userId, "user", "3", true);
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
	}

	@Test
	public void theViewerListsTheServersEventsAndAnnotatesAndAcknowledgesThem() throws Exception {
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_EVENT_VIEWER);
		DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel();
		final EventViewer viewer = (EventViewer) panel.getCurrentViewer();
		SwingUtilities.invokeAndWait(() -> { });
		DefaultEventViewerTableModel model = viewer.getTableModel();
		assertEquals(1, model.getRowCount());
		assertEquals("AV-1", model.getItemAtRow(0));
		assertEquals("High alarm", model.getValueAt(0, 7));
		assertTrue(model.isNeedAck(0));
		assertEquals("site:ADS1/Programming.AV-1", model.getReferenceAtRow(0));

		viewer.addAnnotation(0, "checked the sensor");
		assertTrue(model.hasAnotations(0));
		assertTrue(viewer.getAnnotationText(0).contains("checked the sensor"));

		SwingUtilities.invokeAndWait(() -> viewer.getTable().setRowSelectionInterval(0, 0));
		SwingUtilities.invokeAndWait(() -> model.ackEvent(viewer.getTable().getSelectedRows()));
		assertTrue(model.isAcknwoleged(0));
		assertFalse(model.isNeedAck(0));
		assertEquals("acknowledged", EventRepositoryUserInterfaceWS.updateEventList("site:ADS1", new EventList()).getEventList().get(0).getState());
	}

	private static void click(EventViewer viewer, String key) throws Exception {
		for (Component c : WizardGui.all(viewer, new ArrayList<Component>())) {
			if (c instanceof AbstractButton && LangStringResources.getString(key).equals(((AbstractButton) c).getText())) {
				SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick());
			}
		}
	}

	@Test
	public void theViewersAcknowledgeAndDiscardShowInItsRowAndTheHeaderAtOnce() throws Exception {
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		HeaderFrame header = MetasysComponentDirector.getHeaderFrame();
		header.addComponentChangedListener(director);
		AlarmPane pane = (AlarmPane) header.getAlarmComponent();
		header.startRefresh(0);
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_EVENT_VIEWER);
		final EventViewer viewer = (EventViewer) MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel().getCurrentViewer();
		SwingUtilities.invokeAndWait(() -> viewer.getTable().setRowSelectionInterval(0, 0));
		assertTrue(icon(viewer).startsWith("!"));

		click(viewer, "eventviewer.acknowledge");
		assertEquals(1, viewer.getTableModel().getRowCount());
		assertFalse(icon(viewer).contains("!"));
		assertEquals("acknowledged", pane.getCurrentAlarmEvent().getState());

		click(viewer, "eventviewer.discard");
		assertEquals(0, viewer.getTableModel().getRowCount());
		assertEquals(0, pane.getAlarms().size());
		header.removeComponentChangedListener(director);
	}

	/** @return the marks the icon cell of the first row shows */
	private static String icon(EventViewer viewer) {
		return ((JLabel) viewer.getTable().prepareRenderer(viewer.getTable().getCellRenderer(0, 0), 0, 0)).getText();
	}
}
