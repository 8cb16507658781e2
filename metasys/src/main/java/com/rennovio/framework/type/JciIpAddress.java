package com.rennovio.framework.type;

/**
 * A dotted IPv4 address typed by the user.
 */
public class JciIpAddress {

	private final String value;

	public JciIpAddress(String value) {
		this.value = value == null ? "" : value.trim();
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return true for four numbers 0..255 separated by dots
	 */
	public boolean isValid() {
		String[] p = value.split("\\.", -1);
		if (p.length != 4) {
			return false;
		}
		for (String s : p) {
			if (!s.matches("\\d{1,3}") || Integer.parseInt(s) > 255) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return value;
	}
}
