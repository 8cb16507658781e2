package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SimulationManager;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.SimulationWS;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The simulation service calls Start Simulation makes (is one running, load the device, start,
 * stop), against the stand-in site server in configuration mode; the client that started a
 * simulation waits while the simulation client runs, also after the simulation client's garbage
 * collections.
 */
public class SimulationCommandsTest {

	@ClassRule
	public static final SiteFixture site = new SiteFixture(ServiceMode.CONFIG, false);

	@Test
	public void aLoadedDeviceIsSimulatedUntilStoppedAndAnUnloadedOneNot() throws Exception {
		assertEquals(Integer.valueOf(0), SimulationWS.IsSimulationStarted());
		// the device must be loaded first
		assertEquals(Integer.valueOf(2), SimulationWS.StartSimulation("Default", "site:ADS1"));
		assertEquals(Integer.valueOf(0), ArchiveWS.LoadSimulationDevice("site:ADS1"));
		assertEquals(Integer.valueOf(0), SimulationWS.StartSimulation("Default", "site:ADS1"));
		assertEquals(Integer.valueOf(1), SimulationWS.IsSimulationStarted());
		// one simulation at a time
		assertEquals(Integer.valueOf(1), SimulationWS.StartSimulation("Default", "site:ADS1"));
		assertEquals(Integer.valueOf(0), SimulationWS.StopSimulation());
		assertEquals(Integer.valueOf(0), SimulationWS.IsSimulationStarted());
		// an unknown device gives no success status (Start Simulation then shows its loading error)
		assertNotEquals(Integer.valueOf(0), ArchiveWS.LoadSimulationDevice("site:NOPE"));
	}

	@Test
	public void theStarterWaitsWhileTheSimulationClientRunsAlsoAfterACollection() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			MetasysProperties.simulationKeepAlivePort = free.getLocalPort();
		}
		// the simulation client opens its keep-alive port, the starting client waits on it
		new SimulationManager().simulationStarted();
		Thread starter = new Thread(() -> new SimulationManager().waitForClose());
		starter.setDaemon(true);
		starter.start();
		for (int i = 0; i < 40 && starter.isAlive(); i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertTrue("the starter saw the simulation close", starter.isAlive());
	}
}
