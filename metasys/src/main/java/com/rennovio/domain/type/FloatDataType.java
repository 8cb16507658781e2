/*
 * Supplies float storage for NumericDataType, reading and writing the Data's FloatPointer with nil
 * for no value. It narrows the allowed range to what a float can hold, so the base range check
 * refuses larger numbers.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A real number value.
 */
public class FloatDataType extends NumericDataType {

	public FloatDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getFloatVal() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "float type";
	}

	@Override
	Number getNumber() {
		FloatPointer p = getDomainData().getFloatVal();
		return p.isNil() ? null : p.getValue();
	}

	@Override
	void setNumber(Number n) {
		FloatPointer p = getDomainData().getFloatVal();
		p.setNil(n == null);
		// The number is narrowed to a float here, so a double such as 0.1 is stored as the nearest
		// float.
		p.setValue(n == null ? null : Float.valueOf(n.floatValue()));
	}

	@Override
	Number parse(String text) {
		try {
			return Float.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	double getMax() {
		// Float.valueOf parses text like "1e39" to Infinity. That lies above this maximum, so
		// inRange refuses it and it is kept as invalid text.
		return Float.MAX_VALUE;
	}

	@Override
	double getMin() {
		return -Float.MAX_VALUE;
	}
}
