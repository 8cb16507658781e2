package lt.selmera.chart.xml;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Hosts {@link XmlApplet} in a window, as a browser would: the applet reads the chart XML
 * file named by its datasrc parameter, relative to its code base.
 * <p>
 * Usage: {@code XmlAppletViewer chart.xml [width height]}; the code base is the folder of the
 * file.
 */
public class XmlAppletViewer implements AppletStub {

	private final URL codeBase;
	private final String datasrc;

	public XmlAppletViewer(URL codeBase, String datasrc) {
		this.codeBase = codeBase;
		this.datasrc = datasrc;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return "datasrc".equals(name) ? datasrc : null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]).getAbsoluteFile();
		int width = args.length > 2 ? Integer.parseInt(args[1]) : 500;
		int height = args.length > 2 ? Integer.parseInt(args[2]) : 400;

		XmlApplet applet = new XmlApplet();
		applet.setStub(new XmlAppletViewer(file.getParentFile().toURI().toURL(), file.getName()));
		applet.setSize(width, height);
		applet.init();
		applet.start();

		JFrame frame = new JFrame("XmlApplet: " + file.getName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.setSize(width, height);
		frame.setVisible(true);
	}
}
