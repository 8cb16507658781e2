package stubs.router;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an MS/TP router: the box that joins a trunk of field controllers (one MS/TP network,
 * by its network number) to the IP network, reached over UDP. The site's ActionQ sends it the backup
 * (read) and restore (write) of field controllers' configuration. Text datagrams:
 * "READ network controller" answers "OK data", "WRITE network controller data" answers "OK"; anything
 * wrong answers "ERROR reason". It listens on this machine only.
 */
public class MstpRouter implements Runnable {

	private final DatagramSocket socket;
	private final int network;
	private final Map<String, String> controllers = new ConcurrentHashMap<String, String>();
	private volatile boolean running;

	/**
	 * @param port the UDP port (0: any free one)
	 * @param network the MS/TP network number of its trunk
	 */
	public MstpRouter(int port, int network) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.network = network;
	}

	/**
	 * Runs a router: port, network number, then its controllers as name=configuration
	 * (e.g. 47808 65001 FC-1=setpoints FC-2=setpoints).
	 */
	public static void main(String[] args) throws SocketException {
		MstpRouter r = new MstpRouter(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		for (int i = 2; i < args.length; i++) {
			String[] c = args[i].split("=", 2);
			r.addController(c[0], c.length > 1 ? c[1] : "");
		}
		r.running = true;
		System.out.println("MS/TP router stand-in on UDP port " + r.getPort() + ", network " + r.network);
		r.run();
	}

	/** Puts a field controller on the trunk with its configuration. */
	public void addController(String name, String configuration) {
		controllers.put(name, configuration);
	}

	/** @return a field controller's configuration, or null when it is not on the trunk */
	public String getConfiguration(String name) {
		return controllers.get(name);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		running = true;
		Thread t = new Thread(this, "MS/TP router stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		running = false;
		socket.close();
	}

	public void run() {
		byte[] buf = new byte[65000];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] answer = answer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	String answer(String request) {
		String[] parts = request.split(" ", 4);
		if (parts.length < 3) {
			return "ERROR bad request";
		}
		if (!String.valueOf(network).equals(parts[1])) {
			return "ERROR no route to network " + parts[1];
		}
		String name = parts[2];
		if ("READ".equals(parts[0])) {
			String c = controllers.get(name);
			return c == null ? "ERROR no controller " + name + " on network " + network : "OK " + c;
		}
		if ("WRITE".equals(parts[0]) && parts.length == 4) {
			if (!controllers.containsKey(name)) {
				return "ERROR no controller " + name + " on network " + network;
			}
			controllers.put(name, parts[3]);
			return "OK";
		}
		return "ERROR bad request";
	}

	/**
	 * Sends one request to a router and waits for its answer.
	 *
	 * @throws IOException when the router does not answer in time
	 */
	public static String request(String host, int port, String request, int timeoutMillis) throws IOException {
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(timeoutMillis);
			byte[] b = request.getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
			byte[] buf = new byte[65000];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (SocketTimeoutException e) {
				throw new IOException("No answer from the router at " + host + ":" + port);
			}
			return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
		}
	}
}
