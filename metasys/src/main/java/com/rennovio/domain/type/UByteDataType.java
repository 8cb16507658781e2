package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned byte value (0..255).
 */
public class UByteDataType extends NumericDataType {

	public UByteDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getUnsignedByte() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned byte type";
	}

	@Override
	Number getNumber() {
		IntegerPointer p = getDomainData().getUnsignedByte();
		return p.isNil() ? null : p.getValue();
	}

	@Override
	void setNumber(Number n) {
		IntegerPointer p = getDomainData().getUnsignedByte();
		p.setNil(n == null);
		p.setValue(n == null ? null : Integer.valueOf(n.intValue()));
	}

	@Override
	Number parse(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	double getMin() {
		return 0;
	}

	@Override
	double getMax() {
		return 255;
	}
}
