/*
 * Wraps the Data's time text as an editable value. getData turns a null time into empty text,
 * setDataInternal stores trimmed text and then refreshes the modified flag and property mapping,
 * and isValid accepts a value only when it is no duplicate and, if a value is required, not empty.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.Time;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A time value as the server sends it (text).
 */
public class TimeDataType extends AbstractDataType {

	public TimeDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getTime() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "time type";
	}

	@Override
	public String getData() {
		String s = getDomainData().getTime().getTime();
		return s == null ? "" : s;
	}

	@Override
	public boolean setDataInternal(String text) {
		getDomainData().getTime().setContent(text.trim());
		// This runs after the store so that getData reads the new trimmed text; entering the
		// default again clears the modified flag.
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public boolean isValid() {
		return checkForValidityChange(!isDuplicate() && (!isValueRequired() || !getData().isEmpty()));
	}
}
