/*
 * Holds one attribute's data as a fixed set of final fields that the constructor sets once. The
 * fields are package-private, so other classes in this package read them directly.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.core.StructElementProp;

import java.util.List;

/**
 * Helper class to capture attribute data.
 */
public class EquipmentAttribute {
	final int attributeId;
	final String label;
	final String shortName;
	final int category;
	final int sourceAttributeId;
	final String intanceNum;
	final int n2address;
	final int n2type;
	final String search;
	/**
	 * The constructor stores the caller's list reference without copying it, so later changes the
	 * caller makes to that list show through here.
	 */
	final List<StructElementProp> uniqueProps;

	public EquipmentAttribute(final int attributeId, final String label, final String shortName, final int category,
			final int sourceAttributeId, final String intanceNum, final int n2address, final int n2type,
			final String search, final List<StructElementProp> uniqueProps) {
		this.attributeId = attributeId;
		this.label = label;
		this.shortName = shortName;
		this.category = category;
		this.sourceAttributeId = sourceAttributeId;
		this.intanceNum = intanceNum;
		this.n2address = n2address;
		this.n2type = n2type;
		this.search = search;
		this.uniqueProps = uniqueProps;
	}
}
