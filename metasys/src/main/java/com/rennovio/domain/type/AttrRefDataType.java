package com.rennovio.domain.type;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A reference to an attribute of an object (an event enrollment's input, an equipment's point),
 * shown by the object's item name, else its reference.
 */
public class AttrRefDataType extends AbstractDataType {

	public AttrRefDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getAttrref() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "attribute reference type";
	}

	@Override
	public String getData() {
		AttrRef r = getDomainData().getAttrref();
		if (r.isNil() || r.getContent() == null) {
			return "";
		}
		return r.getItemName() != null && !r.getItemName().isEmpty() ? r.getItemName() : r.getContent();
	}

	/** The reference is picked, not typed: text is refused. */
	@Override
	public boolean setDataInternal(String data) {
		return false;
	}
}
