package com.rennovio.domain.core;

/**
 * A member of an enumeration set: the member number as text and the set number.
 */
public class Enum extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;
	private Integer set;
	private boolean nil;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getSet() {
		return set;
	}

	public void setSet(Integer set) {
		this.set = set;
	}

	public void setSet(int set) {
		this.set = Integer.valueOf(set);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public Enum() {
	}

	public Enum(int value, long set) {
		this.content = String.valueOf(value);
		this.set = Integer.valueOf((int) set);
	}

	/** A member given by its number as text (e.g. a key read from a table). */
	public Enum(String content, long set) {
		this.content = content;
		this.set = Integer.valueOf((int) set);
	}

	@Override
	public boolean equals(java.lang.Object o) {
		return o instanceof Enum && java.util.Objects.equals(content, ((Enum) o).content)
				&& java.util.Objects.equals(set, ((Enum) o).set);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(content, set);
	}

	@Override
	public String toString() {
		return content;
	}
}
