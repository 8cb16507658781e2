/*
 * Parses a string of digit groups split by dots into an int array and orders versions part by
 * part, padding the shorter one with zeros, so 10.1 equals 10.1.0 and is below 10.1.2. equals and
 * hashCode follow the same rule by ignoring trailing zero parts; toString gives back the trimmed
 * text.
 */
package com.rennovio.metasys.version;

/**
 * A dotted version number such as 10.1.2, compared part by part.
 */
public class VersionNumber implements Comparable<VersionNumber> {

	private final int[] parts;
	private final String text;

	public VersionNumber(String version) {
		if (!isVaildVersionNumber(version)) {
			throw new IllegalArgumentException("Invalid version number: " + version);
		}
		text = version.trim();
		String[] p = text.split("\\.");
		parts = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			// The pattern allows any length of digits, so a group too long for an int still throws
			// NumberFormatException here.
			parts[i] = Integer.parseInt(p[i]);
		}
	}

	/**
	 * @return true when the text is numbers separated by dots
	 */
	public static boolean isVaildVersionNumber(String version) {
		return version != null && version.trim().matches("\\d+(\\.\\d+)*");
	}

	@Override
	public int compareTo(VersionNumber o) {
		for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < o.parts.length ? o.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	public boolean isGreaterThanOrEqualTo(VersionNumber o) {
		return compareTo(o) >= 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VersionNumber && compareTo((VersionNumber) o) == 0;
	}

	@Override
	public int hashCode() {
		int h = 0;
		int n = parts.length;
		// Trailing zero parts are dropped so 1.0 and 1 hash alike, matching equals.
		while (n > 0 && parts[n - 1] == 0) {
			n--;
		}
		for (int i = 0; i < n; i++) {
			h = 31 * h + parts[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return text;
	}
}
