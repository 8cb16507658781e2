/*
 * Runs a JApplet as a standalone window: the applet is initialised in the content pane, started
 * when the window opens, and stopped, destroyed and followed by JVM exit on close.
 */
package lt.selmera.swing.applet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class AppletFrame extends JFrame {
	public AppletFrame(final JApplet applet, String s, Dimension dimension) {
        this.setTitle(s);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.getContentPane().add(applet);
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent windowevent) {
				applet.start();
			}

			public void windowClosing(WindowEvent windowevent) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
        this.setSize(dimension);
		Dimension dimension1 = getToolkit().getScreenSize();
		// Offsets by a third of the spare screen space, e.g. a 1200-wide screen and a 600-wide
		// frame give x = 200.
		this.setLocation(new Point((dimension1.width - dimension.width) / 3,
				(dimension1.height - dimension.height) / 3));
		this.show();
	}
}
