/*
 * Holds the items of an array or list value in nine typed arrays, along with a nil flag.
 * getCurValue returns the first array that is set. Nested arrays are themselves ValueList objects,
 * so values can nest.
 */
package com.rennovio.domain.core;

/**
 * The items of an array or list value, by type.
 */
public class ValueList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private DomainString[] string;
	private Struct[] struct;
	private ObjRef[] objref;
	private AttrRef[] attrref;
	/**
	 * The field has a leading underscore because enum is a Java keyword; the accessors are getEnum
	 * and setEnum.
	 */
	private Enum[] _enum;
	private ValueList[] array;
	private IntegerPointer[] unsignedByte;
	private IntegerPointer[] unsignedShort;
	private LongPointer[] unsignedLong;
	private boolean nil;

	public DomainString[] getString() {
		return string;
	}

	public void setString(DomainString[] string) {
		this.string = string;
	}

	public Struct[] getStruct() {
		return struct;
	}

	public void setStruct(Struct[] struct) {
		this.struct = struct;
	}

	public ObjRef[] getObjref() {
		return objref;
	}

	public void setObjref(ObjRef[] objref) {
		this.objref = objref;
	}

	public AttrRef[] getAttrref() {
		return attrref;
	}

	public void setAttrref(AttrRef[] attrref) {
		this.attrref = attrref;
	}

	public Enum[] getEnum() {
		return _enum;
	}

	public void setEnum(Enum[] _enum) {
		this._enum = _enum;
	}

	public ValueList[] getArray() {
		return array;
	}

	public void setArray(ValueList[] array) {
		this.array = array;
	}

	public IntegerPointer[] getUnsignedByte() {
		return unsignedByte;
	}

	public void setUnsignedByte(IntegerPointer[] unsignedByte) {
		this.unsignedByte = unsignedByte;
	}

	public IntegerPointer[] getUnsignedShort() {
		return unsignedShort;
	}

	public void setUnsignedShort(IntegerPointer[] unsignedShort) {
		this.unsignedShort = unsignedShort;
	}

	public LongPointer[] getUnsignedLong() {
		return unsignedLong;
	}

	public void setUnsignedLong(LongPointer[] unsignedLong) {
		this.unsignedLong = unsignedLong;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	/**
	 * Any nonzero number, such as 1 or -1, sets nil to true; 0 sets it false.
	 */
	public void setNil(int nil) {
		this.nil = nil != 0;
	}

	/**
	 * @return the array of items that is set, or null
	 */
	public java.lang.Object[] getCurValue() {
		// The order matters: if both string and struct are set, string is returned and struct is
		// ignored. An empty but non-null array still wins over every array after it.
		java.lang.Object[][] all = { string, struct, objref, attrref, _enum, array, unsignedByte, unsignedShort, unsignedLong };
		for (java.lang.Object[] a : all) {
			if (a != null) {
				return a;
			}
		}
		// Returns null when none of the nine arrays is set.
		return null;
	}
}
