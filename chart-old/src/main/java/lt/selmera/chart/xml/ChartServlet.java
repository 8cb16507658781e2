/*
 * Serves chart images, the image maps that go with them, and two static client resources from one
 * HTTP entry point. service checks the request parameters in a fixed order and hands off to one
 * writer. A chartid request builds a JChartPanel from a View held in the session or from an XML
 * resource. It renders the panel through ChartImageBuilder with an AjaxImageMap collecting hot
 * spots, writes the encoded image, then stores the map's HTML in the session. A later mapid
 * request returns that stored HTML, so the image must be requested before its map.
 */
package lt.selmera.chart.xml;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.View;
import lt.selmera.image.AbstractEncoder;
import lt.selmera.image.gif.GIFEncoder;
import lt.selmera.image.jpeg.JPEGEncoder;
import lt.selmera.image.png.PNGEncoder;
import lt.selmera.image.wbmp.WBMPEncoder;
import lt.selmera.util.ParseUtil;

/**
 * Servlet that renders a chart kept in the {@code HttpSession} as an image and
 * serves the matching client side image map.
 * <p>
 * Request parameters:
 * 
 * <pre>
 *    script                returns the ECMA script needed on the client side.
 *    spacer                returns the spacer image.
 *    mapid=name            returns the image map stored in the session
 *                          attribute of that name, which must be a
 *                          $name/m attribute written for a chartid request
 *                          (the last ':'-separated token is dropped).
 *    chartid=name          name of the session object that holds the chart
 *                          definition (the last ':'-separated token is dropped).
 *                          The rendered image map is stored in the
 *                          $name/m session attribute.
 *    width=INT             width of the image (pixels).  Default 400
 *    height=INT            height of the image. Default 400
 *    encoder=png|jpg|gif|wbmp             image type. Default png
 *    quality=REAL          Quality of jpeg image. Default 1f
 *    forcebaseline=BOOL    if <code>true</code> baseline JPEG is forced.
 *    export                returns the chart as an XML download.
 * </pre>
 * 
 * </p>
 * 
 * @see lt.selmera.chart.servlet.ChartImageBuilder
 * 
 */
public class ChartServlet extends HttpServlet {
	private static final long serialVersionUID = -5581427541030719266L;

	public static final float DEFAULT_QUALITY = 1f;

	public static final boolean DEFAULT_FORCEBASELINE = true;

	public static final String ENCODER_JPG = "jpg";

	public static final String ENCODER_JPEG = "jpeg";

	public static final String ENCODER_PNG = "png";

	public static final String ENCODER_GIF = "gif";

	public static final String ENCODER_WBMP = "wbmp";

	/**
	 * The first entry is the default encoder. jpeg is not in this list, so encoder=jpeg fails the
	 * validity check in writeImage and falls back to png.
	 */
	public static final String[] AVAILABLE_ENCODERS = new String[] {
			ENCODER_PNG, ENCODER_JPG, ENCODER_GIF, ENCODER_WBMP };

	public static final int DEFAULT_WIDTH = 400;
	
	public static final int DEFAULT_HEIGHT = 400;

	/**
	 * Appended to the chart id to name the session attribute that holds the rendered map; mapid
	 * requests must end with it.
	 */
	private static final String IMAGE_MAP_SUFFIX = "/m";

	public void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Clears anything already buffered in the response so that each branch sets its own
		// content type and headers.
		resp.reset();

		String script = req.getParameter("script");	 
		if (script != null) {
			resp.setContentType("text/javascript");
			writeResource(resp, "jsf/ajax/script.js");
			return;
		}

		String spacer = req.getParameter("spacer");	 
		if (spacer != null) {
			resp.setContentType("image/gif");
			writeResource(resp, "spacer.gif");
			return;
		}

		// Only session attributes ending in /m are served, so a mapid request cannot read other
		// session objects; any other name gets an empty response.
		String attrName = getParameterPrefix("mapid", req); 
		if (attrName != null) {
			if (!attrName.endsWith(IMAGE_MAP_SUFFIX))
				return;
			resp.setContentType("text/html");
			writeSessionAttribute(attrName, req, resp);
			return;
		}

		// With none of script, spacer, mapid or chartid present, nothing is written.
		String chartId = getParameterPrefix("chartid", req);
		if (chartId != null) {
			writeChart(chartId, req, resp);
			return;
		}
	}

	/**
	 * Chart images and maps are rebuilt per request, so these headers keep browsers and proxies
	 * from reusing an older copy.
	 */
	private void setNoCacheHeaders(HttpServletResponse response) {
		response.setHeader("Expires", "Sat, 6 May 1995 12:00:00 GMT"); //	date in past
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
	}

	private void writeResource(HttpServletResponse resp, String name)
			throws ServletException, IOException {
		// A relative name resolves against this class's package. The stream is copied in 4096-byte
		// blocks and the output is closed when done.
		InputStream resource = getClass().getResourceAsStream(name);
		try {
			OutputStream output = resp.getOutputStream();
			byte[] bytes = new byte[4096];
			int count;
			while ((count = resource.read(bytes)) != -1)
				output.write(bytes, 0, count);
			output.close();
		} finally {
			resource.close();
		}
	}

	private void writeSessionAttribute(String attrName,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();

		Object attr = session.getAttribute(attrName);
		// Only a String attribute is written; a missing or non-String attribute leaves the
		// response empty.
		if (attr != null && attr instanceof String) {
			setNoCacheHeaders(response);
			response.getWriter().print((String) attr);
			response.getWriter().close();
		}
	}

	// drops the last ':'-separated token of the parameter value, if there
	// are several.
	private String getParameterPrefix(String name, HttpServletRequest request) {
		Object value = request.getParameter(name);

		if (value != null) {
			// With several tokens the last one is dropped; with one token it is kept. Example:
			// "a:b:c" splits into a, b, c and gives "a:b"; "a:b" gives "a"; "a" gives "a".
			String[] tokens = value.toString().split(":");
			String prefix = tokens[0];
			for (int index = 1, last = tokens.length - 1; index < last; ++index)
				prefix = prefix + ':' + tokens[index];

			return prefix;
		}
		return null;
	}

	private void writeChart(String chartId, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		int width = getIntParameter(request, "width", DEFAULT_WIDTH);
		int height = getIntParameter(request, "height", DEFAULT_HEIGHT);

		AjaxImageMap ajaxMap = new AjaxImageMap();
		// The same AjaxImageMap goes to the parser, which hands it to the chart factories, and
		// then to the image builder, so the hot spots recorded during render end up in it.
		JChartPanel chartPanel = createChartPanel(request.getSession(), chartId, request.getParameter("datasrc"), width, height, ajaxMap);
		if (chartPanel == null)
			throw new NullPointerException("chart panel");

		setNoCacheHeaders(response);

		OutputStream output;
		// The export branch writes XML instead of an image and stores no image map.
		if (request.getParameter("export") != null) {
			output = response.getOutputStream();
			response.setContentType("application/x-download; charset=utf-8");
			response.setHeader("Content-Disposition","attachment; filename=chart.xml");
		
			try {
				new ChartXMLExport(chartPanel).export(output);
			} catch (Exception e) {
				System.out.println("an exception occured while exporting the chart to XML:");
				e.printStackTrace();
				throw new ServletException("an exception occured while exporting the chart to XML", e);
			}
			output.close();
			return;
		}

		// Zero insets make the image fill the requested width and height, so hot spot coordinates
		// line up with the image.
		ChartImageBuilder converter = new ChartImageBuilder(chartPanel.getView());
		converter.setBackground(chartPanel.getBackground());
		converter.setSize(new Dimension(width, height));
		converter.setInsets(new Insets(0,0,0,0));
		converter.setHotSpotMap(ajaxMap);
		converter.render();
		
		// The map is stored only after the image has been written, under chartId plus /m,
		// overwriting the map from any earlier request for the same chart.
		writeImage(converter.getImage(), request, response);

		// keep image map info for later use on the client side.
		request.getSession().setAttribute(chartId + IMAGE_MAP_SUFFIX, ajaxMap.renderMap());
	}

	private void writeImage(Image img, HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean forceBaseline = DEFAULT_FORCEBASELINE;
		String forceBase;
		OutputStream output = response.getOutputStream();

		float quality = DEFAULT_QUALITY;
		String encoderType = request.getParameter("encoder");

		// A missing encoder means png. Names are lowercased, so PNG and Png also match.
		if (encoderType == null)
			encoderType = AVAILABLE_ENCODERS[0];
		else {
			encoderType = encoderType.toLowerCase();
		}

		{ // check for valid encoder type: fall back to default 
			boolean match = false;
			for (int i = 0; !match && i < AVAILABLE_ENCODERS.length; ++i)
				match = encoderType.equals(AVAILABLE_ENCODERS[i]);

			if (!match)
				encoderType = AVAILABLE_ENCODERS[0];
		}

		AbstractEncoder encoder = null;
		if (encoderType.equals(ENCODER_JPG) || encoderType.equals(ENCODER_JPEG)) {
			String forceQuality;
			
			// An unparsable quality keeps the default 1f.
			if ((forceQuality = request.getParameter("quality")) != null) {
				try {
					quality = Float.parseFloat(forceQuality);
				}
				catch(NumberFormatException e) {}
			}
			
			if ((forceBase = request.getParameter("forcebaseline")) != null) {
				// Boolean.valueOf gives true only for "true" in any case; any other given value
				// turns baseline off.
				forceBaseline = Boolean.valueOf(forceBase).booleanValue();
			}

			encoder = new JPEGEncoder();
			((JPEGEncoder) encoder).setQuality(quality, forceBaseline);
			response.setContentType("image/jpg");
		} 
		else if (encoderType.equals(ENCODER_PNG)) {
			encoder = new PNGEncoder();
			response.setContentType("image/png");
		}
		else if (encoderType.equals(ENCODER_GIF)) {
			encoder = new GIFEncoder();
			((GIFEncoder)encoder).setTransparent(true);
			((GIFEncoder)encoder).setColorPalette(2);
			response.setContentType("image/gif");
		}
		else if (encoderType.equals(ENCODER_WBMP)) {
			encoder = new WBMPEncoder();
			response.setContentType("image/wbmp");
		}

		// Every encoderType that passes the check above selects one of the branches, so encoder is
		// set here. An interrupted encode closes the stream and surfaces as IOException.
		try {
			encoder.encode(img, output);
		} catch (InterruptedException e) {
			output.close();
			throw new IOException();
		}

		output.close();

	}

	private JChartPanel createChartPanel(HttpSession session, String chartId, String datasrc, int width, int height, AjaxImageMap ajaxMap)
			throws ServletException {
		// A View already in the session wins; the datasrc resource is read only when there is none
		// and datasrc is given.
		View cInfo = (View) session.getAttribute(chartId);
		// a view that names its chart file (datasrc) puts nothing in the session
		InputStream in = cInfo != null || datasrc == null ? null : getServletContext().getResourceAsStream(datasrc);
		if (cInfo == null && in != null) {
			try {
				cInfo = new View();
				Vector charts = ChartXMLParser.getCharts(in);
				for (int i = 0; charts != null && i < charts.size(); i++)
					cInfo.addChart((Chart) charts.get(i));
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Covers both a missing View and a View without charts, including a datasrc resource that
		// failed to parse.
		if (cInfo == null || cInfo.getChartCount() == 0) {
			throw new ServletException("No chart in session for given id="
					+ chartId + " was found");
		}
		
		ChartXMLParser parser = new ChartXMLParser(getServletContext(), width, height);
		parser.setImageMap(ajaxMap);
		// Only the first chart of the View is rendered.
		return parser.getPanel(cInfo.getChart(0));
	}

	private static int getIntParameter(HttpServletRequest request, String name, int def) {
		Object value = request.getParameter(name);
		// Missing parameters return def without calling ParseUtil.
		if (value != null)
			return ParseUtil.parseInteger(value.toString(), def);
		return def;
	}


	public static final String UTILS_SCRIPT = "Utils.js"; 
	public static final String DOM_SCRIPT = "DOM.js";
	public static final String DEBUG_SCRIPT = "Debug.js";
	public static final String CSS_SCRIPT = "CSS.js";
	public static final String EFFECTS_SCRIPT = "Effects.js";
	public static final String AJAX_SCRIPT = "AJAX.js";
	public static final String FORMQUERY_SCRIPT = "FormQuery.js";

}
