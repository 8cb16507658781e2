package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A signed long value, held in the Data's LongPointer as the unsigned long is.
 */
public class LongDataType extends UnsignedDataType {

	public LongDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable, Long.MAX_VALUE);
	}

	@Override
	Object getPointer(Data data) {
		return data.getLongVal();
	}

	@Override
	String getDataTypeDescription() {
		return "long type";
	}

	@Override
	double getMin() {
		return Long.MIN_VALUE;
	}
}
