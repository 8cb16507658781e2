package com.rennovio.metasys.util;

/**
 * The major and minor number of the server's build version (such as 10.2.0.123).
 */
public final class MetasysVersion {

	private final int major;
	private final int minor;

	public MetasysVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/**
	 * @return the version the text starts with; 0.0 when it has none
	 */
	public static MetasysVersion parseBuildVersion(String buildVersion) {
		int major = 0;
		int minor = 0;
		if (buildVersion != null) {
			String[] p = buildVersion.trim().split("\\.");
			try {
				major = Integer.parseInt(p[0]);
				if (p.length > 1) {
					minor = Integer.parseInt(p[1]);
				}
			} catch (NumberFormatException e) {
				// not a version: 0.0, or the major number alone
			}
		}
		return new MetasysVersion(major, minor);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
