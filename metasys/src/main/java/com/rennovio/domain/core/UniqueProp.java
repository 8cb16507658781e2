/*
 * Describes a property's type as an integer category plus optional detail objects for enum, list,
 * numeric, object reference, string, structure and array types, each null unless set. Nothing here
 * ties the category to which detail is filled in, so readers must check each getter for null.
 */
package com.rennovio.domain.core;

/**
 * The description of a property's type.
 */
public class UniqueProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer category;
	private EnumProp enumProp;
	private ListofProp listofProp;
	private NumericProp numericProp;
	/**
	 * The field name uses a lower-case r, so the accessors are getObjrefProp and setObjrefProp,
	 * not getObjRefProp.
	 */
	private ObjRefProp objrefProp;
	private StringProp stringProp;
	private StructProp structProp;
	private ArrayProp arrayProp;

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setCategory(int category) {
		this.category = Integer.valueOf(category);
	}

	public EnumProp getEnumProp() {
		return enumProp;
	}

	public void setEnumProp(EnumProp enumProp) {
		this.enumProp = enumProp;
	}

	public ListofProp getListofProp() {
		return listofProp;
	}

	public void setListofProp(ListofProp listofProp) {
		this.listofProp = listofProp;
	}

	public NumericProp getNumericProp() {
		return numericProp;
	}

	public void setNumericProp(NumericProp numericProp) {
		this.numericProp = numericProp;
	}

	public ObjRefProp getObjrefProp() {
		return objrefProp;
	}

	public void setObjrefProp(ObjRefProp objrefProp) {
		this.objrefProp = objrefProp;
	}

	public StringProp getStringProp() {
		return stringProp;
	}

	public void setStringProp(StringProp stringProp) {
		this.stringProp = stringProp;
	}

	public StructProp getStructProp() {
		return structProp;
	}

	public void setStructProp(StructProp structProp) {
		this.structProp = structProp;
	}

	public ArrayProp getArrayProp() {
		return arrayProp;
	}

	public void setArrayProp(ArrayProp arrayProp) {
		this.arrayProp = arrayProp;
	}

	public UniqueProp() {
	}

	/**
	 * A shortcut for a numeric type: only numericProp is set, and category stays null.
	 */
	public UniqueProp(NumericProp numericProp) {
		this.numericProp = numericProp;
	}
}
