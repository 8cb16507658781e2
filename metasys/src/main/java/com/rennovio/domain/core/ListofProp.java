/*
 * Describes a list type with a nullable limit, a type string and a nested UniqueProp; the int
 * setter boxes the limit.
 */
package com.rennovio.domain.core;

/**
 * Business object ListofProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class ListofProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer limit;
	private String type;
	/**
	 * UniqueProp can itself hold a ListofProp, so these descriptions can nest inside one another.
	 */
	private UniqueProp uniqueProp;

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public void setLimit(int limit) {
		this.limit = Integer.valueOf(limit);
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
