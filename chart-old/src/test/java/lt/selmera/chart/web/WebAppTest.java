package lt.selmera.chart.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application in Jetty on a free localhost port: the page of chart tags, the chart
 * servlet's request kinds, the image servlet and an AJAX chart reload.
 */
public class WebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		server = WebStart.createServer(0);
		server.start();
		base = "http://localhost:" + WebStart.getPort(server);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Response of a GET (or of a POST when body is given): status, content type and bytes. */
	private static Object[] fetch(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null)
				in.transferTo(bytes);
		}
		return new Object[] { c.getResponseCode(), String.valueOf(c.getContentType()), bytes.toByteArray() };
	}

	private static String text(Object[] response) {
		return new String((byte[]) response[2], StandardCharsets.UTF_8);
	}

	private static BufferedImage image(Object[] response) throws IOException {
		return ImageIO.read(new ByteArrayInputStream((byte[]) response[2]));
	}

	/** The src of the chart image the page shows, unescaped. */
	private static String chartSrc(String page) {
		return chartSrc(page, "sales");
	}

	/** The src of the image of the chart view of the given id, unescaped. */
	private static String chartSrc(String page, String view) {
		Matcher m = Pattern.compile("<img id=\"" + view + "__img\" src=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/**
	 * The answer to the AJAX request that the client script sends when a button is clicked: the
	 * hidden fields of the given form, the button, the view and the event.
	 */
	private static Object[] ajax(String page, String formId, String button) throws IOException {
		String form = page.substring(page.indexOf("<form id=\"" + formId + "\""));
		form = form.substring(0, form.indexOf("</form>"));
		StringBuilder body = new StringBuilder(URLEncoder.encode(button, "UTF-8")
				+ "=x&slabsMchView=page&slabsMchEvent=onclick");
		Matcher field = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(form);
		while (field.find())
			body.append('&').append(URLEncoder.encode(field.group(1), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.group(2).replace("&amp;", "&"), "UTF-8"));
		assertTrue(form, body.indexOf("javax.faces.ViewState") > 0);
		Object[] answer = fetch("/index.jsf", body.toString());
		assertEquals(text(answer), 200, answer[0]);
		assertTrue(String.valueOf(answer[1]), String.valueOf(answer[1]).startsWith("text/xml"));
		return answer;
	}

	/** The src of the chart image in a panel of an AJAX answer, unescaped. */
	private static String panelSrc(Object[] answer, String view) {
		String xml = text(answer);
		assertTrue(xml, xml.contains("<panel id=\"" + view + "__img\">"));
		return chartSrc(xml.substring(xml.indexOf("<panel id=\"" + view + "__img\">")).replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"), view);
	}

	@Test
	public void pageShowsTheChartItsTagsDescribe() throws Exception {
		Object[] page = fetch("/index.jsf", null);
		assertEquals(text(page), 200, page[0]);
		String src = chartSrc(text(page));
		assertTrue(src, src.startsWith("/ChartServlet?chartid=") && src.contains("&width=500&height=350"));
		// the tooltip of the view shows the layer "tip" when the pointer is over a bar
		assertTrue(text(page), text(page).contains("slabsMchDOM.addListener_id(\"sales\", \"mouseover\"")
				&& text(page).contains("getElement(\"tip\")"));

		Object[] png = fetch(src, null);
		assertEquals(text(png), 200, png[0]);
		assertEquals("image/png", png[1]);
		BufferedImage image = image(png);
		assertEquals(500, image.getWidth());
		assertEquals(350, image.getHeight());
		// the bars of the two series are drawn in their fill colours
		assertTrue(hasColor(image, 0x3366CC) && hasColor(image, 0xFF9900));
	}

	private static boolean hasColor(BufferedImage image, int rgb) {
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
					return true;
		return false;
	}

	@Test
	public void chartServletAnswersEachRequestKind() throws Exception {
		String src = chartSrc(text(fetch("/index.jsf", null)));
		assertEquals(200, fetch(src, null)[0]);

		for (String encoder : new String[] { "jpg", "gif", "wbmp" }) {
			Object[] img = fetch(src.replace("encoder=png", "encoder=" + encoder), null);
			assertEquals(encoder + ": " + text(img), 200, img[0]);
			assertEquals(500, image(img).getWidth());
		}

		// the image map of the chart drawn last, kept in the session
		String chartId = URLDecoder.decode(src.replaceAll(".*chartid=([^:&]*).*", "$1"), "UTF-8");
		Object[] map = fetch("/ChartServlet?mapid=" + URLEncoder.encode(chartId + "/m", "UTF-8") + ":1", null);
		assertEquals(200, map[0]);
		assertTrue(text(map), text(map).contains("<area id=\"North,"));

		Object[] xml = fetch(src + "&export", null);
		assertTrue(String.valueOf(xml[1]), String.valueOf(xml[1]).startsWith("application/x-download"));
		assertTrue(text(xml), text(xml).contains("<view") && text(xml).contains("North"));

		Object[] script = fetch("/ChartServlet?script", null);
		assertEquals("text/javascript", script[1]);
		assertTrue(text(script).contains("var slabsMchAJAX"));

		Object[] spacer = fetch("/ChartServlet?spacer", null);
		assertEquals("image/gif", spacer[1]);
		assertNotNull(image(spacer));

		// no chart under the id: the request fails
		assertEquals(500, fetch("/ChartServlet?chartid=nothing:1", null)[0]);

		// a chart file named by datasrc stands in for a chart in the session
		Object[] file = fetch("/ChartServlet?chartid=none:1&width=300&height=200&datasrc=%2Fchart.xml", null);
		assertEquals(text(file), 200, file[0]);
		assertEquals(300, image(file).getWidth());
	}

	@Test
	public void imageServletDrawsAChartFile() throws Exception {
		Object[] png = fetch("/ImageServlet?datasrc=/chart.xml", null);
		assertEquals(text(png), 200, png[0]);
		assertEquals("image/png", png[1]);
		assertEquals(400, image(png).getWidth());
		assertEquals(204, fetch("/ImageServlet?datasrc=/missing.xml", null)[0]);
	}

	@Test
	public void ajaxReloadAnswersWithANewChartImage() throws Exception {
		Object[] answer = ajax(text(fetch("/index.jsf", null)), "form", "form:reload");
		assertTrue(text(answer), text(answer).contains("<panel id=\"sales__img\">&lt;img id=&quot;sales__img&quot;"));
		assertEquals(200, fetch(panelSrc(answer, "sales"), null)[0]);
	}

	@Test
	public void viewsKeepTheirAttributesAfterAPostback() throws Exception {
		Object[] answer = ajax(text(fetch("/index.jsf", null)), "form", "form:reload");
		// a view of the tags, drawn as PNG
		Object[] png = fetch(panelSrc(answer, "sales"), null);
		assertEquals(text(png), 200, png[0]);
		assertEquals("image/png", png[1]);
		// a view of a chart file (datasrc), drawn as GIF
		Object[] gif = fetch(panelSrc(answer, "bars"), null);
		assertEquals(text(gif), 200, gif[0]);
		assertEquals("image/gif", gif[1]);
		assertEquals(400, image(gif).getWidth());
	}

	@Test
	public void submitSendsTheFormsItNames() throws Exception {
		String page = text(fetch("/index.jsf", null));
		String send = page.substring(page.indexOf("<span id=\"form:send__script\">"));
		send = send.substring(0, send.indexOf("</span>"));
		// a click on the button submits the form "note" as an AJAX request of the view
		assertTrue(send, send.contains("slabsMchAJAX.submit(\"page\",e.source,\"note\",\"onclick\",\"form:send\""));
		assertTrue(send, send.contains("slabsMchDOM.addForcedForm(\"note\");"));
		assertTrue(page, page.contains("<input id=\"form:send\" name=\"form:send\" type=\"submit\" value=\"Send note\" onclick=\"var cf = function(){slabsMchDOM.invokeListeners_id('form:send','click',this);}"));
		// and the view answers that request
		assertTrue(text(ajax(page, "note", "form:send")).contains("<ajax-response>"));
	}

	@Test
	public void scriptsJoinTheEventsOfTheirButtons() throws Exception {
		String page = text(fetch("/index.jsf", null));
		// a script of the body runs after the AJAX answer
		assertTrue(page, page.contains("slabsMchAJAX.submit(\"page\",e.source,\"form\",\"onclick\",\"form:reload\",function() {\n"
				+ "document.title = \"Charts reloaded\";\n});"));
		// a script file (src) runs before the request; the page does not show script text
		assertTrue(page, page.contains("\"click\", function(e) {\ndocument.getElementById(\"note:text\").value = \"sent\";\n\n"
				+ "slabsMchAJAX.submit(\"page\",e.source,\"note\""));
		assertTrue(page, page.indexOf("document.title") == page.lastIndexOf("document.title"));
	}

	@Test
	public void aScriptWithNoTextAddsNothingToItsButton() throws Exception {
		// a page of the web application whose first button's script file is missing
		Path page = Paths.get(WebStart.class.getResource("webapp").toURI()).resolve("scripts.jsp");
		Files.copy(WebAppTest.class.getResourceAsStream("scripts.jsp"), page, StandardCopyOption.REPLACE_EXISTING);
		try {
			Object[] answer = fetch("/scripts.jsf", null);
			assertEquals(text(answer), 200, answer[0]);
			// the button without a script submits alone; the other one runs its script first
			assertTrue(text(answer), text(answer).contains("\"form:lost\", \"click\", function(e) {\n"
					+ "slabsMchAJAX.submit(\"page\",e.source,\"note\",\"onclick\",\"form:lost\""));
			assertTrue(text(answer), text(answer).contains("\"form:send\", \"click\", function(e) {\n"
					+ "document.getElementById(\"note:text\").value = \"sent\";\n\nslabsMchAJAX.submit("));
		} finally {
			Files.delete(page);
		}
	}

	@Test
	public void aButtonWithABlankHandlerTakesItsSubmit() throws Exception {
		// a page of the web application whose button has a blank onclick
		Path page = Paths.get(WebStart.class.getResource("webapp").toURI()).resolve("blank.jsp");
		Files.copy(WebAppTest.class.getResourceAsStream("blank.jsp"), page, StandardCopyOption.REPLACE_EXISTING);
		try {
			Object[] answer = fetch("/blank.jsf", null);
			assertEquals(text(answer), 200, answer[0]);
			assertTrue(text(answer), text(answer).contains("\"form:blank\", \"click\", function(e) {\nslabsMchAJAX.submit("));
		} finally {
			Files.delete(page);
		}
	}

	@Test
	public void reloadAndSubmitWithoutTargetsLeaveThePageWhole() throws Exception {
		Path page = Paths.get(WebStart.class.getResource("webapp").toURI()).resolve("own.jsp");
		Files.writeString(page, "<%@ taglib uri=\"http://java.sun.com/jsf/core\" prefix=\"f\" %>"
				+ "<%@ taglib uri=\"http://java.sun.com/jsf/html\" prefix=\"h\" %><%@ taglib uri=\"/WEB-INF/chart-ajax.tld\" prefix=\"a\" %>"
				+ "<f:view><a:view id=\"page\"><h:form id=\"form\"><h:commandButton id=\"reload\" value=\"Reload\"><a:panelreload/>"
				+ "</h:commandButton><h:commandButton id=\"send\" value=\"Send\"><a:submit/></h:commandButton></h:form></a:view></f:view>");
		try {
			Object[] answer = fetch("/own.jsf", null);
			assertEquals(text(answer), 200, answer[0]);
			// the reload's target is its own form
			assertTrue(text(answer), text(answer).contains("slabsMchAJAX.submit(\"page\",e.source,\"form\",\"onclick\",\"form:reload\""));
		} finally {
			Files.delete(page);
		}
	}

	@Test
	public void aPostbackAfterAnAjaxRequestThatFailedValidationGetsThePage() throws Exception {
		// a page whose form needs its text
		Path jsp = Paths.get(WebStart.class.getResource("webapp").toURI()).resolve("required.jsp");
		Files.copy(WebAppTest.class.getResourceAsStream("required.jsp"), jsp, StandardCopyOption.REPLACE_EXISTING);
		try {
			String page = text(fetch("/required.jsf", null));
			page = text(fetch("/required.jsf", hidden(page) + "form:send=x&form:text=&slabsMchView=page&slabsMchEvent=onclick"));
			Object[] answer = fetch("/required.jsf", hidden(page) + "form:send=x&form:text=hi");
			assertTrue(answer[1] + ": " + text(answer), text(answer).contains("<title>Required</title>"));
		} finally {
			Files.delete(jsp);
		}
	}

	/** The hidden fields of the page as the start of a form body. */
	private static String hidden(String page) throws IOException {
		StringBuilder body = new StringBuilder();
		Matcher field = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(page);
		while (field.find())
			body.append(URLEncoder.encode(field.group(1), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.group(2).replace("&amp;", "&"), "UTF-8")).append('&');
		assertTrue(page, body.indexOf("javax.faces.ViewState") >= 0);
		return body.toString();
	}

	@Test
	public void pluginsReachTheirCharts() throws Exception {
		String page = text(fetch("/index.jsf", null));
		String sales = text(fetch(chartSrc(page, "sales") + "&export", null));
		assertTrue(sales, sales.contains("<plugin type=\"tooltip\"/>"));
		String ribbons = text(fetch(chartSrc(page, "ribbons") + "&export", null));
		assertTrue(ribbons, ribbons.contains("<plugin type=\"rotator\"/>"));
	}

	@Test
	public void charts3DDrawCategoriesAsRibbonsAndBars() throws Exception {
		String page = text(fetch("/index.jsf", null));
		// ribbons of the tags: categories along the y axis
		Object[] ribbons = fetch(chartSrc(page, "ribbons"), null);
		assertEquals(text(ribbons), 200, ribbons[0]);
		BufferedImage image = image(ribbons);
		int blue = 0, orange = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, b = rgb & 255;
				blue += b - r > 80 ? 1 : 0;
				orange += r - b > 80 ? 1 : 0;
			}
		assertTrue(blue + " " + orange, blue > 500 && orange > 500);
		// bars of a chart file
		Object[] bars = fetch(chartSrc(page, "bars"), null);
		assertEquals(text(bars), 200, bars[0]);
		assertTrue(hasColor(image(bars), 0x3366CC) && hasColor(image(bars), 0xFF9900));
	}

	@Test
	public void stoppingWebStartStopsTheWebApplication() throws Exception {
		// WebStart in a process of its own, logging the start and stop of each part of the server
		Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Dorg.eclipse.jetty.util.component.AbstractLifeCycle.LEVEL=DEBUG", "-cp",
				System.getProperty("java.class.path"), WebStart.class.getName(), "0").redirectErrorStream(true).start();
		StringBuilder log = new StringBuilder();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream()))) {
			String line;
			while ((line = out.readLine()) != null && !line.startsWith("chart web application: http://localhost:"))
				log.append(line).append('\n');
			assertNotNull(log.toString(), line);
			start.toHandle().destroy(); // SIGTERM
			while ((line = out.readLine()) != null)
				log.append(line).append('\n');
		}
		start.waitFor();
		assertTrue(log.toString(), log.indexOf("STOPPED oeje8w.WebAppContext") > 0);
	}
}
