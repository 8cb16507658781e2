package com.rennovio.framework.enumDic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The members of one enumeration set: member number to text.
 */
public class EnumDictionary {

	private final int id;
	private final Map<Integer, String> items = new LinkedHashMap<Integer, String>();

	public EnumDictionary(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void put(int member, String text) {
		items.put(member, text);
	}

	/**
	 * @return the text of the member, or null when the set has no such member
	 */
	public String get(int member) {
		return items.get(member);
	}

	public Map<Integer, String> getItems() {
		return items;
	}
}
