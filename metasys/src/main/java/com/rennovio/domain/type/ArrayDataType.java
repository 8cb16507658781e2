/*
 * Edits an array value through the list handling it inherits. Items are read from the Data's array
 * instead of its listof, and adding an element does nothing, so the item count never grows through
 * this type.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ValueList;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * An array value (Data.array): a list whose size the type fixes.
 */
public class ArrayDataType extends ListOfDataType {

	public ArrayDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	ValueList values(Data data) {
		return data.getArray();
	}

	@Override
	String getDataTypeDescription() {
		return "array type";
	}

	@Override
	public Integer getLimit() {
		// The limit is the array property's size. A missing type description or array property
		// gives null, so no limit is stated.
		return getDomainData().getUniqueProp() == null || getDomainData().getUniqueProp().getArrayProp() == null ? null
				: getDomainData().getUniqueProp().getArrayProp().getSize();
	}

	@Override
	public void addElement() {
		// an array keeps its size
	}

	@Override
	public String getContainerLabel() {
		return "Array";
	}
}
