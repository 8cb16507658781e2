/*
 * Holds a reference string, an item name and a nil flag under a fixed XML element name. Equality
 * and hash code use only the reference string, so two objects with different item names but the
 * same reference are equal.
 */
package com.rennovio.domain.core;

/**
 * A reference to an object, with the object's item name.
 */
public class ObjRef extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String objRef;
	private String itemName;
	private boolean nil;

	@Override
	public String getElementName() {
		return "objref";
	}

	public String getObjRef() {
		return objRef;
	}

	public void setObjRef(String objRef) {
		this.objRef = objRef;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public void setNil(Integer nil) {
		// Maps a numeric flag to the boolean: null or 0 give false, and any other value, such as 1
		// or -1, gives true.
		this.nil = nil != null && nil.intValue() != 0;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		return o instanceof ObjRef && java.util.Objects.equals(objRef, ((ObjRef) o).objRef);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(objRef);
	}
}
