/*
 * Supplies double-precision storage for NumericDataType. The base class handles text, range checks
 * and validity. It calls getNumber, setNumber and parse, which here read and write the Data's
 * DoublePointer and use nil for no value.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DoublePointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A double precision real number value.
 */
public class DoubleDataType extends NumericDataType {

	public DoubleDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getDoubleVal() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "double type";
	}

	@Override
	Number getNumber() {
		DoublePointer p = getDomainData().getDoubleVal();
		return p.isNil() ? null : p.getValue();
	}

	@Override
	void setNumber(Number n) {
		DoublePointer p = getDomainData().getDoubleVal();
		// Nil and value are set together. Null gives nil with no value, and any number is stored
		// as its double, so a Float 1.5f becomes 1.5.
		p.setNil(n == null);
		p.setValue(n == null ? null : Double.valueOf(n.doubleValue()));
	}

	@Override
	Number parse(String text) {
		try {
			// Forms like "1e3" parse. Unparsable text gives null, which the base class keeps as
			// invalid text instead of storing it.
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
