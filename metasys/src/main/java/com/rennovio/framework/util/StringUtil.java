package com.rennovio.framework.util;

/**
 * Text helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return the text without leading and trailing white space; null stays null
	 */
	public static String Trim(String s) {
		return s == null ? null : s.trim();
	}
}
