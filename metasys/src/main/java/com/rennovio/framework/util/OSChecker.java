/*
 * Reads os.name once at class load, lower-cased, and tests substrings; a missing property becomes
 * empty text, so every test then returns false.
 */
package com.rennovio.framework.util;

import java.util.Locale;

/**
 * Tells the operating system the client runs on.
 */
public final class OSChecker {

	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private OSChecker() {
	}

	public static boolean isWindows() {
		return OS.contains("win");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix") || OS.contains("sunos");
	}
}
