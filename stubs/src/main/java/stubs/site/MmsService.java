/*
 * Stand-in for the site server's data-refresh task messages (part of the site server stand-in,
 * not the product's server): the client posts a message (body = the payload in the MmsCodec
 * layout: version int, then DataOutputStream fields) to .../mms and gets the reply payload back.
 * It answers equipment discovery (96), rapid archive field controllers (100) and field
 * controller parameter (CAF) reads (101) and writes (102) from the site server's item tree.
 */
package stubs.site;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import stubs.site.SiteServer.Item;
import stubs.site.SiteServer.Value;

public class MmsService {

	public static final int EQUIPMENT_DISCOVERY = 96;
	public static final int RAPID_ARCHIVE = 100;
	public static final int CAF_READ = 101;
	public static final int CAF_WRITE = 102;

	/** The definition's attribute list (structs: label, short name, ..., search criteria). */
	static final int ATTRIBUTES_PROPERTY = 4560;
	static final int FIRST_ATTRIBUTE_ID = 7000;
	/** Index of the search criteria (471) in an attribute struct. */
	static final int SEARCH_ELEMENT = 7;
	static final int NAME = 2390;
	static final int DESCRIPTION = 28;
	static final int PRESENT_VALUE = 85;
	/** A field controller's MAC address and device instance (rapid archive's network columns). */
	static final int MAC_ADDRESS = 2858;
	static final int DEVICE_INSTANCE = 32589;
	/** Error: the message names an item the server does not have. */
	static final int UNKNOWN_OBJECT = 10;
	/** Error: a parameter value that does not fit the parameter's type. */
	static final int INVALID_VALUE = 13;

	/** Classes of the stand-in's field bus. */
	static final int TRUNK_INTEGRATION_CLASS = 200;
	static final int FIELD_CONTROLLER_CLASS = 197;

	private final Map<String, Item> items;
	/** The trend log multiples (mcmd's TrendLogs) that answer the trend log reads. */
	private TrendLogs trendLogs;

	public void setTrendLogs(TrendLogs t) {
		trendLogs = t;
	}
	private final Predicate<String> loggedIn;

	/**
	 * @param items    the site server's items by reference
	 * @param loggedIn tells whether a session token belongs to a logged-in user
	 */
	public MmsService(Map<String, Item> items, Predicate<String> loggedIn) {
		this.items = items;
		this.loggedIn = loggedIn;
	}

	/** Answers one posted message. */
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String token = ex.getRequestHeaders().getFirst("X-Security-Token");
		if (token == null || !loggedIn.test(token)) {
			ex.getResponseHeaders().set("X-Error-Code", "12001");
			send(ex, 403, new byte[0]);
			return;
		}
		int type;
		try {
			type = Integer.parseInt(ex.getRequestHeaders().getFirst("X-Msg-Type"));
		} catch (RuntimeException e) {
			send(ex, 400, new byte[0]);
			return;
		}
		byte[] reply;
		try {
			reply = answer(type, body);
		} catch (IOException | RuntimeException e) {
			ex.getResponseHeaders().set("X-Error-Code", "400");
			send(ex, 400, new byte[0]);
			return;
		}
		if (reply == null) {
			ex.getResponseHeaders().set("X-Error-Code", "269");
			send(ex, 400, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("X-Msg-Type", String.valueOf(type));
		send(ex, 200, reply);
	}

	/** @return the reply payload of a message, or null for a type this server does not take */
	public synchronized byte[] answer(int type, byte[] body) throws IOException {
		In in = new In(body);
		switch (type) {
		case TrendLogs.TLM_READ:
			return trendLogs == null ? null : trendLogs.answer(body);
		case EQUIPMENT_DISCOVERY:
			return discoverEquipment(in);
		case RAPID_ARCHIVE:
			return fieldControllers(in);
		case CAF_READ:
			return readParameters(in);
		case CAF_WRITE:
			return writeParameters(in);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ equipment discovery

	/**
	 * Request: archive, definition reference, search locations, attribute ids. Reply: each field
	 * controller at or below a search location, with the point that fills each attribute: the
	 * controller's child whose name matches the attribute's search criteria ('*' any run, '?' one
	 * character, any case).
	 */
	private byte[] discoverEquipment(In in) throws IOException {
		in.string(); // archive
		String definition = in.string();
		int n = in.in.readInt();
		List<String> locations = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			locations.add(in.string());
		}
		n = in.in.readInt();
		List<Integer> attributeIds = new ArrayList<Integer>();
		for (int k = 0; k < n; k++) {
			attributeIds.add(in.integer());
		}
		Out out = new Out();
		Item def = definition == null ? null : items.get(definition);
		if (def == null) {
			out.error(UNKNOWN_OBJECT, "Unknown equipment definition: " + definition);
			out.out.writeInt(0);
			return out.bytes();
		}
		Map<Integer, String> searches = searchCriteria(def);
		List<Item> controllers = new ArrayList<Item>();
		for (String location : locations) {
			Item at = items.get(location);
			if (at != null) {
				collectControllers(at, controllers);
			}
		}
		out.error(null, null);
		out.out.writeInt(controllers.size());
		for (Item c : controllers) {
			out.string(c.reference).string(c.itemName).string(text(c, DESCRIPTION));
			List<Object[]> refs = new ArrayList<Object[]>();
			for (Integer id : attributeIds) {
				String search = searches.get(id);
				Item point = search == null ? null : matchPoint(c, search);
				if (point != null) {
					refs.add(new Object[] {id, point.reference, point.itemName});
				}
			}
			out.out.writeInt(refs.size());
			for (Object[] r : refs) {
				out.out.writeInt((Integer) r[0]);
				out.string((String) r[1]).string((String) r[2]);
				out.error(null, null);
			}
		}
		return out.bytes();
	}

	/** The item itself when it is a field controller, else the field controllers below it. */
	private static void collectControllers(Item at, List<Item> into) {
		if (at.classId == FIELD_CONTROLLER_CLASS) {
			into.add(at);
			return;
		}
		for (Item c : at.children) {
			collectControllers(c, into);
		}
	}

	private static Item matchPoint(Item controller, String search) {
		Pattern p = wildcard(search);
		for (Item point : controller.children) {
			if (p.matcher(point.itemName).matches()) {
				return point;
			}
		}
		return null;
	}

	static Pattern wildcard(String search) {
		StringBuilder re = new StringBuilder();
		for (char ch : search.trim().toCharArray()) {
			re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @return the search criteria of a definition's attributes by attribute id (7000 + row), read
	 *         from its attribute list (XML of structs, each struct's eighth element)
	 */
	static Map<Integer, String> searchCriteria(Item definition) {
		Map<Integer, String> result = new LinkedHashMap<Integer, String>();
		Value v = definition.properties.get(ATTRIBUTES_PROPERTY);
		if (v == null || v.text == null || !v.text.contains("<")) {
			return result;
		}
		try {
			org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader("<data>" + v.text + "</data>")));
			org.w3c.dom.NodeList structs = d.getElementsByTagName("struct");
			for (int s = 0; s < structs.getLength(); s++) {
				List<String> texts = new ArrayList<String>();
				for (org.w3c.dom.Node e = structs.item(s).getFirstChild(); e != null; e = e.getNextSibling()) {
					if (e instanceof org.w3c.dom.Element) {
						texts.add(e.getTextContent().trim());
					}
				}
				if (texts.size() > SEARCH_ELEMENT && !texts.get(SEARCH_ELEMENT).isEmpty()) {
					result.put(FIRST_ATTRIBUTE_ID + s, texts.get(SEARCH_ELEMENT));
				}
			}
		} catch (Exception e) {
			// an attribute list that is not XML has no search criteria
		}
		return result;
	}

	// ------------------------------------------------------------------ rapid archive

	/**
	 * Request: archive, customer id, supervisory device reference. Reply: the device's trunk
	 * integrations, each with its field controllers (reference, name, description, class).
	 */
	private byte[] fieldControllers(In in) throws IOException {
		in.string();
		in.in.readInt();
		String device = in.string();
		Out out = new Out();
		Item d = device == null ? null : items.get(device);
		if (d == null) {
			out.error(UNKNOWN_OBJECT, "Unknown device: " + device);
			out.out.writeInt(0);
			return out.bytes();
		}
		List<Item> integrations = new ArrayList<Item>();
		for (Item c : d.children) {
			if (c.classId == TRUNK_INTEGRATION_CLASS) {
				integrations.add(c);
			}
		}
		out.error(null, null);
		out.out.writeInt(integrations.size());
		for (Item i : integrations) {
			out.string(i.reference).string(i.itemName);
			out.out.writeLong(i.classId);
			out.string("1.0");
			List<Item> controllers = new ArrayList<Item>();
			for (Item c : i.children) {
				if (c.classId == FIELD_CONTROLLER_CLASS) {
					controllers.add(c);
				}
			}
			out.out.writeInt(controllers.size());
			int address = 0;
			for (Item c : controllers) {
				address++;
				out.string(c.reference).string(c.itemName).string(text(c, DESCRIPTION));
				out.out.writeLong(c.classId);
				out.string("1.0");
				out.out.writeLong(12); // type: a field controller on a trunk
				// type, mapper, MAC address, device instance (as kept, else from its place on the trunk), N2 address
				String mac = text(c, MAC_ADDRESS);
				String instance = text(c, DEVICE_INSTANCE);
				out.string(null).string(null).string(mac.isEmpty() ? String.valueOf(3 + address) : mac)
						.string(instance.isEmpty() ? String.valueOf(1000 + address) : instance).string(null);
				out.integer(null).bool(null).string(null).string(null).string(null).string(null).string(null).string(null);
				out.string(null).string(null);
			}
		}
		return out.bytes();
	}

	// ------------------------------------------------------------------ parameters (CAF)

	/** A CAF object as the layout carries it: name, BACnet object id, properties, description. */
	private static final class CafObject {
		String objectName;
		Integer bacoidId;
		String bacoidContent;
		String bacoidName;
		final List<String[]> properties = new ArrayList<String[]>(); // propertyId, value, type
		String description;
	}

	/**
	 * Read request: archive, connection, CAF objects (name, BACnet id, properties), controllers.
	 * Reply (a CAF model): per controller its parameters: each asked object's property value,
	 * read from the controller's point of that name.
	 */
	private byte[] readParameters(In in) throws IOException {
		String archive = in.string();
		skipConnection(in);
		int n = in.in.readInt();
		List<CafObject> asked = new ArrayList<CafObject>();
		for (int k = 0; k < n; k++) {
			asked.add(readCafObject(in));
		}
		n = in.in.readInt();
		List<String> controllers = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			controllers.add(readController(in));
		}
		Out out = new Out();
		out.string(archive).bool(Boolean.FALSE);
		out.out.writeInt(controllers.size());
		for (String ref : controllers) {
			Item c = items.get(ref);
			out.string(ref).string(ref);
			out.out.writeInt(0);
			out.out.writeInt(0);
			List<CafObject> answered = new ArrayList<CafObject>();
			for (CafObject o : asked) {
				Item point = c == null ? null : point(c, o);
				CafObject a = new CafObject();
				a.objectName = o.objectName;
				a.bacoidId = o.bacoidId;
				a.bacoidContent = o.bacoidContent;
				a.bacoidName = o.bacoidName;
				a.description = o.description;
				for (String[] p : o.properties) {
					Value v = point == null ? null : point.properties.get(Integer.valueOf(p[0]));
					if (v != null) {
						a.properties.add(cafValue(p[0], v));
					}
				}
				answered.add(a);
			}
			out.out.writeInt(answered.size());
			for (CafObject a : answered) {
				writeCafObject(out, a);
			}
		}
		return out.bytes();
	}

	/**
	 * Write request (a CAF model): per controller the parameter values to store in its points.
	 * Reply: the controller written and the parameters refused (a point the controller lacks, or a
	 * value that is not a number where the point holds one).
	 */
	private byte[] writeParameters(In in) throws IOException {
		in.string(); // archive
		skipConnection(in);
		int n = in.in.readInt();
		String lastController = null;
		List<String[]> errors = new ArrayList<String[]>();
		for (int k = 0; k < n; k++) {
			in.string(); // resource
			String controller = in.string();
			in.in.readInt();
			in.in.readInt();
			lastController = controller;
			Item c = controller == null ? null : items.get(controller);
			int m = in.in.readInt();
			for (int j = 0; j < m; j++) {
				CafObject o = readCafObject(in);
				Item point = c == null ? null : point(c, o);
				// the controller's own device (8) and network port (307) objects: its MAC address and
				// device instance (object identifier "8:instance")
				if (point == null && c != null && o.bacoidId != null && (o.bacoidId.intValue() == 8 || o.bacoidId.intValue() == 307)) {
					point = c;
				}
				for (String[] p : o.properties) {
					boolean instance = point == c && "75".equals(p[0]) && p[1] != null && p[1].startsWith("8:");
					Value v = point == null ? null : point.properties.get(instance ? DEVICE_INSTANCE : Integer.valueOf(p[0]));
					if (v != null && ("enum".equals(v.kind) || instance) && p[1] != null && p[1].contains(":")) {
						p[1] = p[1].substring(p[1].indexOf(':') + 1).trim(); // "set:value", "8:instance"
					}
					if (v == null || !fits(v, p[1])) {
						errors.add(p);
					} else {
						v.write(p[1], 16);
					}
				}
			}
		}
		Out out = new Out();
		out.string(lastController);
		out.error(errors.isEmpty() ? null : INVALID_VALUE, errors.isEmpty() ? null : "Parameters refused");
		out.out.writeInt(errors.size());
		for (String[] p : errors) {
			writeProperty(out, p);
		}
		return out.bytes();
	}

	/** A point's value as a CAF property: id, value, type (real values as "float", enumerations as "set:value"). */
	private static String[] cafValue(String id, Value v) {
		if ("real".equals(v.kind)) {
			return new String[] {id, v.text, "float"};
		}
		if ("enum".equals(v.kind)) {
			return new String[] {id, (v.set == null ? 0 : v.set.intValue()) + ":" + v.text, "enum"};
		}
		return new String[] {id, v.text, "string"};
	}

	private static boolean fits(Value v, String text) {
		if (text == null) {
			return false;
		}
		if ("real".equals(v.kind) || "enum".equals(v.kind)) {
			try {
				Double.parseDouble(text.trim());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the controller's point a CAF object names: by its name (or its object identifier's
	 *         name), else by its object identifier: the BACnet type of the point's class (165 analog
	 *         value = 2, 168 binary value = 5) and the instance = the point's place (from 1) among
	 *         the controller's points of that class
	 */
	private static Item point(Item controller, CafObject o) {
		for (String name : new String[] {o.objectName, o.bacoidName}) {
			if (name != null && !name.isEmpty()) {
				Item p = child(controller, name);
				if (p != null) {
					return p;
				}
			}
		}
		if (o.bacoidId == null || o.bacoidContent == null) {
			return null;
		}
		int instance;
		try {
			instance = Integer.parseInt(o.bacoidContent.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		int seen = 0;
		for (Item c : controller.children) {
			if (bacnetType(c.classId) == o.bacoidId.intValue() && ++seen == instance) {
				return c;
			}
		}
		return null;
	}

	private static int bacnetType(int classId) {
		switch (classId) {
		case 165:
			return 2;
		case 168:
			return 5;
		default:
			return -1;
		}
	}

	private static Item child(Item parent, String name) {
		for (Item c : parent.children) {
			if (c.itemName.equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	private static void skipConnection(In in) throws IOException {
		Boolean present = in.bool();
		if (Boolean.TRUE.equals(present)) {
			throw new IOException("Online parameter access (trunk connection) is not served here");
		}
	}

	private static CafObject readCafObject(In in) throws IOException {
		CafObject o = new CafObject();
		o.objectName = in.string();
		if (Boolean.TRUE.equals(in.bool())) {
			o.bacoidId = in.integer();
			o.bacoidContent = in.string();
			o.bacoidName = in.string();
		}
		o.description = in.string();
		int n = in.in.readInt();
		for (int k = 0; k < n; k++) {
			o.properties.add(readProperty(in));
		}
		return o;
	}

	private static void writeCafObject(Out out, CafObject o) throws IOException {
		out.string(o.objectName);
		out.bool(Boolean.valueOf(o.bacoidId != null || o.bacoidContent != null));
		if (o.bacoidId != null || o.bacoidContent != null) {
			out.integer(o.bacoidId).string(o.bacoidContent).string(o.bacoidName);
		}
		out.string(o.description);
		out.out.writeInt(o.properties.size());
		for (String[] p : o.properties) {
			writeProperty(out, p);
		}
	}

	/** A property: id, value, type, validation, description, status, configurable, writable, required, error. */
	private static String[] readProperty(In in) throws IOException {
		Integer id = in.integer();
		String value = in.string();
		String type = in.string();
		in.string();
		in.string();
		in.integer();
		in.bool();
		in.bool();
		in.bool();
		in.error();
		return new String[] {String.valueOf(id), value, type};
	}

	private static void writeProperty(Out out, String[] p) throws IOException {
		out.integer(Integer.valueOf(p[0])).string(p[1]).string(p[2]).string(null).string(null);
		out.integer(null).bool(null).bool(null).bool(null);
		out.error(null, null);
	}

	private static String readController(In in) throws IOException {
		String reference = in.string();
		in.in.readInt(); // instance
		in.in.readInt(); // MS/TP instance
		return reference;
	}

	private static String text(Item i, int property) {
		Value v = i.properties.get(property);
		return v == null ? "" : v.text;
	}

	// ------------------------------------------------------------------ layout

	/** Reads the MmsCodec layout. */
	static final class In {
		final DataInputStream in;

		In(byte[] data) throws IOException {
			in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != 1) {
				throw new IOException("Unknown message layout");
			}
		}

		String string() throws IOException {
			return in.readByte() == 0 ? null : in.readUTF();
		}

		Integer integer() throws IOException {
			return in.readByte() == 0 ? null : Integer.valueOf(in.readInt());
		}

		Boolean bool() throws IOException {
			byte b = in.readByte();
			return b == 0 ? null : Boolean.valueOf(b == 2);
		}

		void error() throws IOException {
			if (Boolean.TRUE.equals(bool())) {
				integer();
				string();
			}
		}
	}

	/** Writes the MmsCodec layout. */
	static final class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		Out() throws IOException {
			out.writeInt(1);
		}

		Out string(String s) throws IOException {
			if (s == null) {
				out.writeByte(0);
			} else {
				out.writeByte(1);
				out.writeUTF(s);
			}
			return this;
		}

		Out integer(Integer v) throws IOException {
			out.writeByte(v == null ? 0 : 1);
			if (v != null) {
				out.writeInt(v.intValue());
			}
			return this;
		}

		Out bool(Boolean v) throws IOException {
			out.writeByte(v == null ? 0 : v.booleanValue() ? 2 : 1);
			return this;
		}

		Out error(Integer code, String text) throws IOException {
			bool(Boolean.valueOf(code != null));
			if (code != null) {
				integer(code);
				string(text);
			}
			return this;
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		} else {
			ex.close();
		}
	}
}
