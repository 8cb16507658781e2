/*
 * Describes one member of a structure type: an integer id, a type string and a nested UniqueProp.
 * StructProp gathers these in a list.
 */
package com.rennovio.domain.core;

/**
 * Business object StructElementProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class StructElementProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String type;
	/**
	 * UniqueProp can hold a StructProp in turn, so member descriptions can nest.
	 */
	private UniqueProp uniqueProp;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public UniqueProp getUniqueProp() {
		return uniqueProp;
	}

	public void setUniqueProp(UniqueProp uniqueProp) {
		this.uniqueProp = uniqueProp;
	}

}
