package com.rennovio.domain.core;

/**
 * A BACnet object identifier: class (id), instance (content) and name.
 */
public class BACoid extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;
	private Integer id;
	private String name;
	private boolean nil;

	@Override
	public String getElementName() {
		return "BACoid";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public BACoid() {
	}

	/**
	 * @param id the object's class
	 * @param content the instance
	 * @param name the object's name
	 */
	public BACoid(Integer id, String content, String name) {
		this.id = id;
		this.content = content;
		this.name = name;
	}

	/** Two object identifiers are equal when they name the same object: same object type (id) and instance (content). */
	@Override
	public boolean equals(java.lang.Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BACoid)) {
			return false;
		}
		BACoid b = (BACoid) o;
		return java.util.Objects.equals(id, b.id) && java.util.Objects.equals(content == null ? null : content.trim(),
				b.content == null ? null : b.content.trim());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(id, content == null ? null : content.trim());
	}
}
