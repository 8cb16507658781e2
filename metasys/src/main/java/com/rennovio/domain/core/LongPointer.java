/*
 * Wraps a nullable Long together with a separate nil flag and gives it a fixed XML element name.
 * Equality, hash code and toString use only the value, so two objects with the same value but
 * different nil flags are equal.
 */
package com.rennovio.domain.core;

/**
 * A long value that may be nil.
 */
public class LongPointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Long value;
	private boolean nil;

	@Override
	public String getElementName() {
		return "unsignedLong";
	}

	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	public void setValue(long value) {
		this.value = Long.valueOf(value);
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
	public LongPointer() {
	}

	public LongPointer(long value) {
		this.value = value;
	}

	public LongPointer(Long value) {
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Two null values count as equal, so new LongPointer() equals new LongPointer((Long)
		// null).
		return o instanceof LongPointer && java.util.Objects.equals(value, ((LongPointer) o).value);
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
