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

import com.rennovio.domain.core.Data;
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
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.AlarmPane;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * View &gt; Event viewer against the stand-in: the table model lists the server's
 * events; an annotation added is read back, and an acknowledgement reaches the server and the row;
 * the viewer's Acknowledge and Discard show in its rows and the header at once. A value beyond the
 * limits of the enrollment that watches it raises an alarm, its return within them a return to normal;
 * an alarm's Value column shows the value that raised it.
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

	/** Writes a property as another client would. */
	private static void write(String reference, int property, Data value, int classId) throws Exception {
		ItemMonitoringAndCommandingWS.writePropertyMultiple(reference, property, value, classId, -1);
	}

	private static Data real(float value) {
		Data d = new Data();
		d.setFloatVal(value);
		return d;
	}

	/** @return the row of the event with that unique id */
	private static int row(DefaultEventViewerTableModel model, String id) {
		for (int r = 0; r < model.getRowCount(); r++) {
			if (id.equals(model.getUniqueIdAtRow(r))) {
				return r;
			}
		}
		throw new AssertionError("no event " + id);
	}

	/**
	 * Writes AV-1's values, with EEO-1 (AV-1, limits 50 and 90, deadband 2) reporting without its 30 s
	 * time delay, and opens View &gt; Event viewer.
	 *
	 * @return the viewer's table
	 */
	private static DefaultEventViewerTableModel eventsAfter(float... values) throws Exception {
		Data noDelay = new Data();
		noDelay.setUnsignedShort(0);
		write("site:ADS1/Programming.EEO-1", 113, noDelay, 190);
		for (float v : values) {
			write("site:ADS1/Programming.AV-1", 85, real(v), 165);
		}
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		director.menuItemSelected(MetasysMenuItemSpecification.VIEW_EVENT_VIEWER);
		EventViewer viewer = (EventViewer) MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel().getCurrentViewer();
		SwingUtilities.invokeAndWait(() -> { });
		return viewer.getTableModel();
	}

	@Test
	public void aValueBeyondTheEnrollmentsLimitsRaisesAnAlarmAndItsReturnWithinThemANormal() throws Exception {
		DefaultEventViewerTableModel model = eventsAfter(150f);
		assertEquals(2, model.getRowCount());
		assertEquals("High Alarm", model.getValueAt(row(model, "2"), 1));
		assertEquals("High alarm", model.getValueAt(row(model, "2"), 7));
		assertTrue(model.isNeedAck(row(model, "2")));

		// within the deadband of the high limit the alarm stays; below it, back to normal
		write("site:ADS1/Programming.AV-1", 85, real(89f), 165);
		SwingUtilities.invokeAndWait(() -> model.updateEventList(false));
		assertEquals(2, model.getRowCount());
		write("site:ADS1/Programming.AV-1", 85, real(60f), 165);
		SwingUtilities.invokeAndWait(() -> model.updateEventList(false));
		assertEquals(3, model.getRowCount());
		assertEquals("AV-1", model.getItemAtRow(row(model, "3")));
		assertEquals("Normal", model.getValueAt(row(model, "3"), 1));
		assertFalse(model.isNeedAck(row(model, "3")));
	}

	@Test
	public void anAlarmShowsTheValueThatRaisedIt() throws Exception {
		DefaultEventViewerTableModel model = eventsAfter(150f, 95f);
		assertEquals("150.0 deg F", model.getValueAt(row(model, "2"), 5));
	}

	/** @return the marks the icon cell of the first row shows */
	private static String icon(EventViewer viewer) {
		return ((JLabel) viewer.getTable().prepareRenderer(viewer.getTable().getCellRenderer(0, 0), 0, 0)).getText();
	}
}
