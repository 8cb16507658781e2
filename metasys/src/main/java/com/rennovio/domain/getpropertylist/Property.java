package com.rennovio.domain.getpropertylist;

/**
 * Business object Property, mapped to and from XML by the BusinessObjectFactory.
 */
public class Property extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private com.rennovio.domain.core.UniqueProp uniqueProp;
	/** The kind of the property's value ("float", "enum", "string" ...). */
	private String type;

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

	public com.rennovio.domain.core.UniqueProp getUniqueProp() {
		return uniqueProp;
	}

	public void setUniqueProp(com.rennovio.domain.core.UniqueProp uniqueProp) {
		this.uniqueProp = uniqueProp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The name, as lists of properties show it. */
	@Override
	public String toString() {
		return name;
	}
}
