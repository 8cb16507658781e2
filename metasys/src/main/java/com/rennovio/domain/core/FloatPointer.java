/*
 * Wraps a nullable Float with a separate nil flag. Setters and constructors accept either float or
 * Float, and equality, hashing and toString use only the value.
 */
package com.rennovio.domain.core;

/**
 * A float value that may be nil.
 */
public class FloatPointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Float value;
	private boolean nil;

	@Override
	public String getElementName() {
		return "floatVal";
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public void setValue(float value) {
		this.value = Float.valueOf(value);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public FloatPointer() {
	}

	public FloatPointer(float value) {
		// The primitive is autoboxed; the Float overload below is the one that can take null.
		this.value = value;
	}

	public FloatPointer(Float value) {
		// Accepts null and leaves nil unchanged.
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Float.equals makes NaN equal NaN but 0.0f differ from -0.0f; nil is ignored.
		return o instanceof FloatPointer && java.util.Objects.equals(value, ((FloatPointer) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		// "null" when unset, otherwise Float's text, such as "2.5".
		return String.valueOf(value);
	}
}
