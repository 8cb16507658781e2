/*
 * Keeps this style's own settings in a local table and merges them with a parent Stylesheet into
 * the inherited settings cache, with local entries winning. Parent entries whose tag begins with
 * this style's tag are also cached under the rest of that tag, so a sub-style sees its branch of
 * the parent as its own tags. A weak listener on the parent rebuilds the cache and re-fires change
 * events, either for the whole sheet or for one key. Dispose clears the tag so no later rebuild
 * runs, and serialization writes the local table by hand.
 */
package lt.selmera.chart.style;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.style.enums.StyleObject;

public class Style extends Stylesheet {

	private String defaultTag;
	/**
	 * Holds this style's own overrides, with "." already mapped to "" in the keys; a null value is
	 * stored as nullValue, since a Hashtable cannot hold null.
	 */
	private transient Hashtable<Key, Object> localSettings = new Hashtable<Key, Object>(); // serialized
	private Stylesheet parentStylesheet;
	private boolean _dirty = true;
	
	private final StylesheetListener cascadeListener = new StylesheetListenerImpl();

	private Key tempSearchKey;
	
	private PaintStyle paintStyle;
	private TextStyle textStyle;

	/**
	 * Creates a style bound to the given parent Stylesheet under the given tag.
	 * 
	 * @param parent
	 *            Parent Stylesheet, may be null.
	 * @param tag
	 *            Tag of this style; "." stands for the empty tag.
	 */
	public Style(Stylesheet parent, String tag) {
		parentStylesheet = parent;
		// The listener is attached before setTag, because setTag rebuilds the cache from the
		// parent's settings.
		if (parentStylesheet != null) parentStylesheet.addWeakListener(cascadeListener);
		setTag(tag);
	}

	public Style() {
		this(defaultStylesheet, ".");
	}

	public Style(String styleName) {
		this();
	}

	/**
	 * Changes the current parentStylesheet. Always clean the cache.
	 * 
	 * @param newparentStylesheet
	 *            New parentStylesheet Stylesheet.
	 */
	public void setParentStylesheet(Stylesheet newparentStylesheet) {
		// Expects both the current and the new parent to be non-null; the listener moves so that
		// only the new parent's changes cascade here.
		parentStylesheet.removeWeakListener(cascadeListener);
		parentStylesheet = newparentStylesheet;
		parentStylesheet.addWeakListener(cascadeListener);
		refreshStylesheetCache();
		fireStylesheetChanged();
	}

	@Override
	public Stylesheet getParentStylesheet() {
		return parentStylesheet;
	}

	public void setTag(String tag) {
		if (".".equals(tag)) tag = "";
		defaultTag = tag;
		refreshStylesheetCache();
	}
	
	public Style getSubStyle(String tag) {
		return new Style(this, tag);
	}
	
	// shortcut methods
	public Object getComposite() {
		// Each shortcut addresses tag ".", which setValue and getValueFromLocalStyle read as this
		// style's empty tag.
		return getComposite(".");
	}

	public Object getStroke() {
		return getStroke(".");
	}

	public Object getRenderingHints() {
		return getRenderingHints(".");
	}

	public int getFlag(String attrName) {
		return getFlag(".", attrName);
	}

	public Font getFont() {
		return getFont(".");
	}

	public Color getForeground() {
		return getForeground(".");
	}

	public Color getBackground() {
		return getBackground(".");
	}

	public Color getColor(String attr_name) {
		return getColor(".", attr_name);
	}

	public Object getObject(String attr_name) {
		return getObject(".", attr_name);
	}

	public void setComposite(Composite composite) {
		setComposite(".", composite);
	}

	public void setStroke(Stroke stroke) {
		setStroke(".", stroke);
	}

	public void setRenderingHints(RenderingHints hints) {
		setRenderingHints(".", hints);
	}

	public void setFlag(String attr_name, int flag) {
		setFlag(".", attr_name, flag);
	}
	
	public void setProperty(String attr_name, StyleObject flag) {
		setProperty(".", attr_name, flag);
	}
	
	public StyleObject getProperty(String attr_name) {
		return getProperty(".", attr_name);
	}

	public void setFont(Font f) {
		setFont(".", f);
	}

	public void setForeground(Color f) {
		setForeground(".", f);
	}

	public void setBackground(Color b) {
		setBackground(".", b);
	}

	public void setColor(String attr_name, Color c) {
		setColor(".", attr_name, c);
	}

	public void setObject(String attr_name, Object obj) {
		setObject(".", attr_name, obj);
	}

	protected synchronized void generateStylesheetCache() {
		Stylesheet parent = getParentStylesheet();
		// Only adds keys missing from settings, so callers clear the whole cache or remove one key
		// before calling; the first loop to supply a key wins.
		if (defaultTag == null) return; // already disposed
		String str = defaultTag;
		int startIndex = str.length();
		Enumeration<Key> enu;
		Key ik;
		// local entries first, then parent entries under this tag, then the remaining parent entries
		for (enu = localSettings.keys(); enu.hasMoreElements();) {
			ik = enu.nextElement();
			if (!settings.containsKey(ik)) settings.put(ik, localSettings.get(ik));
		}
		if (parent == null) return;
		for (enu = parent.settings.keys(); enu.hasMoreElements();) {
			ik = enu.nextElement();
			String tag = ik.tag != null ? ik.tag : "null";
			if (tag.startsWith(str)) {
				// Strips the tag and the separator after it: with defaultTag "axis", "axis.label"
				// gives substring(5) = "label", and "axis" itself gives "". With an empty
				// defaultTag the whole tag is kept, so every parent key is cached unchanged.
				if (tag.length() > startIndex) tag = tag.substring(startIndex == 0 ? 0 : startIndex + 1);
				else tag = "";
				Key key = new Key(tag, ik.attribute);
				if (!settings.containsKey(key)) {
					settings.put(key, parent.settings.get(ik));
				}
			}
		}
		// Parent keys are then also cached under their full tags, unless a local or re-keyed entry
		// already took that key.
		for (enu = parent.settings.keys(); enu.hasMoreElements();) {
			ik = enu.nextElement();
			if (!settings.containsKey(ik)) {
				settings.put(ik, parent.settings.get(ik));
			}
		}
	}

	protected void refreshStylesheetCache() {
		settings.clear();
		generateStylesheetCache();
	}

	protected boolean refreshStylesheetCacheKey(Key key) {
		// A local override hides any parent change to this key, so nothing is reported.
		if (localSettings.containsKey(key)) return false;
		Object cached = settings.get(key);
		settings.remove(key);
		generateStylesheetCache();
		// Compares by identity: true when the rebuilt entry is a different object than before,
		// including when it appeared or vanished.
		return cached != settings.get(key);
	}

	@Override
	protected void setValue(String tag, String attribute, Object value) {
		if (".".equals(tag)) tag = "";
		Key key = new Key(tag, attribute);
		// Setting inheritedValue drops the local override so the key falls back to the parent, and
		// fires only if the cached value actually changed.
		if (value != null && value.equals(inheritedValue)) {
			localSettings.remove(key);
			if (refreshStylesheetCacheKey(key)) {
				fireStylesheetKeyChanged(key);
			}
		}
		else {
			localSettings.put(key, value == null ? nullValue : value);
			super.setValue(tag, attribute, value);
		}
	}
	
	
	public Object getValueFromLocalStyle(String tag, String attribute) {
		if (".".equals(tag)) tag = "";
		if (tempSearchKey == null) tempSearchKey = new Key(tag, attribute);
		else tempSearchKey.reset(tag, attribute);
		Enumeration<Key> enu = localSettings.keys();
		Key key;
		while (enu.hasMoreElements()) {
			key = enu.nextElement();
			if (key == null) continue; // sanity check
			// Linear scan over the local keys; returns null when none matches, and a stored
			// nullValue as it is.
			if (tempSearchKey.equals(key)) return localSettings.get(key);
		}
		return null;
	}

	@Override
	public String getContext() {
		return getContext(new StringBuilder()).toString();
	}
	
	@Override
	public StringBuilder getContext(StringBuilder str) {
		// Builds the dotted path from the root down, e.g. parent context "a" and tag "axis" give
		// "a.axis"; relies on a non-null parent.
		return parentStylesheet.getContext(str).append('.').append(defaultTag);
	}

	@Override
	public synchronized void dispose() {
		// A null defaultTag stops any later cache rebuild.
		defaultTag = null;
		localSettings.clear();
		if (parentStylesheet != null) {
			parentStylesheet.removeWeakListener(cascadeListener);
		}
		super.dispose();
		_dirty = false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// not dispose(): releasing is left to the owner of this style
	}

	class StylesheetListenerImpl implements StylesheetListener, Serializable {
		private static final long serialVersionUID = -7865501577494659954L;

		@Override
		public void stylesheetChanged(Stylesheet sender) {
			// A whole-parent change rebuilds every cached key before this style's own listeners
			// hear of it.
			refreshStylesheetCache();
			fireStylesheetChanged();
		}

		@Override
		public void stylesheetKeyChanged(Stylesheet sender, Key key) {
			// Parent keys under this tag are re-fired under the tag remainder, as cached. For
			// example, "axis.label" with defaultTag "axis" gives "label". The original key is
			// always refreshed and re-fired as well.
			String tag = key.tag != null ? key.tag : "null";
			if (defaultTag != null && tag.startsWith(defaultTag)) {
				int startIndex = defaultTag.length();
				int length = tag.length();
				StringBuilder str = new StringBuilder(length - startIndex + 1);
				// Math.min keeps the start within the tag: for tag "axis" equal to defaultTag,
				// start is min(4, 5) = 4, giving the empty tag.
				str.append(tag, Math.min(length, startIndex == 0 ? 0 : startIndex + 1), length);
				String s = str.toString();
				Key k2 = new Key(s, key.attribute);
				if (refreshStylesheetCacheKey(k2)) fireStylesheetKeyChanged(k2);
			}
			refreshStylesheetCacheKey(key);
			fireStylesheetKeyChanged(key);
		}
	}

	/* serialization utilities */

	private void writeObject(ObjectOutputStream ostream) throws IOException {
		ostream.defaultWriteObject();
		// localSettings is transient, so it is written after the default fields and read back in
		// the same order.
		defaultWrite(ostream, localSettings);
	}

	private void readObject(ObjectInputStream istream) throws IOException {
		try {
			istream.defaultReadObject();
			localSettings = defaultRead(istream, localSettings);
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public String getDefaultTag() {
		return defaultTag;
	}




	public void copyStyle(Style other) {
		// The entries go into a new table, so later local changes to either style stay separate.
		this.localSettings = new Hashtable<Key, Object>(other.localSettings);
		this.defaultTag = other.defaultTag;
		this._dirty = other._dirty;
	
		
		// The listener collections are the other style's own instances, not copies, so both styles
		// notify the same listeners.
		this.stylesheetListeners = other.stylesheetListeners;
		this.weakStylesheetListeners = other.weakStylesheetListeners;
		// The cascade listener moves to the other style's parent before the cache is rebuilt from
		// it.
		if (this.parentStylesheet != null) this.parentStylesheet.removeWeakListener(cascadeListener);
		this.parentStylesheet = other.parentStylesheet;
		if (this.parentStylesheet != null) this.parentStylesheet.addWeakListener(cascadeListener);
		refreshStylesheetCache();
		this._dirty = other._dirty;
	}
	
	public void addChild(Style child) {
	
	}
	
	public void removeChild(Style child) {
	
	}

	public Hashtable<Key, Object> getLocalStyle() {
		// Returns the live table; direct edits bypass setValue, so the cache and listeners are not
		// updated.
		return localSettings;
	}

	@SuppressWarnings("unchecked")
	public boolean isDefault(@SuppressWarnings("rawtypes") Key key) {
		return false;
	}
	
	
	
	public PaintStyle getPaintStyle() {
		// Created on first use and bound to this style, so repeated calls return the same
		// instance.
		if (paintStyle == null) paintStyle = new PaintStyle<>(this);
		return paintStyle;
	}

	public TextStyle getTextStyle() {
		if (textStyle == null) textStyle = new TextStyle<>(this);
		return textStyle;
	}

}
