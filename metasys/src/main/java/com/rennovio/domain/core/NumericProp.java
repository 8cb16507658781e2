/*
 * Groups a Range of text limits with two IntegerPointer values for precision and unit; each field
 * starts null and is set on its own.
 */
package com.rennovio.domain.core;

/**
 * The limits, display precision and units of a number.
 */
public class NumericProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The limits stay as text inside Range and are not parsed here.
	 */
	private Range range;
	private IntegerPointer precision;
	private IntegerPointer unit;

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public IntegerPointer getPrecision() {
		return precision;
	}

	public void setPrecision(IntegerPointer precision) {
		this.precision = precision;
	}

	public IntegerPointer getUnit() {
		return unit;
	}

	public void setUnit(IntegerPointer unit) {
		this.unit = unit;
	}

}
