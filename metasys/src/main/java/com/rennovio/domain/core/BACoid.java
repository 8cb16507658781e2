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
}
