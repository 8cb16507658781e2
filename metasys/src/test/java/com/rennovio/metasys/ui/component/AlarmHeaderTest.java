/*
 * Drives the header's alarm pane through one full cycle against the fixture's server. The director
 * is made the listener of both the header and the pane, so events fired on the pane reach the
 * commands. Each step is checked in the pane and also in the event list the server returns:
 * refresh, then acknowledge, then discard. The steps must run in this order, because each one
 * relies on the event state the step before left on the server.
 */
package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.GetAcknowledgedEventsListRmtCmd;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.ui.component.event.AlarmPaneEvent;

import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The header's alarm pane against the stand-in server: the site's alarm shows and sounds, the
 * Acknowledge and Discard buttons go through the director to the commands and change
 * the event on the server.
 */
public class AlarmHeaderTest {

	@Rule
	public final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

	@Before
	public void start() throws Exception {
		// Runs before each test and ahead of the director being built, so code that reads the
		// framework's root node sees the site under test.
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
	}

	@Test
	public void anAlarmShowsInTheHeaderAndIsAcknowledgedAndDiscardedOnTheServer() throws Exception {
		MetasysComponentDirector director = new MetasysComponentDirector();
		director.initializeMap();
		HeaderFrame header = MetasysComponentDirector.getHeaderFrame();
		AlarmPane pane = (AlarmPane) header.getAlarmComponent();
		// Without these two registrations the Acknowledge and Discard events below would go to no
		// listener and the server would never see them.
		header.addComponentChangedListener(director);
		pane.addComponentChangedListener(director);

		// The assertions run right after this call with no polling, so the pane must already hold
		// the one alarm when the call returns.
		header.startRefresh(0);
		assertEquals(1, pane.getAlarms().size());
		assertEquals("High alarm", pane.getCurrentAlarmEvent().getMessage());
		assertEquals("site:ADS1/Programming.AV-1", pane.getItemReference());
		assertTrue(pane.isAlarmSounding());

		pane.fireComponentChangedEvent(new AlarmPaneEvent.Acknowledge(new ObjectInstanceWrapper(pane)));
		// Passing an empty list asks the server for the site's current events, so the state read
		// here is the server's own, not the pane's copy.
		EventList onServer = EventRepositoryUserInterfaceWS.updateEventList("site:ADS1", new EventList());
		assertEquals("acknowledged", onServer.getEventList().get(0).getState());
		assertEquals("acknowledged", pane.getCurrentAlarmEvent().getState());
		assertFalse(pane.isAlarmSounding());
		Properties props = new Properties();
		// The command reads its settings from a properties resource that sits next to its class;
		// it is given a reference before processCommand is called.
		props.load(GetAcknowledgedEventsListRmtCmd.class.getResourceAsStream("GetAcknowledgedEventsListRmtCmd.properties"));
		GetAcknowledgedEventsListRmtCmd acknowledged = new GetAcknowledgedEventsListRmtCmd(props);
		acknowledged.setReference("site:ADS1");
		acknowledged.processCommand();
		// The first listed event's string form, event number then state, shows that the
		// acknowledgement is visible through the command path too.
		assertEquals("1 (acknowledged)", String.valueOf(acknowledged.getEventList().iterator().next()));

		pane.fireComponentChangedEvent(new AlarmPaneEvent.Discard(new ObjectInstanceWrapper(pane)));
		// Discarding removes the event from the server's list completely, and the pane then has no
		// current alarm.
		assertTrue(EventRepositoryUserInterfaceWS.updateEventList("site:ADS1", new EventList()).getEventList().isEmpty());
		assertNull(pane.getCurrentAlarmEvent());
	}
}
