/*
 * Builds the editing data type for a Data value by checking which of its value fields is set, in a
 * fixed order. Overloads wrap that choice and add a property id, a write flag, an element's type
 * description or a parent reference. A null Data, or one with no known field, makes create throw.
 * getDataType turns that into a blank read-only, non-configurable DefaultDataType, so callers get
 * a data type instead of an exception.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.getview.Property;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Builds the data type that edits a value, by the kind of value the Data holds.
 */
public final class DataTypeFactory {

	private static final Logger logger = Logger.getLogger(DataTypeFactory.class);

	private DataTypeFactory() {
	}

	public static DataType getDataType(Data data) {
		return getDataType(data, null);
	}

	/**
	 * @return the data type; a read-only text type saying so when the value is of no known kind
	 */
	public static DataType getDataType(Data data, Hashtable<Integer, RedirectedValue> propMap) {
		try {
			return create(data, propMap);
		} catch (InvalidPropertyException e) {
			logger.error(e.getMessage());
			// The message is only logged, not rethrown, so an InvalidPropertyException thrown by a
			// type's constructor also ends up here as a blank read-only type.
			DefaultDataType d = new DefaultDataType("");
			d.setWritable(false);
			d.setConfigurable(false);
			return d;
		}
	}

	/**
	 * @param writable false to build it read-only
	 */
	public static DataType getDataType(Data data, Hashtable<Integer, RedirectedValue> propMap, boolean writable) {
		DataType dt = getDataType(data, propMap);
		// Passing true keeps whatever write flags the built type already has. It does not force
		// the type writable.
		if (!writable) {
			dt.setWritable(false);
			dt.setConfigurable(false);
		}
		return dt;
	}

	/**
	 * @return the data type of a view property's value, with the property's id and write flag
	 */
	public static DataType getDataType(Property property, Data data) {
		// An explicit data overrides the property's own. The id and write flag are copied only
		// when the property carries them; otherwise the built type's defaults stay.
		DataType dt = getDataType(data != null ? data : property.getData(), null);
		if (property.getId() != null) {
			dt.setPropertyId(property.getId().intValue());
		}
		if (property.getW() != null) {
			dt.setWritable(property.getW().booleanValue());
		}
		return dt;
	}

	/**
	 * @param uniqueProp the type description of the element, used when the element has none
	 */
	public static DataType getDataType(StructElement element, UniqueProp uniqueProp, Hashtable<Integer, RedirectedValue> propMap) {
		// The element's own type description wins. The given one is stored into the element only
		// when it has none, so this call can change the element.
		if (element.getUniqueProp() == null) {
			element.setUniqueProp(uniqueProp);
		}
		// The element is passed as a Data, so it goes through the same field checks as any value.
		return getDataType(element, propMap);
	}

	public static DataType getDataType(StructElement element, UniqueProp uniqueProp, Hashtable<Integer, RedirectedValue> propMap,
			StructDataType parent) {
		DataType dt = getDataType(element, uniqueProp, propMap);
		if (parent != null) {
			// The new type takes the parent's own parent reference, not the parent itself, so
			// nested elements all point at the same reference.
			dt.setParentReference(parent.getParentReference());
		}
		return dt;
	}

	private static DataType create(Data d, Hashtable<Integer, RedirectedValue> m) throws InvalidPropertyException {
		if (d == null) {
			throw new InvalidPropertyException("No value");
		}
		// Order matters when more than one field is set: struct is checked first, then listof
		// before array, and so on down to the object identifier.
		if (d.getStruct() != null) {
			return new StructDataType(d, m);
		}
		if (d.getListof() != null) {
			return new ListOfDataType(d, m);
		}
		if (d.getArray() != null) {
			return new ArrayDataType(d, m);
		}
		if (d.getList() != null) {
			return new ListDataType(d, m);
		}
		if (d.getAttrref() != null) {
			return new AttrRefDataType(d, m);
		}
		if (d.getEnum() != null) {
			return new EnumDataType(d, m);
		}
		if (d.getObjref() != null) {
			return new ObjRefDataType(d, m);
		}
		if (d.getBooleanVal() != null) {
			return new BooleanDataType(d, m);
		}
		if (d.getFloatVal() != null) {
			return new FloatDataType(d, m);
		}
		if (d.getDoubleVal() != null) {
			return new DoubleDataType(d, m);
		}
		if (d.getUnsignedByte() != null) {
			return new UByteDataType(d, m);
		}
		if (d.getUnsignedShort() != null) {
			return new UShortDataType(d, m);
		}
		if (d.getUnsignedLong() != null) {
			// An unsigned long becomes a colour only when its type description has the colour
			// category. Otherwise, or with no type description, it is a plain unsigned long.
			Integer c = d.getUniqueProp() == null ? null : d.getUniqueProp().getCategory();
			return c != null && c.intValue() == DataType.COLOR_VALUE_CATEGORY ? new ColorDataType(d, m) : new ULongDataType(d, m);
		}
		if (d.getLongVal() != null) {
			return new LongDataType(d, m);
		}
		if (d.getString() != null) {
			return new StringDataType(d, m);
		}
		if (d.getDate() != null) {
			return new DateDataType(d, m);
		}
		if (d.getTime() != null) {
			return new TimeDataType(d, m);
		}
		if (d.getBACoid() != null) {
			return new BACoidDataType(d, m);
		}
		throw new InvalidPropertyException("No data type for the value");
	}
}
