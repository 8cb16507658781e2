/*
 * Edits a list value by wrapping each item in its own data type. getItems reads the value list
 * chosen by values, which is listof here and can be overridden. It wraps each item object in a
 * fresh Data carrying the list's item type description. getDataTypes builds one data type per item
 * through DataTypeFactory. A fresh set of item types is built on each call to getDataTypes,
 * getData, isModified, size and getContainerDataTypes, so each call sees the list as it is then.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.Enum;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.type.ContainerDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.type.RedirectedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A list value (Data.listof). Each item is edited through its own data type, which works on the
 * item object of the list itself, so an edit changes the list.
 */
public class ListOfDataType extends AbstractContainerDataType implements ListOfInterface {

	public ListOfDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		// The check goes through values, so a subclass that reads another field is checked against
		// that field.
		return values(data) != null;
	}

	ValueList values(Data data) {
		return data.getListof();
	}

	@Override
	String getDataTypeDescription() {
		return "list type";
	}

	ListofProp getListofProp() {
		UniqueProp u = getDomainData().getUniqueProp();
		// With no type description there is no listof property, so the limit and the item type
		// description are both null.
		return u == null ? null : u.getListofProp();
	}

	private UniqueProp getItemProp() {
		ListofProp p = getListofProp();
		return p == null ? null : p.getUniqueProp();
	}

	@Override
	public Integer getLimit() {
		ListofProp p = getListofProp();
		return p == null ? null : p.getLimit();
	}

	/**
	 * @return the items, each as a Data holding the item object of the list
	 */
	List<Data> getItems() {
		ValueList l = values(getDomainData());
		List<Data> items = new ArrayList<Data>();
		// A missing or nil list gives no items rather than an error.
		if (l == null || l.isNil()) {
			return items;
		}
		UniqueProp up = getItemProp();
		// Items are gathered kind by kind in a fixed order: object refs, strings, structs, enums,
		// attribute refs, unsigned bytes, then unsigned shorts. Only these seven kinds are read.
		if (l.getObjref() != null) {
			for (ObjRef o : l.getObjref()) {
				Data d = new Data();
				d.setObjref(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getString() != null) {
			for (DomainString o : l.getString()) {
				Data d = new Data();
				d.setString(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getStruct() != null) {
			for (Struct o : l.getStruct()) {
				Data d = new Data();
				d.setStruct(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getEnum() != null) {
			for (Enum o : l.getEnum()) {
				Data d = new Data();
				d.setEnum(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getAttrref() != null) {
			for (AttrRef o : l.getAttrref()) {
				Data d = new Data();
				d.setAttrref(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getUnsignedByte() != null) {
			for (IntegerPointer o : l.getUnsignedByte()) {
				Data d = new Data();
				d.setUnsignedByte(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		if (l.getUnsignedShort() != null) {
			for (IntegerPointer o : l.getUnsignedShort()) {
				Data d = new Data();
				d.setUnsignedShort(o);
				d.setUniqueProp(up);
				items.add(d);
			}
		}
		return items;
	}

	@Override
	public DataType[] getDataTypes() {
		List<DataType> l = new ArrayList<DataType>();
		for (Data d : getItems()) {
			DataType dt = DataTypeFactory.getDataType(d, getPropMap());
			// Item types take this list's write and configure flags, so a read-only list gives
			// read-only items.
			dt.setWritable(isWritable());
			dt.setConfigurable(isConfigurable());
			l.add(dt);
		}
		return l.toArray(new DataType[l.size()]);
	}

	/**
	 * Adds an empty item of the list's item type.
	 */
	public void addElement() {
		ListofProp p = getListofProp();
		// The item kind comes from the listof property's type token. With no listof property, or a
		// kind other than object reference, struct, enum or attribute reference, an empty string
		// item is added.
		NMToken t = p == null ? null : NMToken.fromString(p.getType());
		ValueList l = values(getDomainData());
		// Clearing nil first lets a list that was nil show the new item, since getItems returns
		// nothing for a nil list.
		l.setNil(false);
		if (t == NMToken.OBJREF) {
			l.setObjref(append(l.getObjref(), new ObjRef(), ObjRef[].class));
		} else if (t == NMToken.STRUCT) {
			// A struct item is built from the item type description's struct property, so it
			// starts with its elements. With no item description it is an empty Struct.
			Struct s = getItemProp() == null ? new Struct() : DomainObjectUtilities.createNewStructObject(getItemProp().getStructProp());
			l.setStruct(append(l.getStruct(), s, Struct[].class));
		} else if (t == NMToken.ENUM) {
			l.setEnum(append(l.getEnum(), new Enum(), Enum[].class));
		} else if (t == NMToken.ATTRREF) {
			l.setAttrref(append(l.getAttrref(), new AttrRef(), AttrRef[].class));
		} else {
			l.setString(append(l.getString(), new DomainString(""), DomainString[].class));
		}
		// Adding always marks the list modified and notifies listeners, whatever the item kind.
		setModified(true);
		fireValueChangeEvent();
	}

	private static <T> T[] append(T[] a, T item, Class<T[]> type) {
		// Arrays have a fixed size, so a new array one longer is built. Two items become three,
		// and the array keeps the exact component type, so the setter gets an ObjRef[] rather than
		// an Object[].
		List<T> l = a == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(a));
		l.add(item);
		return l.toArray(type.cast(java.lang.reflect.Array.newInstance(type.getComponentType(), l.size())));
	}

	@Override
	public String getData() {
		StringBuilder b = new StringBuilder();
		for (DataType dt : getDataTypes()) {
			if (b.length() > 0) {
				// Items are joined by ", ", so two items give "A, B". An empty list gives empty
				// text.
				b.append(", ");
			}
			b.append(text(dt));
		}
		return b.toString();
	}

	/** @return an item's text; a struct with no text of its own kind (the complex-data text) shows its elements' */
	private static String text(DataType dt) {
		// Only a struct whose text is the generic complex-data text and that has elements is
		// expanded. Anything else shows its own text.
		if (!(dt instanceof StructDataType) || !StructDataType.getComplexDataString().equals(dt.getData())
				|| ((StructDataType) dt).getDomainData().getStruct().getStructElement() == null) {
			return dt.getData();
		}
		StringBuilder b = new StringBuilder();
		for (StructElement e : ((StructDataType) dt).getDomainData().getStruct().getStructElement()) {
			// The elements' texts are joined by single spaces, so a struct with elements 5 and 10
			// shows "5 10".
			b.append(b.length() > 0 ? " " : "").append(DataTypeFactory.getDataType(e).getData());
		}
		return b.toString();
	}

	@Override
	public boolean isModified() {
		// The list counts as modified if it was itself marked, as addElement does, or if any item
		// type reports a change.
		if (super.isModified()) {
			return true;
		}
		for (DataType dt : getDataTypes()) {
			if (dt.isModified()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int size() {
		// The size counts only the item kinds that getItems reads.
		return getItems().size();
	}

	@Override
	public ContainerDataType[] getContainerDataTypes() {
		List<ContainerDataType> l = new ArrayList<ContainerDataType>();
		for (DataType dt : getDataTypes()) {
			// Only items that are themselves containers are returned, so nested containers can be
			// walked.
			if (dt instanceof ContainerDataType) {
				l.add((ContainerDataType) dt);
			}
		}
		return l.toArray(new ContainerDataType[l.size()]);
	}

	@Override
	public String getContainerLabel() {
		return "List";
	}
}
