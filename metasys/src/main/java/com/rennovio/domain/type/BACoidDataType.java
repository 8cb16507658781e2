/*
 * Shows and edits a BACnet object identifier. getData builds the text from the class name, or else
 * the class set's dictionary entry for the id, followed by the instance. setDataInternal accepts
 * the instance alone or the same "class, instance" text and keeps only the digits after the last
 * comma.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.util.DictionaryUtil;

import java.util.Hashtable;

/**
 * A BACnet object identifier, shown as "class name, instance".
 */
public class BACoidDataType extends AbstractDataType {

	public BACoidDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getBACoid() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "object identifier type";
	}

	@Override
	public String getData() {
		BACoid b = getDomainData().getBACoid();
		if (b.isNil() || b.getContent() == null) {
			return "";
		}
		// A name held on the value wins over a dictionary lookup. With neither a name nor an id,
		// the class part is empty, giving ", 12".
		String cls = b.getName() != null ? b.getName() : b.getId() == null ? "" : DictionaryUtil.getEnumItem(DictionaryUtil.CLASS_SET, b.getId());
		return cls + ", " + b.getContent();
	}

	/**
	 * @param text the instance number
	 */
	@Override
	public boolean setDataInternal(String text) {
		String t = text.trim();
		// For "Analog Input, 12" the text after the last comma is "12". With no comma the whole
		// text is taken, so "12" alone also works. Anything but digits, such as "-3" or "", is
		// refused and leaves the value unchanged.
		int i = t.lastIndexOf(',');
		String instance = i >= 0 ? t.substring(i + 1).trim() : t;
		if (!instance.matches("\\d+")) {
			return false;
		}
		getDomainData().getBACoid().setContent(instance);
		getDomainData().getBACoid().setNil(false);
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}
}
