/*
 * Keeps an editable list of ItemDatum trend items and mirrors it into a ValueList of Structs;
 * every add or remove rebuilds the whole Struct array from the items and marks the list modified.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.ValueList;
import com.rennovio.framework.ui.component.tree.NavNode;

import java.util.ArrayList;
import java.util.Iterator;

public class DatumList {

	private ArrayList listOfTrendItemDefinitions = new ArrayList();
	private ValueList originalValueList;
	private boolean modified;

	public DatumList(ValueList valueList) {
		// The given ValueList is kept and later overwritten by add and remove, so the caller's
		// object changes too; loading from it does not count as a modification.
		originalValueList = valueList;
		Struct[] valueStruct = valueList.getStruct();
		if (null != valueStruct) {
			for (int i = 0; i < valueStruct.length; i++) {
				ItemDatum item = ItemDatum.create(valueStruct[i]);
				listOfTrendItemDefinitions.add(item);
			}
		}
		
		setModified(false);
	}

	public DatumList(ArrayList items) {
		originalValueList = new ValueList();
		// Each node goes through addTrendItem, so the list ends up modified when at least one node
		// is given and unmodified when items is null or empty.
		if (items != null) {
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				NavNode node = (NavNode) iter.next();
				ItemDatum datum = ItemDatum.create(node);
				addTrendItem(datum);
			}
		}
	}

	private Struct[] getStructs() {
		Struct[] structs = new Struct[listOfTrendItemDefinitions.size()];
		for (int i = 0; i < listOfTrendItemDefinitions.size(); i++) {
			ItemDatum item = (ItemDatum) listOfTrendItemDefinitions.get(i);
			structs[i] = item.getStructData();
		}
		return structs;
	}

	public void addTrendItem(ItemDatum item) {
		listOfTrendItemDefinitions.add(item);
		originalValueList.setStruct(getStructs());
		setModified(true);
	}

	public void removeTrendItem(int index) {
		// An out-of-range index throws before the ValueList or the flag changes.
		listOfTrendItemDefinitions.remove(index);
		originalValueList.setStruct(getStructs());
		setModified(true);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public ValueList getValueList() {
		return originalValueList;
	}

	public ArrayList getAllItems() {
		// The live list is returned; changing it directly bypasses the ValueList sync and the
		// modified flag.
		return listOfTrendItemDefinitions;
	}

	public boolean isModified() {
		return modified;
	}
}
