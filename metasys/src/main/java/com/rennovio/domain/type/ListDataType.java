package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A list of indexed elements (Data.list, e.g. an event enrollment's parameters). Each element is
 * edited through its own data type; the list keeps its elements.
 */
public class ListDataType extends ListOfDataType {

	public ListDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getList() != null;
	}

	@Override
	List<Data> getItems() {
		List<Data> items = new ArrayList<Data>();
		if (getDomainData().getList().getListElement() != null) {
			items.addAll(getDomainData().getList().getListElement());
		}
		return items;
	}

	@Override
	public void addElement() {
		// the elements are the value's parts: none is added
	}
}
