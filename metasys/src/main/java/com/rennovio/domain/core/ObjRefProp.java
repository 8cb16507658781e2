package com.rennovio.domain.core;

/**
 * Business object ObjRefProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class ObjRefProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private ClassItem[] classItem;

	public ClassItem[] getClassItem() {
		return classItem;
	}

	public void setClassItem(ClassItem[] classItem) {
		this.classItem = classItem;
	}

}
