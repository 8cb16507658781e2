/*
 * Holds a date as plain text. getData reads the date text of the Data, giving empty when unset.
 * setDataInternal stores the trimmed text as the date's content, so no date format is checked
 * here.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainDate;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A date value as the server sends it (text).
 */
public class DateDataType extends AbstractDataType {

	public DateDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getDate() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "date type";
	}

	@Override
	public String getData() {
		String s = getDomainData().getDate().getDate();
		return s == null ? "" : s;
	}

	@Override
	public boolean setDataInternal(String text) {
		// Every text is accepted, including empty text.
		getDomainData().getDate().setContent(text.trim());
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public boolean isValid() {
		// The value is valid unless it is duplicated, or required and empty. A badly formed date
		// still counts as valid.
		return checkForValidityChange(!isDuplicate() && (!isValueRequired() || !getData().isEmpty()));
	}
}
