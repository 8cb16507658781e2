/*
 * Stand-in for the graphics part of the site server (the real one hosts a browser plug-in that draws
 * the graphic; it is not rebuilt). It serves the graphics page, the graphics themselves and the
 * trend logs of items, from the state of the stand-in site server.
 */
package stubs.site;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The graphics of the stand-in site: the viewer page (GraphicViewer.htm), the viewer package probe
 * (ClientBin/...xap), the graphic text of a graphic item (GraphicService?reference=) and the item
 * service's ReadSamples call (the trend log of an item's present value).
 * <p>
 * The page runs no viewer. Its bridge block lists the messages the viewer sends when it starts: it
 * asks for the graphic, the site's version and the site's time (message layout: source and
 * destination task/os/device ints, type int, reply/urgent/broadcast booleans, tracker long, payload
 * length int and bytes).
 */
public class GraphicsSite {

	/** The class of a graphic (XAML) item. */
	static final int GRAPHIC_CLASS = 717;

	/** How often a trend log records the present value. */
	static final long SAMPLE_MILLIS = 60000L;

	/** A sample of a trend log: when, and the value then. */
	static final class Sample {
		final long time;
		final SiteServer.Value value;

		Sample(long time, SiteServer.Value value) {
			this.time = time;
			this.value = value;
		}
	}

	private final SiteServer server;
	private final Map<String, String> graphics = new LinkedHashMap<String, String>();
	private final Map<String, List<Sample>> trends = new LinkedHashMap<String, List<Sample>>();
	private final Timer sampler = new Timer("trend log sampler", true);

	/**
	 * @param trended the items whose present value is trended (a sample now and every minute)
	 */
	public GraphicsSite(SiteServer server, String... trended) {
		this.server = server;
		for (String ref : trended) {
			trends.put(ref, new ArrayList<Sample>());
		}
		sample();
		sampler.schedule(new TimerTask() {
			public void run() {
				sample();
			}
		}, SAMPLE_MILLIS, SAMPLE_MILLIS);
	}

	/** Adds or replaces the graphic text of a graphic item. */
	public synchronized void putGraphic(String reference, String xaml) {
		graphics.put(reference, xaml);
	}

	/**
	 * Adds a graphic item's text: a canvas with one line for each bound item, showing its present
	 * value (an element's Reference and Attribute name what it shows).
	 */
	public void addGraphic(String reference, String... bound) {
		StringBuilder b = new StringBuilder();
		b.append("<Canvas xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\" Width=\"400\" Height=\"")
				.append(40 + 30 * bound.length).append("\">\n");
		int y = 10;
		for (String ref : bound) {
			b.append("  <TextBlock Canvas.Left=\"10\" Canvas.Top=\"").append(y).append("\" Reference=\"")
					.append(ref).append("\" Attribute=\"").append(SiteServer.PRESENT_VALUE).append("\"/>\n");
			y += 30;
		}
		b.append("</Canvas>\n");
		putGraphic(reference, b.toString());
	}

	/** Records the present value of each trended item. */
	synchronized void sample() {
		// whole seconds, as the samples' time stamps are written and the requests' times read
		long now = System.currentTimeMillis() / 1000L * 1000L;
		for (Map.Entry<String, List<Sample>> t : trends.entrySet()) {
			SiteServer.Value v = server.getValue(t.getKey(), SiteServer.PRESENT_VALUE);
			if (v != null) {
				SiteServer.Value copy = v.set == null ? new SiteServer.Value(v.kind, v.text)
						: new SiteServer.Value(v.kind, v.text, v.set.intValue());
				t.getValue().add(new Sample(now, copy));
			}
		}
	}

	public void stop() {
		sampler.cancel();
	}

	// ------------------------------------------------------------------ HTTP GET

	/** @return true when the request was a graphics one and is answered */
	public boolean get(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/GraphicViewer.htm")) {
			SiteServer.send(ex, 200, "text/html; charset=utf-8", page());
			return true;
		}
		if (path.endsWith("/ClientBin/Metasys.Graphics.Viewer.xap")) {
			// the viewer package is there (the stand-in has no plug-in to put in it)
			SiteServer.send(ex, 200, "application/octet-stream", "graphics viewer package (stand-in: no viewer)");
			return true;
		}
		if (path.endsWith("/GraphicService")) {
			String ref = query(ex.getRequestURI().getRawQuery(), "reference");
			String xaml;
			synchronized (this) {
				xaml = ref == null ? null : graphics.get(ref);
			}
			if (xaml == null) {
				SiteServer.send(ex, 404, "text/plain", "No graphic " + ref);
			} else {
				SiteServer.send(ex, 200, "application/xaml+xml; charset=utf-8", xaml);
			}
			return true;
		}
		return false;
	}

	private static String query(String raw, String name) {
		if (raw == null) {
			return null;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The viewer page: its text and the messages the viewer sends when it starts. */
	static String page() {
		StringBuilder b = new StringBuilder();
		b.append("<html><head><title>Graphic viewer</title>\n");
		b.append("<script type=\"text/x-bridge\">\n");
		// retrieval service (page 4 -> Java 3): the graphic
		b.append(message(4, 3, 10, 1)).append('\n');
		// site info service (page 32 -> Java 31): the site's version, then its time
		b.append(message(32, 31, 142, 2)).append('\n');
		b.append(message(32, 31, 140, 3)).append('\n');
		b.append("</script></head>\n");
		b.append("<body><p>Graphic viewer of the stand-in site: it draws no graphic.</p></body></html>\n");
		return b.toString();
	}

	/** @return a message with no payload, Base64 */
	static String message(int fromTask, int toTask, int type, long tracker) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeInt(fromTask);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(toTask);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(type);
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeLong(tracker);
			out.writeInt(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	// ------------------------------------------------------------------ ReadSamples

	/**
	 * The item service's ReadSamples (reference, startTime, endTime in GMT ISO 8601): the samples of
	 * the item's trend log in that time, newest first.
	 */
	public void readSamples(Element call, Element result) throws SiteServer.Fault {
		String ref = SiteServer.param(call, "reference");
		long start = time(SiteServer.param(call, "startTime"));
		long end = time(SiteServer.param(call, "endTime"));
		List<Sample> log;
		synchronized (this) {
			log = trends.get(ref) == null ? null : new ArrayList<Sample>(trends.get(ref));
		}
		if (log == null) {
			throw new SiteServer.Fault("Client", 10, "No trend of " + ref);
		}
		Document d = result.getOwnerDocument();
		SimpleDateFormat f = gmt();
		for (int i = log.size() - 1; i >= 0; i--) {
			Sample s = log.get(i);
			if (s.time < start || s.time > end) {
				continue;
			}
			Element e = d.createElement("samples");
			e.setAttribute("timeStamp", f.format(new Date(s.time)));
			e.setAttribute("status", "0");
			e.appendChild(SiteServer.data(d, s.value));
			result.appendChild(e);
		}
	}

	private static SimpleDateFormat gmt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	private static long time(String text) throws SiteServer.Fault {
		try {
			return gmt().parse(text).getTime();
		} catch (Exception e) {
			throw new SiteServer.Fault("Client", 13, "Invalid time " + text);
		}
	}
}
