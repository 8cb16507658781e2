/*
 * Wraps a nullable Boolean with a separate nil flag. Equality, hashing and toString all use only
 * the value.
 */
package com.rennovio.domain.core;

/**
 * A flag value that may be nil.
 */
public class BooleanPointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Boolean value;
	/**
	 * Independent of value: setting nil does not clear the value, and a null value does not set
	 * nil.
	 */
	private boolean nil;

	@Override
	public String getElementName() {
		return "booleanVal";
	}

	public Boolean getValue() {
		return value;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public BooleanPointer() {
	}

	/**
	 * The primitive is autoboxed; new BooleanPointer(null) resolves to the Boolean overload.
	 */
	public BooleanPointer(boolean value) {
		this.value = value;
	}

	public BooleanPointer(Boolean value) {
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// nil is ignored: a nil pointer holding true equals a non-nil one holding true.
		return o instanceof BooleanPointer && java.util.Objects.equals(value, ((BooleanPointer) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		// Gives "true", "false" or, when the value is unset, "null".
		return String.valueOf(value);
	}
}
