/*
 * A bean with a Boolean flag and an Integer class id, both null until set.
 */
package com.rennovio.domain.command;

/**
 * the size of its set.
 */
public class Limit extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Boolean enumsetsize;
	private Integer classid;

	public Boolean getEnumsetsize() {
		return enumsetsize;
	}

	public void setEnumsetsize(Boolean enumsetsize) {
		this.enumsetsize = enumsetsize;
	}

	public Integer getClassid() {
		return classid;
	}

	public void setClassid(Integer classid) {
		this.classid = classid;
	}

	/**
	 * Boxes the int; only the Integer overload can clear the id with null.
	 */
	public void setClassid(int classid) {
		this.classid = Integer.valueOf(classid);
	}

}
