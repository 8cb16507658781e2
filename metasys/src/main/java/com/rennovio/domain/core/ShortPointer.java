/*
 * Wraps a nullable Short together with a separate nil flag and gives it a fixed XML element name.
 * Equality, hash code and toString use only the value, so toString prints "null" when no value is
 * set.
 */
package com.rennovio.domain.core;

/**
 * A short value that may be nil.
 */
public class ShortPointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Short value;
	private boolean nil;

	@Override
	public String getElementName() {
		return "shortVal";
	}

	public Short getValue() {
		return value;
	}

	public void setValue(Short value) {
		this.value = value;
	}

	public void setValue(short value) {
		this.value = Short.valueOf(value);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	/**
	 * Leaves the value null and nil false.
	 */
	public ShortPointer() {
	}

	public ShortPointer(Short value) {
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Two null values count as equal, whatever the nil flags are.
		return o instanceof ShortPointer && java.util.Objects.equals(value, ((ShortPointer) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
