package lt.selmera.chart.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.xml.charts.Chart2DFactory;
import lt.selmera.chart.xml.charts.Chart3DFactory;
import lt.selmera.chart.xml.charts.ChartInterface;
import lt.selmera.chart.xml.charts.Pseudo3DFactory;
import lt.selmera.chart.xml.charts.RadarFactory;
import lt.selmera.chart.xml.objects.Chart;

import org.xml.sax.SAXException;

/**
 * Class that loads the XML with charts definitions and
 * builds chart panel instances from them.
 * <p>
 * Chart may belong to one of the types:
 * <li>{@code chart2d};</li>
 * <li>{@code chart3d};</li>
 * <li>{@code pseudo3d};</li>
 * <li>{@code radar}.</li>
 */
public class ChartXMLParser {
	private JApplet applet = null;
	private ServletContext servletContext = null;
	public void setImageMap(AjaxImageMap imageMap) {
		this.imageMap = imageMap;
	}

	private int width = 0;
	private int height = 0;

	private ArrayList chartPanels = new ArrayList();
	private Vector charts;
	private boolean pathsResolved = false;
	private AjaxImageMap imageMap = NullAjaxImageMap.instance;

	public ChartXMLParser() {
	}

	public ChartXMLParser(JApplet app) {
		applet = app;
	}

	public ChartXMLParser(ServletContext servletContext, int width, int height) {
		this.width = width;
		this.height = height;
		this.servletContext = servletContext;
	}

	/**
	 * Parses the chart definitions and returns a panel holding a
	 * {@code JChartPanel} for each of them.
	 * 
	 * @param in XML input
	 * @return the panel, or null if parsing failed
	 */
	public synchronized JPanel getChartPanel(InputStream in) {
		chartPanels.clear();
		pathsResolved = false;

		XMLHandler xmlHandler = new XMLHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(true);

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setOpaque(false);

		SAXParser parser = null;

		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser = spf.newSAXParser();
			parser.parse(in, xmlHandler);
			
			charts = xmlHandler.getChart().getCharts();
			for (int i = 0; i < charts.size(); i++) {
				JChartPanel chartPanel = null; 
				pathsResolved = false;
				chartPanel = getPanel((Chart)charts.get(i));
				if (chartPanel == null)
					return null;
				chartPanels.add(chartPanel);
				panel.add(chartPanel);
			}
			
			panel.setSize(width, height);
			return panel;
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Parses the chart definitions into {@code Chart} objects.
	 * 
	 * @param in XML input
	 * @return vector of {@code Chart} instances, or null if parsing failed
	 */
	public static Vector getCharts(InputStream in) {
		
		XMLHandler xmlHandler = new XMLHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(true);

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setOpaque(false);

		SAXParser parser = null;

		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser = spf.newSAXParser();
			parser.parse(in, xmlHandler);
			
			return  xmlHandler.getChart().getCharts();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return null;

	}
	/**
	 * Build the instance of chart panel up on the object chart definition.
	 * 
	 * @param chart
	 * @return JChartPanel or null if it could not be built
	 */
	public synchronized JChartPanel getPanel(Chart chart) {
		ChartInterface chartFactory = null;
		
		try {
			applyDefaultSize(chart);

			if (!pathsResolved) {
				resolvePaths(chart);
				pathsResolved = true;
			}

			if (chart.getType().toLowerCase().equalsIgnoreCase("chart2d")) {
				chartFactory = new Chart2DFactory(chart, imageMap);
			}
			else if (chart.getType().toLowerCase().equalsIgnoreCase("chart3d")) {
				chartFactory = new Chart3DFactory(chart, imageMap);
			}
			else if (chart.getType().toLowerCase().equalsIgnoreCase("pseudo3d")) {
				chartFactory = new Pseudo3DFactory(chart, imageMap);
			}
			else if (chart.getType().toLowerCase().equalsIgnoreCase("radar")) {
				chartFactory = new RadarFactory(chart, imageMap);

			}
			JChartPanel panel = chartFactory.getChart();
			// with no image map to fill (an applet), the panel keeps its own hot spots for tool tips
			if (imageMap == NullAjaxImageMap.instance)
				panel.setHotSpotMap(new SimpleHotSpotMap());

			width = Math.max(chart.getLeft() + chart.getWidth(), width);
			height = Math.max(chart.getTop()  + chart.getHeight(), height);

			panel.setSize(width, height);

			panel.setBackground(chart.getBgcolor());

			return panel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *  Resolve pathnames for the images against the applet code base or
	 *  the servlet context.
	 *  
	 *  @param    chart   chart object
	 */
	private void resolvePaths(Chart chart) {
		//Resolve the background image path
		if (chart.getBgimage() != null) {
			if (applet != null) {
				try {
					String path = chart.getBgimage();
					if (!path.startsWith("http://")) {
						path = applet.getCodeBase() + path;
						chart.setBgimage(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			
			if (servletContext != null) {
				String path = servletContext.getRealPath(chart.getBgimage());
				chart.setBgimage(path);
			}
		}

		// Resolve pathnames for the series images
		for (int i = 0; i < chart.getChartdata().getSeriesCount(); i++) {
			if (chart.getChartdata().getSeries(i).getData(0).getFile() != null) {
				if (applet != null) {
					try {
						String path = chart.getChartdata().getSeries(i).getData(0).getFile();
						if (!path.startsWith("http://")) {
							path = applet.getCodeBase() + path;
							chart.getChartdata().getSeries(i).getData(0).setFile(path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 

				if (servletContext != null) {
					try {
						String path = chart.getChartdata().getSeries(i).getData(0).getFile();
						path = servletContext.getRealPath(path);
						chart.getChartdata().getSeries(i).getData(0).setFile(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}    
		}       
	}

	/**
	 * Sets chart size to default values.
	 *  
	 * @param    chart   the chart object
	 */
	private void applyDefaultSize(Chart chart) {
		if (chart.getHeight() == 0) {
			if (applet != null)
				chart.setHeight(applet.getHeight());
			else if (servletContext != null)
				chart.setHeight(height);
			else
				chart.setHeight(200);

		}

		if (chart.getWidth() == 0) {
			if (applet != null)
				chart.setWidth(applet.getWidth());
			else if (servletContext != null)
				chart.setWidth(width);
			else
				chart.setWidth(300);
		}
	}
	/**
	 * Returns the vector of chart objects parsed by the last call of
	 * {@link #getChartPanel(InputStream)}.
	 * 
	 * @return vector of <code>Chart</code> instances
	 */
	public Vector getChartObjects() {
		return charts;
	}
	/**
	 * Get the chart panel at the specified index.
	 * 
	 * @param index     the index of the chart panel wanted
	 * @return instance of requested <code>JChartPanel</code>
	 */
	public JChartPanel getJChartPanel(int index) {
		return (JChartPanel)chartPanels.get(index);
	}
}
