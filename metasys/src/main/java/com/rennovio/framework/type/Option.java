/*
 * A pair of shown text and backing value. A null display text is stored as "", and equality needs
 * both the text and the value to match.
 */
package com.rennovio.framework.type;

/**
 * A choice offered by a data type: the text shown and the value behind it.
 */
public class Option {

	private final String displayValue;
	private final Object value;

	public Option(String displayValue, Object value) {
		this.displayValue = displayValue == null ? "" : displayValue;
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Option)) {
			return false;
		}
		Option other = (Option) o;
		// Objects.equals lets two null values count as equal.
		return displayValue.equals(other.displayValue) && java.util.Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Hashes the text alone. Options that are equal always share the same text, so they hash
		// alike, as equals requires.
		return displayValue.hashCode();
	}

	@Override
	public String toString() {
		return displayValue;
	}
}
