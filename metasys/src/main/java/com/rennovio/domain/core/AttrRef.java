/*
 * Refers to an attribute by its content text and numeric id, and also carries a nil flag and an
 * item name. Only the content and the id take part in equality and hashing.
 */
package com.rennovio.domain.core;

/**
 * A reference to an attribute of an object.
 */
public class AttrRef extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;
	private Integer id;
	/**
	 * false until set; it is independent of content and id.
	 */
	private boolean nil;
	/**
	 * Not part of equality, so two references to different item names can be equal.
	 */
	private String itemName;

	@Override
	public String getElementName() {
		return "attrref";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** @return the name of the item the reference points to */
	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Two references with the same content and id are equal even when nil or itemName differ.
		// The content is compared exactly, and two null contents match.
		return o instanceof AttrRef && java.util.Objects.equals(content, ((AttrRef) o).content)
				&& java.util.Objects.equals(id, ((AttrRef) o).id);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal references land in the same
		// hash bucket.
		return java.util.Objects.hash(content, id);
	}
}
