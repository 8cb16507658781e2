package com.rennovio.framework.type;

/**
 * The value of a property that another property's editor shows or changes (kept by property id
 * in a data type's property map).
 */
public class RedirectedValue {

	private String value;

	public RedirectedValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
