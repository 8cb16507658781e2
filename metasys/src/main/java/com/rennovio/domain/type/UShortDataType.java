/*
 * Binds UnsignedDataType to the Data's unsigned short pointer with an upper bound of 65535, so
 * getMin and getMax give 0 and 65535.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned short value (0..65535).
 */
public class UShortDataType extends UnsignedDataType {

	public UShortDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable, 65535);
	}

	@Override
	Object getPointer(Data data) {
		// validateDataType uses this too, so a Data that holds no unsigned short pointer is
		// rejected.
		return data.getUnsignedShort();
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned short type";
	}
}
