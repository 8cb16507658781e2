package com.rennovio.metasys;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Tells the client that started a simulation when the simulation client has closed. The
 * simulation client listens on the keep-alive port of localhost; the starter connects and waits
 * until the connection ends, which happens when the simulation client's process ends.
 */
public class SimulationManager {

	private static final Logger logger = Logger.getLogger(SimulationManager.class);
	private ServerSocket keepAlive;
	/** the accepted keep-alive connections: a dropped socket would be closed when it is collected */
	private final List<Socket> accepted = new ArrayList<Socket>();

	/**
	 * Called in the simulation client: opens the keep-alive port.
	 */
	public synchronized void simulationStarted() {
		if (keepAlive != null) {
			return;
		}
		try {
			keepAlive = new ServerSocket(MetasysProperties.simulationKeepAlivePort, 5, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			logger.error("Unable to open the simulation keep-alive port " + MetasysProperties.simulationKeepAlivePort, e);
			return;
		}
		Thread t = new Thread(() -> {
			while (!keepAlive.isClosed()) {
				try {
					accepted.add(keepAlive.accept()); // held open until this process ends
				} catch (IOException e) {
					return;
				}
			}
		}, "Simulation keep-alive");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Called in the starting client: waits for the simulation client to open its port (at most
	 * the simulation start timeout), then until it closes.
	 */
	public void waitForClose() {
		long end = System.currentTimeMillis() + MetasysProperties.simulationStartTimeout;
		Socket s = null;
		while (s == null) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), MetasysProperties.simulationKeepAlivePort);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					logger.warn("The simulation did not start in time.");
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		try (Socket socket = s; InputStream in = socket.getInputStream()) {
			while (in.read() >= 0) {
				// nothing is sent; read until the simulation side closes
			}
		} catch (IOException e) {
			// closed
		}
	}
}
