package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned long value (0..4294967295L).
 */
public class ULongDataType extends NumericDataType {

	public ULongDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getUnsignedLong() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned long type";
	}

	@Override
	Number getNumber() {
		LongPointer p = getDomainData().getUnsignedLong();
		return p.isNil() ? null : p.getValue();
	}

	@Override
	void setNumber(Number n) {
		LongPointer p = getDomainData().getUnsignedLong();
		p.setNil(n == null);
		p.setValue(n == null ? null : Long.valueOf(n.longValue()));
	}

	@Override
	Number parse(String text) {
		try {
			return Long.valueOf(text);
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
		return 4294967295L;
	}
}
