/*
 * Applet that loads chart XML from its code base plus the datasrc parameter and shows the first
 * parsed chart panel. Any failure, including parsing that returns no panel, is caught and replaced
 * by a label with the error message.
 */
package lt.selmera.chart.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lt.selmera.chart.swing.JChartPanel;

public class XmlApplet extends JApplet {
	public void init() {
		try {
			// Plain concatenation, so datasrc must be a path relative to the code base.
			URL codeBase = new URL(getCodeBase() + getParameter("datasrc"));
			InputStream in = codeBase.openStream();
			getContentPane().setLayout(new BorderLayout());
			
			ChartXMLParser parser = new ChartXMLParser(this);
			
			JPanel panel = parser.getChartPanel(in);
			Container contentPane = new Container();
			// When at least one JChartPanel was built, only the first one is added.
			for (int i = 0; i < panel.getComponentCount(); i++)
				if (panel.getComponent(i) instanceof JChartPanel) {
					getContentPane().add(parser.getJChartPanel(0));
					break;
				}
					
			contentPane = getContentPane();
			contentPane.setBackground(Color.WHITE);
		}
		catch (Exception e) {
			e.printStackTrace();
			getContentPane().add(new JLabel("Unable to load chart data: " + e.getMessage(), JLabel.CENTER));
		}
	}
}
