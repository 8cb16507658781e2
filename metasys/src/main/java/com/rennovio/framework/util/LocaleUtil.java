package com.rennovio.framework.util;

import java.util.Locale;

/**
 * Converts locales between the server's culture names (en-US) and Java's (en_US).
 */
public final class LocaleUtil {

	private LocaleUtil() {
	}

	/**
	 * @return the locale Java uses for the given one (old ISO codes mapped to the current ones)
	 */
	public static Locale getJavaVersion(Locale locale) {
		return Locale.forLanguageTag(locale.toLanguageTag());
	}

	/**
	 * @return the culture name the server uses, such as en-US
	 */
	public static String getDotNetVersion(Locale locale) {
		return locale.toLanguageTag();
	}
}
