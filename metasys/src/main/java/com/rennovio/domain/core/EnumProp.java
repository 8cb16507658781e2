/*
 * Holds an enumeration set name as text and a member count. The count can be set from an Integer,
 * an int or text.
 */
package com.rennovio.domain.core;

/**
 * The enumeration set of a value and how many members it has.
 */
public class EnumProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String set;
	private Integer size;

	public String getSet() {
		return set;
	}

	public void setSet(String set) {
		this.set = set;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setSize(int size) {
		this.size = Integer.valueOf(size);
	}

	public void setSize(String size) {
		// Null or blank text gives null; other text is trimmed and parsed, so " 12 " gives 12.
		// Non-numeric text throws NumberFormatException.
		this.size = size == null || size.trim().isEmpty() ? null : Integer.valueOf(size.trim());
	}
}
