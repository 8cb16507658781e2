package lt.selmera.chart.web;

import java.net.URL;

import org.eclipse.jetty.ee8.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.ee8.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Serves the chart web application (the servlets, JSP tags and JSF components of
 * lt.selmera.chart.xml and lt.selmera.chart.servlet) in Jetty's ee8 container on this machine.
 * <p>
 * Usage: {@code WebStart [port]}, port 8080 by default; then open
 * {@code http://localhost:<port>/index.jsf}.
 */
public class WebStart {

	/** Container jars whose tag libraries and faces configurations the web application uses. */
	private static final String CONTAINER_JARS = ".*/myfaces-impl-[^/]*\\.jar$|.*/myfaces-api-[^/]*\\.jar$";

	/**
	 * Creates a server for the web application at the context root, listening on localhost.
	 *
	 * @param port the port, or 0 for any free port
	 */
	public static Server createServer(int port) {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		URL webapp = WebStart.class.getResource("webapp");
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setWar(webapp.toExternalForm());
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", CONTAINER_JARS);
		context.addServletContainerInitializer(new JettyJasperInitializer());
		server.setHandler(context);
		return server;
	}

	/**
	 * @return the port the started server listens on
	 */
	public static int getPort(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = createServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// a stop of the program (Ctrl-C, SIGTERM) stops the server and destroys the web application
		server.setStopAtShutdown(true);
		server.start();
		System.out.println("chart web application: http://localhost:" + getPort(server) + "/index.jsf");
		server.join();
	}
}
