package com.rennovio.framework.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle of the client, read from name.properties (and its locale variants) on the
 * class path. A missing key throws MissingResourceException; callers ask containsKey first.
 */
public class JCIResourceBundle {

	private final ResourceBundle bundle;
	private final boolean lenient;
	private final String name;

	private JCIResourceBundle(String name, ResourceBundle bundle, boolean lenient) {
		this.name = name;
		this.bundle = bundle;
		this.lenient = lenient;
	}

	public static JCIResourceBundle getBundle(String name) {
		return getBundle(name, true);
	}

	/**
	 * @param localized true to read the bundle of the default locale, false for the base bundle only
	 * @return the bundle; an empty one when the class path has none
	 */
	public static JCIResourceBundle getBundle(String name, boolean localized) {
		ResourceBundle b = null;
		try {
			b = localized ? ResourceBundle.getBundle(name) : ResourceBundle.getBundle(name, java.util.Locale.ROOT);
		} catch (MissingResourceException e) {
			b = null;
		}
		return new JCIResourceBundle(name, b, false);
	}

	public boolean containsKey(String key) {
		return bundle != null && bundle.containsKey(key);
	}

	public String getString(String key) {
		if (containsKey(key)) {
			return bundle.getString(key);
		}
		if (lenient) {
			return key;
		}
		throw new MissingResourceException("No " + key + " in " + name, name, key);
	}
}
