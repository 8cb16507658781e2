/*
 * Holds a true/false value and converts between three forms: the display text "True"/"False",
 * typed text (which also takes "1" and "0"), and Option objects. A Boolean option is turned back
 * into its text and passed to setData(String), while other options go to the base handling.
 * setDataInternal sets the pointer, clears nil and recomputes the modified flag.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A true/false value, chosen from two options.
 */
public class BooleanDataType extends AbstractDataType {

	static final String TRUE = "True";
	static final String FALSE = "False";

	public BooleanDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getBooleanVal() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "boolean type";
	}

	@Override
	public String getData() {
		BooleanPointer p = getDomainData().getBooleanVal();
		if (p.isNil() || p.getValue() == null) {
			return "";
		}
		return p.getValue().booleanValue() ? TRUE : FALSE;
	}

	@Override
	public boolean setDataInternal(String text) {
		String t = text.trim();
		BooleanPointer p = getDomainData().getBooleanVal();
		// Matching ignores case, so "true", "TRUE" and "1" all give true. Any other text,
		// including empty, is refused without touching the value.
		if (TRUE.equalsIgnoreCase(t) || "1".equals(t)) {
			p.setValue(Boolean.TRUE);
		} else if (FALSE.equalsIgnoreCase(t) || "0".equals(t)) {
			p.setValue(Boolean.FALSE);
		} else {
			return false;
		}
		p.setNil(false);
		// Modified means the shown text differs from the default text, so setting the default
		// value back clears the flag.
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public boolean setData(Option option) {
		if (option != null && option.getValue() instanceof Boolean) {
			return setData(((Boolean) option.getValue()).booleanValue() ? TRUE : FALSE);
		}
		return super.setData(option);
	}

	@Override
	public Option getOptionData() {
		BooleanPointer p = getDomainData().getBooleanVal();
		// A nil value gives an option with empty text and a null value.
		return new Option(getData(), p.isNil() ? null : p.getValue());
	}

	@Override
	public Option[] getOptions() {
		return new Option[] { new Option(FALSE, Boolean.FALSE), new Option(TRUE, Boolean.TRUE) };
	}
}
