/*
 * Converts between XML elements and objects through reflection on their get, is and set methods,
 * which are found once per class and cached. write walks an object's properties and emits
 * attributes, text and child elements. read does the reverse: it creates the object with its
 * no-argument constructor and feeds each attribute and child element to the setter, or collection,
 * of the property whose lower-cased name matches the local name. Collections and arrays are
 * written as repeated children named by the property and read back by appending one item per
 * matching child. The PROPS cache is the only state, shared by all callers.
 */
package com.rennovio.framework.command.remote;

import com.rennovio.framework.util.XmlUtil;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Maps business objects to and from XML by their bean properties. A simple property (text, number,
 * flag) is written as an attribute, an object property as a child element of the same name, a
 * collection or array property as one child element per item, and a property named "content" or
 * "value" as the element's text. Reading takes attributes and child elements alike, and matches
 * names without regard to case.
 */
public final class BusinessObjectFactory {

	private static final Logger logger = Logger.getLogger(BusinessObjectFactory.class);
	/**
	 * Property names whose simple value is written as element text instead of an attribute, and
	 * read back from the text when the element has no child elements.
	 */
	public static final String CONTENT = "content";
	public static final String VALUE = "value";

	private BusinessObjectFactory() {
	}

	/** One readable and writable bean property. */
	private static final class Prop {
		/**
		 * Spelling used for element and attribute names when writing, such as "URL" or
		 * "pointName"; lookups use the lower-cased map key instead.
		 */
		String name;
		Method getter;
		/**
		 * Null for a read-only property; such a property is still used when reading collections,
		 * which are then filled through the getter.
		 */
		Method setter;
		/**
		 * The getter's return type, unless no setter accepts it, in which case it is the parameter
		 * type of the setter chosen.
		 */
		Class<?> type;
		Type genericType;
	}

	/**
	 * Properties per class, keyed by lower-cased property name and filled lazily by props; when
	 * two threads build the same entry at once, the map is just built twice and one result is
	 * stored.
	 */
	private static final Map<Class<?>, Map<String, Prop>> PROPS = new java.util.concurrent.ConcurrentHashMap<Class<?>, Map<String, Prop>>();

	private static Map<String, Prop> props(Class<?> c) {
		Map<String, Prop> m = PROPS.get(c);
		if (m != null) {
			return m;
		}
		m = new LinkedHashMap<String, Prop>();
		Map<String, Method> getters = new LinkedHashMap<String, Method>();
		Map<String, List<Method>> setters = new LinkedHashMap<String, List<Method>>();
		// getMethods gives the public methods, inherited ones included; static methods and those
		// declared by Object are skipped.
		for (Method x : c.getMethods()) {
			if (Modifier.isStatic(x.getModifiers()) || x.getDeclaringClass() == Object.class) {
				continue;
			}
			String n = x.getName();
			if (x.getParameterCount() == 0 && n.startsWith("get") && n.length() > 3 && x.getReturnType() != void.class
					&& !n.equals("getElementName") && !n.equals("getClass")) {
				// Keys are lower-cased with Locale.ROOT, so getURL and setUrl fall under the same
				// key "url".
				getters.put(n.substring(3).toLowerCase(Locale.ROOT), x);
			} else if (x.getParameterCount() == 0 && n.startsWith("is") && n.length() > 2
					&& (x.getReturnType() == boolean.class || x.getReturnType() == Boolean.class)) {
				// putIfAbsent here and put for getX together make a getX method win over an isX of
				// the same name, in whichever order getMethods returns them.
				getters.putIfAbsent(n.substring(2).toLowerCase(Locale.ROOT), x);
			} else if (x.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3) {
				// Overloaded setters are all kept, to be matched against the getter's type below.
				setters.computeIfAbsent(n.substring(3).toLowerCase(Locale.ROOT), k -> new ArrayList<Method>()).add(x);
			}
		}
		for (Map.Entry<String, Method> g : getters.entrySet()) {
			Prop p = new Prop();
			p.getter = g.getValue();
			// The name is taken again from the method, not from the lower-cased key, so its case
			// survives: getURL gives "URL" and getPointName gives "pointName".
			String raw = p.getter.getName().startsWith("is") ? p.getter.getName().substring(2) : p.getter.getName().substring(3);
			p.name = decap(raw);
			p.type = p.getter.getReturnType();
			p.genericType = p.getter.getGenericReturnType();
			List<Method> s = setters.get(g.getKey());
			if (s != null) {
				// A setter taking exactly the getter's type wins, else one whose parameter accepts
				// it, else the first overload found, whose parameter type replaces the property
				// type; getCount returning int with only setCount(Integer) makes the type Integer.
				for (Method x : s) {
					if (x.getParameterTypes()[0] == p.type) {
						p.setter = x;
					}
				}
				for (Method x : s) {
					if (p.setter == null && x.getParameterTypes()[0].isAssignableFrom(p.type)) {
						p.setter = x;
					}
				}
				if (p.setter == null) {
					p.setter = s.get(0);
					p.type = p.setter.getParameterTypes()[0];
					p.genericType = p.setter.getGenericParameterTypes()[0];
				}
			}
			if (p.type == java.awt.Color.class) {
				// the colour views (get/set...AsColor) of a preference's "r,g,b" text: no property of the XML
				continue;
			}
			m.put(g.getKey(), p);
		}
		// Setters with no getter become write-only properties, using the first overload found.
		for (Map.Entry<String, List<Method>> s : setters.entrySet()) {
			if (!m.containsKey(s.getKey())) {
				Prop p = new Prop();
				p.setter = s.getValue().get(0);
				p.name = decap(p.setter.getName().substring(3));
				p.type = p.setter.getParameterTypes()[0];
				p.genericType = p.setter.getGenericParameterTypes()[0];
				m.put(s.getKey(), p);
			}
		}
		PROPS.put(c, m);
		return m;
	}

	/**
	 * A second upper-case letter keeps the name as it is ("URL" stays "URL"); otherwise the first
	 * letter is lowered ("Name" gives "name").
	 */
	private static String decap(String s) {
		if (s.length() > 1 && Character.isUpperCase(s.charAt(1))) {
			return s;
		}
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	private static String localName(Node n) {
		// Works for attributes too; a namespace-unaware name "ns:item" gives "item".
		String ln = n.getLocalName();
		if (ln == null) {
			ln = n.getNodeName();
			int i = ln.indexOf(':');
			if (i >= 0) {
				ln = ln.substring(i + 1);
			}
		}
		return ln;
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Builds an object of the given class from an element.
	 *
	 * @return the object, or null when the node is null or not an element
	 */
	public static BusinessObject createBusinessObject(Class<?> type, Node node) {
		// Null and non-element nodes give null; any failure while reading, a number that does not
		// parse included, is logged and also gives null.
		if (!(node instanceof Element)) {
			return null;
		}
		try {
			return (BusinessObject) read(type, (Element) node);
		} catch (Exception e) {
			logger.error("Unable to create " + type.getName() + " from XML", e);
			return null;
		}
	}

	/**
	 * Builds an object of the given class from an element.
	 *
	 * @param ignoreNamespaces kept for the callers; names are always matched by local name
	 */
	public static BusinessObject createBusinessObject(Class<?> type, Node node, boolean ignoreNamespaces) {
		return createBusinessObject(type, node);
	}

	/**
	 * Builds an object of the given class from the document the reader gives.
	 *
	 * @param ignoreNamespaces kept for the callers; names are always matched by local name
	 */
	public static BusinessObject createBusinessObject(Class<?> type, Reader reader, boolean ignoreNamespaces) {
		try {
			// A document that does not parse is logged and gives null, like any other read
			// failure.
			Document d = XmlUtil.createDocumentFromReader(reader);
			return createBusinessObject(type, d.getDocumentElement());
		} catch (Exception e) {
			logger.error("Unable to read " + type.getName() + " from XML", e);
			return null;
		}
	}

	/**
	 * Reads a value of the given type from an element.
	 */
	public static Object read(Class<?> type, Element e) throws ReflectiveOperationException {
		if (isSimple(type)) {
			// Simple types take the element's whole text, the text of descendants included.
			return convert(type, e.getTextContent());
		}
		if (Element.class.isAssignableFrom(type)) {
			// A property typed as an Element receives the first child element, or the element
			// itself when it has none, so the value is the payload rather than the wrapper named
			// by the property.
			Element first = firstElement(e);
			return first != null ? first : e;
		}
		// The class needs a no-argument constructor, which may be non-public; without one,
		// NoSuchMethodException is thrown.
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object o = ctor.newInstance();
		Map<String, Prop> ps = props(type);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			// Namespace declarations are skipped, and an attribute only sets a property of simple
			// type with a setter, so attributes naming object or list properties are ignored.
			if (a.getName().startsWith("xmlns")) {
				continue;
			}
			Prop p = ps.get(localName(a).toLowerCase(Locale.ROOT));
			if (p != null && p.setter != null && isSimple(p.type)) {
				p.setter.invoke(o, convert(p.type, a.getValue()));
			}
		}
		// Holds the list properties that already got their first item from this element, so
		// contents set earlier are replaced once and then appended to.
		Set<String> cleared = new HashSet<String>();
		// Items for list properties with only a setter are gathered here and set as one new
		// collection after all children are read.
		Map<String, List<Object>> setterOnly = new LinkedHashMap<String, List<Object>>();
		boolean hasChildElements = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			hasChildElements = true;
			Element c = (Element) n;
			String key = localName(c).toLowerCase(Locale.ROOT);
			Prop p = ps.get(key);
			// Child elements that match no property are ignored.
			if (p == null) {
				continue;
			}
			if (p.type.isArray() || Collection.class.isAssignableFrom(p.type)) {
				Class<?> itemType = itemClass(type, p);
				// Each matching child is one item: for a List of String property points, two
				// children named points with texts a and b give [a, b].
				Object item = read(itemType, c);
				// Arrays always go through addItem, which rebuilds them and passes them to the
				// setter.
				if (p.getter == null && !p.type.isArray()) {
					setterOnly.computeIfAbsent(key, k -> new ArrayList<Object>()).add(item);
				} else {
					addItem(o, p, item, cleared.add(key));
				}
			} else if (p.setter != null) {
				// A non-list child is read recursively as the property's type; a later child of
				// the same name overwrites an earlier one.
				p.setter.invoke(o, read(p.type, c));
			}
		}
		for (Map.Entry<String, List<Object>> en : setterOnly.entrySet()) {
			Prop p = ps.get(en.getKey());
			Collection<Object> col = newCollection(p.type);
			col.addAll(en.getValue());
			p.setter.invoke(o, col);
		}
		if (!hasChildElements) {
			// Text fills content, or value when there is no content property, only when the
			// element has no child elements and the text is non-empty; attributes do not count as
			// children.
			Prop p = ps.get(CONTENT) != null ? ps.get(CONTENT) : ps.get(VALUE);
			if (p != null && p.setter != null && isSimple(p.type) && e.getTextContent().length() > 0) {
				p.setter.invoke(o, convert(p.type, e.getTextContent()));
			}
		}
		return o;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void addItem(Object o, Prop p, Object item, boolean first) throws ReflectiveOperationException {
		// Arrays grow by one per item, copying the old array, so three items give arrays of length
		// 1, 2 and 3; on the first item the getter's array is not read, so an array set by the
		// constructor is replaced.
		if (p.type.isArray()) {
			Object old = first || p.getter == null ? null : p.getter.invoke(o);
			int len = old == null ? 0 : Array.getLength(old);
			Object arr = Array.newInstance(p.type.getComponentType(), len + 1);
			if (old != null) {
				System.arraycopy(old, 0, arr, 0, len);
			}
			Array.set(arr, len, item);
			p.setter.invoke(o, arr);
			return;
		}
		Collection col = p.getter == null ? null : (Collection) p.getter.invoke(o);
		// On the first item with a setter, or when the getter gives null, a new collection is
		// made, set, then fetched again through the getter, so later items go into whatever the
		// object stores if the setter copies it; without a setter, items go into the collection
		// the getter returns.
		if (col == null || (first && p.setter != null)) {
			col = newCollection(p.type);
			if (p.setter != null) {
				p.setter.invoke(o, col);
				if (p.getter != null && p.getter.invoke(o) != null) {
					col = (Collection) p.getter.invoke(o);
				}
			}
		}
		col.add(item);
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> newCollection(Class<?> type) throws ReflectiveOperationException {
		// A concrete class is made through its no-argument constructor. For an interface or
		// abstract type the first fitting class in this order is used: List or Collection gets a
		// Vector, Set a LinkedHashSet, SortedSet a TreeSet, and anything else, such as Queue, an
		// ArrayDeque.
		if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
			return (Collection<Object>) type.getDeclaredConstructor().newInstance();
		}
		if (type.isAssignableFrom(Vector.class)) {
			return new Vector<Object>();
		}
		if (type.isAssignableFrom(ArrayList.class)) {
			return new ArrayList<Object>();
		}
		if (type.isAssignableFrom(LinkedHashSet.class)) {
			return new LinkedHashSet<Object>();
		}
		if (type.isAssignableFrom(TreeSet.class)) {
			return new TreeSet<Object>();
		}
		return new ArrayDeque<Object>();
	}

	/**
	 * The class list items are read as: a public static Class field ITEM_&lt;PROPERTY&gt; of the owner
	 * names a subclass to use (for lists that hold several kinds), else the list's item type.
	 */
	private static Class<?> itemClass(Class<?> owner, Prop p) {
		try {
			// The field must be public, static and of type Class, for example ITEM_POINTS for
			// property points; anything else falls back to the declared item type.
			java.lang.reflect.Field f = owner.getField("ITEM_" + p.name.toUpperCase(Locale.ROOT));
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Class.class) {
				return (Class<?>) f.get(null);
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// no hint
		}
		return itemType(p);
	}

	/**
	 * The component type for arrays and the first type argument for generics, or its raw class
	 * when it is itself generic (a List of Map gives Map); raw collections and wildcards give
	 * String.
	 */
	private static Class<?> itemType(Prop p) {
		if (p.type.isArray()) {
			return p.type.getComponentType();
		}
		Type t = p.genericType;
		if (t instanceof ParameterizedType) {
			Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
			if (a instanceof Class) {
				return (Class<?>) a;
			}
			if (a instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) a).getRawType();
			}
		}
		return String.class;
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static boolean isSimple(Class<?> t) {
		// Simple values become attributes or text; Number covers BigDecimal and BigInteger, and
		// Date includes its subclasses.
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| t == Character.class || t.isEnum() || java.util.Date.class.isAssignableFrom(t);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Class<?> t, String s) {
		// String text is returned untrimmed, even when it is null.
		if (t == String.class) {
			return s;
		}
		s = s == null ? "" : s.trim();
		if (s.length() == 0) {
			// Other types are trimmed first; blank text gives null for wrapper types and the zero
			// value for primitives, so "" gives 0 as int and false as boolean.
			return t.isPrimitive() ? convert(t, t == boolean.class ? "false" : "0") : null;
		}
		// Malformed numbers throw NumberFormatException, which read passes up to
		// createBusinessObject.
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(s);
		}
		if (t == long.class || t == Long.class) {
			return Long.valueOf(s);
		}
		if (t == short.class || t == Short.class) {
			return Short.valueOf(s);
		}
		if (t == byte.class || t == Byte.class) {
			return Byte.valueOf(s);
		}
		if (t == double.class || t == Double.class) {
			return Double.valueOf(s);
		}
		if (t == float.class || t == Float.class) {
			return Float.valueOf(s);
		}
		if (t == boolean.class || t == Boolean.class) {
			// Only "1" or "true" in any case give true; "yes" or "0" give false.
			return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
		}
		if (t == char.class || t == Character.class) {
			return Character.valueOf(s.charAt(0));
		}
		if (t.isEnum()) {
			// The text must match a constant name exactly, else IllegalArgumentException is
			// thrown.
			return Enum.valueOf((Class) t, s);
		}
		if (java.util.Date.class.isAssignableFrom(t)) {
			// Accepts a count of milliseconds since the epoch, or an ISO-8601 date-time with
			// offset, the form text writes.
			try {
				return new java.util.Date(Long.parseLong(s));
			} catch (NumberFormatException e) {
				return java.util.Date.from(java.time.OffsetDateTime.parse(s).toInstant());
			}
		}
		if (t == java.math.BigDecimal.class) {
			return new java.math.BigDecimal(s);
		}
		if (t == java.math.BigInteger.class) {
			return new java.math.BigInteger(s);
		}
		// Any other type gets the trimmed text back.
		return s;
	}

	// ---------------------------------------------------------------- writing

	private static String text(Object v) {
		if (v instanceof java.util.Date) {
			// Dates are written as ISO-8601 in UTC so that convert can parse them back; everything
			// else uses String.valueOf, which for an enum without its own toString gives the
			// constant name that convert expects.
			return java.time.OffsetDateTime.ofInstant(((java.util.Date) v).toInstant(), java.time.ZoneOffset.UTC).toString();
		}
		return String.valueOf(v);
	}

	/**
	 * Appends the object, as an element named by it, to the parent element.
	 */
	public static void serializeBusinessObject(Object bo, Element parent) {
		// The element is made in the parent's document, so it can be appended without importing;
		// it carries no namespace.
		Element e = write(parent.getOwnerDocument(), elementName(bo), bo, null);
		parent.appendChild(e);
	}

	/**
	 * Writes the object as an XML document to the writer.
	 */
	public static void serializeBusinessObject(Object bo, Writer writer) throws java.io.IOException {
		// Flushes the writer but leaves it open.
		writer.write(toXmlString(bo));
		writer.flush();
	}

	static String toXmlString(Object bo) {
		return XmlUtil.getElementAsString(marshal(bo, null), true);
	}

	static Element marshal(Object bo, String namespaceURI) {
		// Each call makes a new document whose root is the written element.
		Document d = XmlUtil.createNewDocument();
		Element e = write(d, elementName(bo), bo, namespaceURI);
		d.appendChild(e);
		return e;
	}

	private static String elementName(Object bo) {
		if (bo instanceof BusinessObject) {
			return ((BusinessObject) bo).getElementName();
		}
		// Objects that are not business objects are named by their decapitalised simple class
		// name.
		return decap(bo.getClass().getSimpleName());
	}

	/**
	 * Builds an element of the given name that holds the value.
	 */
	public static Element write(Document d, String name, Object value, String ns) {
		// A null namespace gives elements with no namespace; otherwise every element written below
		// uses ns, while attributes stay unqualified.
		Element e = ns == null ? d.createElement(name) : d.createElementNS(ns, name);
		if (value == null) {
			// A null value still gives an empty element, so a null item in a list keeps its place.
			return e;
		}
		if (isSimple(value.getClass())) {
			e.setTextContent(text(value));
			return e;
		}
		if (value instanceof Element) {
			e.appendChild(d.importNode((Element) value, true));
			return e;
		}
		try {
			// Only properties with both getter and setter are written, so what is written can be
			// read back; null values are left out, and the order follows the cached property
			// order.
			for (Prop p : props(value.getClass()).values()) {
				if (p.getter == null || p.setter == null) {
					continue;
				}
				Object v = p.getter.invoke(value);
				if (v == null) {
					continue;
				}
				if ((CONTENT.equals(p.name) || VALUE.equals(p.name)) && isSimple(v.getClass())) {
					// If the object also has child elements, this text sits among them, and read
					// will then not take it back.
					e.appendChild(d.createTextNode(text(v)));
				} else if (isSimple(v.getClass())) {
					e.setAttribute(p.name, text(v));
				} else if (v instanceof Collection) {
					for (Object item : (Collection<?>) v) {
						e.appendChild(write(d, p.name, item, ns));
					}
				} else if (v.getClass().isArray()) {
					for (int i = 0; i < Array.getLength(v); i++) {
						e.appendChild(write(d, p.name, Array.get(v, i), ns));
					}
				} else {
					e.appendChild(write(d, p.name, v, ns));
				}
			}
		} catch (ReflectiveOperationException x) {
			// Reflection failures are made unchecked, so toString and marshalBusinessObject need
			// no checked exception.
			throw new IllegalStateException("Unable to write " + value.getClass().getName(), x);
		}
		return e;
	}
}
