/*
 * Holds one property value as a set of nullable typed members, each with a getter and setter, plus
 * overloads that wrap primitives and strings in their holder types. getCurrentValue scans the
 * members in a fixed order and returns the first non-null one. isNilOrEmpty builds on that result
 * to decide whether the value has content. Each setter writes only its own field and leaves the
 * others as they are, so which value is reported depends on the scan order.
 */
package com.rennovio.domain.core;

/**
 * A property value: exactly one of the typed members is set.
 */
public class Data extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private DomainString string;
	private Struct struct;
	private ValueList array;
	private ValueList listof;
	private List list;
	private Enum _enum;
	private ObjRef objref;
	private AttrRef attrref;
	private BACoid BACoid;
	private UniqueProp uniqueProp;
	private IntegerPointer unsignedByte;
	private IntegerPointer unsignedShort;
	private LongPointer unsignedLong;
	private LongPointer longVal;
	private ShortPointer shortVal;
	private BooleanPointer booleanVal;
	private FloatPointer floatVal;
	private DoublePointer doubleVal;
	private Time time;
	private DomainDate date;
	/**
	 * propId is not treated as a value member, and neither is uniqueProp: getCurrentValue and
	 * isNilOrEmpty never look at either.
	 */
	private Integer propId;

	public DomainString getString() {
		return string;
	}

	public void setString(DomainString string) {
		this.string = string;
	}

	public Struct getStruct() {
		return struct;
	}

	public void setStruct(Struct struct) {
		this.struct = struct;
	}

	public ValueList getArray() {
		return array;
	}

	public void setArray(ValueList array) {
		this.array = array;
	}

	public ValueList getListof() {
		return listof;
	}

	public void setListof(ValueList listof) {
		this.listof = listof;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public Enum getEnum() {
		return _enum;
	}

	public void setEnum(Enum _enum) {
		this._enum = _enum;
	}

	public ObjRef getObjref() {
		return objref;
	}

	public void setObjref(ObjRef objref) {
		this.objref = objref;
	}

	public AttrRef getAttrref() {
		return attrref;
	}

	public void setAttrref(AttrRef attrref) {
		this.attrref = attrref;
	}

	public BACoid getBACoid() {
		return BACoid;
	}

	public void setBACoid(BACoid BACoid) {
		this.BACoid = BACoid;
	}

	public UniqueProp getUniqueProp() {
		return uniqueProp;
	}

	public void setUniqueProp(UniqueProp uniqueProp) {
		this.uniqueProp = uniqueProp;
	}

	public IntegerPointer getUnsignedByte() {
		return unsignedByte;
	}

	public void setUnsignedByte(IntegerPointer unsignedByte) {
		this.unsignedByte = unsignedByte;
	}

	public IntegerPointer getUnsignedShort() {
		return unsignedShort;
	}

	public void setUnsignedShort(IntegerPointer unsignedShort) {
		this.unsignedShort = unsignedShort;
	}

	public LongPointer getUnsignedLong() {
		return unsignedLong;
	}

	public void setUnsignedLong(LongPointer unsignedLong) {
		this.unsignedLong = unsignedLong;
	}

	public LongPointer getLongVal() {
		return longVal;
	}

	public void setLongVal(LongPointer longVal) {
		this.longVal = longVal;
	}

	public ShortPointer getShortVal() {
		return shortVal;
	}

	public void setShortVal(ShortPointer shortVal) {
		this.shortVal = shortVal;
	}

	public BooleanPointer getBooleanVal() {
		return booleanVal;
	}

	public void setBooleanVal(BooleanPointer booleanVal) {
		this.booleanVal = booleanVal;
	}

	public FloatPointer getFloatVal() {
		return floatVal;
	}

	public void setFloatVal(FloatPointer floatVal) {
		this.floatVal = floatVal;
	}

	public DoublePointer getDoubleVal() {
		return doubleVal;
	}

	public void setDoubleVal(DoublePointer doubleVal) {
		this.doubleVal = doubleVal;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public DomainDate getDate() {
		return date;
	}

	public void setDate(DomainDate date) {
		this.date = date;
	}

	public Integer getPropId() {
		return propId;
	}

	public void setPropId(Integer propId) {
		this.propId = propId;
	}

	/**
	 * Boxes via Integer.valueOf, so setPropId(5) stores the same value as
	 * setPropId(Integer.valueOf(5)); only the Integer overload can store null.
	 */
	public void setPropId(int propId) {
		this.propId = Integer.valueOf(propId);
	}

	/**
	 * A null argument clears the member instead of wrapping null; any other text, including "", is
	 * wrapped, and isNilOrEmpty later reports "" as empty.
	 */
	public void setString(String s) {
		this.string = s == null ? null : new DomainString(s);
	}

	/**
	 * The primitive overloads always create a holder, so they can never clear a member; pass null
	 * to the object-typed setter for that.
	 */
	public void setUnsignedShort(int v) {
		this.unsignedShort = new IntegerPointer(v);
	}

	/**
	 * Delegates to the object-typed setter, so logic added there also reaches primitive callers;
	 * setUnsignedShort(int) and setShortVal(short) assign the field directly and would bypass such
	 * logic.
	 */
	public void setFloatVal(float v) {
		setFloatVal(new FloatPointer(v));
	}

	public void setDoubleVal(double v) {
		setDoubleVal(new DoublePointer(v));
	}

	public void setUnsignedLong(long v) {
		setUnsignedLong(new LongPointer(v));
	}

	public void setShortVal(short v) {
		this.shortVal = new ShortPointer(Short.valueOf(v));
	}

	/**
	 * Same null rule as setString: null clears time, and other text goes to the Time constructor
	 * unchecked here.
	 */
	public void setTime(String t) {
		this.time = t == null ? null : new Time(t);
	}

	public void setDate(String d) {
		this.date = d == null ? null : new DomainDate(d);
	}

	/**
	 * @return the member that is set, or null
	 */
	public java.lang.Object getCurrentValue() {
		// Array order sets priority: if both string and floatVal are non-null, string is returned.
		// The enum is read through enumValue, which calls getEnum, so an override of getEnum
		// changes this result.
		java.lang.Object[] all = { string, struct, array, listof, list, enumValue(), objref, attrref, BACoid, unsignedByte,
				unsignedShort, unsignedLong, longVal, shortVal, booleanVal, floatVal, doubleVal, time, date };
		for (java.lang.Object o : all) {
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	/**
	 * @return true when no member is set, or the one set is nil or empty text
	 */
	public boolean isNilOrEmpty() {
		// Only the member chosen by getCurrentValue is tested, so a nil string makes the result
		// true even if floatVal, later in the order, holds a number.
		java.lang.Object v = getCurrentValue();
		if (v == null) {
			return true;
		}
		// Text counts as empty when flagged nil, null or zero length; " " is not empty because
		// nothing is trimmed.
		if (v instanceof DomainString) {
			DomainString ds = (DomainString) v;
			return ds.isNil() || ds.getString() == null || ds.getString().isEmpty();
		}
		if (v instanceof IntegerPointer) {
			return ((IntegerPointer) v).isNil() || ((IntegerPointer) v).getValue() == null;
		}
		if (v instanceof LongPointer) {
			return ((LongPointer) v).isNil() || ((LongPointer) v).getValue() == null;
		}
		if (v instanceof FloatPointer) {
			return ((FloatPointer) v).isNil() || ((FloatPointer) v).getValue() == null;
		}
		if (v instanceof DoublePointer) {
			return ((DoublePointer) v).isNil() || ((DoublePointer) v).getValue() == null;
		}
		if (v instanceof ShortPointer) {
			return ((ShortPointer) v).isNil() || ((ShortPointer) v).getValue() == null;
		}
		if (v instanceof BooleanPointer) {
			return ((BooleanPointer) v).isNil() || ((BooleanPointer) v).getValue() == null;
		}
		// For object references, an empty reference string also counts as empty.
		if (v instanceof ObjRef) {
			return ((ObjRef) v).isNil() || ((ObjRef) v).getObjRef() == null || ((ObjRef) v).getObjRef().isEmpty();
		}
		if (v instanceof Enum) {
			return ((Enum) v).isNil() || ((Enum) v).getContent() == null;
		}
		// Struct, ValueList, List, AttrRef, BACoid, Time and DomainDate members count as present
		// whenever non-null, with no nil or content check.
		return false;
	}

	private java.lang.Object enumValue() {
		return getEnum();
	}
}
