/*
 * Binds UnsignedDataType to the Data's unsigned byte pointer with an upper bound of 255, so getMin
 * and getMax give 0 and 255.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An unsigned byte value (0..255).
 */
public class UByteDataType extends UnsignedDataType {

	public UByteDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable, 255);
	}

	@Override
	Object getPointer(Data data) {
		// validateDataType uses this too, so a Data that holds no unsigned byte pointer is
		// rejected.
		return data.getUnsignedByte();
	}

	@Override
	String getDataTypeDescription() {
		return "unsigned byte type";
	}
}
