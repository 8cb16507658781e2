/*
 * Wraps a nullable Double with a separate nil flag. The double setter and constructor box their
 * argument, and equality, hashing and toString use only the value.
 */
package com.rennovio.domain.core;

/**
 * A double value that may be nil.
 */
public class DoublePointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Double value;
	private boolean nil;

	@Override
	public String getElementName() {
		return "doubleVal";
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * setValue(1.5) picks this overload; setValue(null) goes to the Double one.
	 */
	public void setValue(double value) {
		this.value = Double.valueOf(value);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public DoublePointer() {
	}

	public DoublePointer(double value) {
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Double.equals makes NaN equal NaN but 0.0 differ from -0.0, unlike the == operator.
		return o instanceof DoublePointer && java.util.Objects.equals(value, ((DoublePointer) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		// "null" when unset, otherwise Double's text, such as "1.5".
		return String.valueOf(value);
	}
}
