/*
 * Stand-in for the site's trend log multiple objects (part of the site server stand-in, not the
 * product's server): each log records the present values of its input objects every minute (a
 * record when it starts, after a "logging started" status record) and answers the client's trend
 * log request (data-refresh message 3779, MmsCodec layout) with its records in the asked time span.
 */
package stubs.site;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import stubs.site.SiteServer.Item;
import stubs.site.SiteServer.Value;

public class TrendLogs {

	/** The data-refresh message that asks a trend log multiple for its records. */
	public static final int TLM_READ = 3779;
	/** The class of a trend log multiple object. */
	public static final int TLM_CLASS = 597;
	/** How often a log records its inputs. */
	static final long SAMPLE_MILLIS = 60000L;
	/** The kinds of record (values, a log status event, another event). */
	static final int VALUES = 0;
	static final int LOG_STATUS = 1;

	/** A record: when, its kind, an event's text, and each input's name, value and failure. */
	static final class Record {
		final long time;
		final int kind;
		final String text;
		final List<String[]> values = new ArrayList<String[]>();

		Record(long time, int kind, String text) {
			this.time = time;
			this.kind = kind;
			this.text = text;
		}
	}

	static final class Log {
		final List<Item> inputs;
		final List<Record> records = new ArrayList<Record>();

		Log(List<Item> inputs) {
			this.inputs = inputs;
		}
	}

	private final Map<String, Log> logs = new LinkedHashMap<String, Log>();
	private final Timer sampler = new Timer("trend log multiple sampler", true);

	public TrendLogs() {
		sampler.schedule(new TimerTask() {
			public void run() {
				sampleAll();
			}
		}, SAMPLE_MILLIS, SAMPLE_MILLIS);
	}

	/** Makes the item a trend log multiple of the inputs: logging starts now. */
	public synchronized void addLog(Item log, List<Item> inputs) {
		Log l = new Log(new ArrayList<Item>(inputs));
		l.records.add(new Record(System.currentTimeMillis(), LOG_STATUS, "Logging started"));
		logs.put(log.reference, l);
		sample(l);
	}

	public void stop() {
		sampler.cancel();
	}

	private synchronized void sampleAll() {
		for (Log l : logs.values()) {
			sample(l);
		}
	}

	private static void sample(Log l) {
		Record r = new Record(System.currentTimeMillis(), VALUES, null);
		for (Item i : l.inputs) {
			Value pv = i.properties.get(SiteServer.PRESENT_VALUE);
			r.values.add(new String[] { i.itemName, pv == null ? "no present value" : pv.text, pv == null ? "true" : "false" });
		}
		l.records.add(r);
	}

	/**
	 * Request: log object type and instance, the log's reference, then the start and the end
	 * (year, month, day, hour, minute, second, hundredths). Reply: the records in that span.
	 *
	 * @throws IOException when the request cannot be read
	 * @throws IllegalArgumentException when the reference names no trend log
	 */
	public synchronized byte[] answer(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		if (in.readInt() != 1) {
			throw new IOException("Unknown message layout");
		}
		in.readInt();
		in.readInt();
		String reference = in.readByte() == 0 ? null : in.readUTF();
		long from = time(in);
		long to = time(in);
		Log l = reference == null ? null : logs.get(reference);
		if (l == null) {
			throw new IllegalArgumentException("No trend log " + reference);
		}
		List<Record> asked = new ArrayList<Record>();
		for (Record r : l.records) {
			if (r.time >= from && r.time <= to) {
				asked.add(r);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(asked.size());
		for (Record r : asked) {
			out.writeLong(r.time);
			out.writeInt(r.kind);
			string(out, r.text);
			out.writeInt(r.values.size());
			for (String[] v : r.values) {
				string(out, v[0]);
				string(out, v[1]);
				out.writeByte(Boolean.parseBoolean(v[2]) ? 2 : 1);
			}
		}
		out.flush();
		return bytes.toByteArray();
	}

	private static long time(DataInputStream in) throws IOException {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(in.readInt(), in.readInt() - 1, in.readInt(), in.readInt(), in.readInt(), in.readInt());
		c.set(Calendar.MILLISECOND, in.readInt() * 10);
		return c.getTimeInMillis();
	}

	private static void string(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeUTF(s);
		}
	}
}
