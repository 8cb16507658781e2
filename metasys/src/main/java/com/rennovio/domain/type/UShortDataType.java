package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned short value (0..65535).
 */
public class UShortDataType extends NumericDataType {

	public UShortDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getUnsignedShort() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned short type";
	}

	@Override
	Number getNumber() {
		IntegerPointer p = getDomainData().getUnsignedShort();
		return p.isNil() ? null : p.getValue();
	}

	@Override
	void setNumber(Number n) {
		IntegerPointer p = getDomainData().getUnsignedShort();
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
		return 65535;
	}
}
