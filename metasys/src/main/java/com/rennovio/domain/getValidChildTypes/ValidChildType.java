package com.rennovio.domain.getValidChildTypes;

/**
 * Business object ValidChildType, mapped to and from XML by the BusinessObjectFactory.
 */
public class ValidChildType extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer classId;

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public void setClassId(int classId) {
		this.classId = Integer.valueOf(classId);
	}

}
