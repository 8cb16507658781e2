package lt.selmera.chart.web;

import java.awt.Dimension;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import lt.selmera.chart.View;
import lt.selmera.chart.servlet.ChartServlet;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.xml.ChartXMLParser;
import lt.selmera.chart.xml.objects.Chart;

/**
 * The image servlet of the web application: a PNG of the first chart of a chart XML file of
 * the application, {@code /ImageServlet?datasrc=/chart.xml}, 400 by 300 pixels.
 */
public class XmlImageServlet extends ChartServlet {

	private static final long serialVersionUID = 1L;

	protected View createChart(HttpServletRequest req) throws ServletException {
		String datasrc = req.getParameter("datasrc");
		InputStream in = datasrc == null ? null : getServletContext().getResourceAsStream(datasrc);
		if (in == null)
			return null;
		Vector charts = ChartXMLParser.getCharts(in);
		if (charts == null || charts.isEmpty())
			return null;
		Dimension size = getPreferredSize();
		JChartPanel panel = new ChartXMLParser(getServletContext(), size.width, size.height)
				.getPanel((Chart) charts.get(0));
		return panel == null ? null : panel.getView();
	}
}
