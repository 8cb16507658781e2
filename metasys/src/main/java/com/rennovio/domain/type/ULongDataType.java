/*
 * Binds UnsignedDataType to the Data's unsigned long pointer, a LongPointer, so getNumber and
 * setNumber take the long branch there.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned long value (0..4294967295L).
 */
public class ULongDataType extends UnsignedDataType {

	public ULongDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		// The bound needs a long literal because 4294967295 exceeds Integer.MAX_VALUE; this is why
		// UnsignedDataType keeps max as a long.
		super(data, pidRedirectTable, 4294967295L);
	}

	@Override
	Object getPointer(Data data) {
		return data.getUnsignedLong();
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned long type";
	}
}
