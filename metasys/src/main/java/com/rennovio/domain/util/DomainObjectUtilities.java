package com.rennovio.domain.util;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.Enum;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.core.StructProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.util.DictionaryUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over the domain objects: error texts, views built from properties, and navigation
 * nodes turned into tree nodes.
 */
public final class DomainObjectUtilities {

	private DomainObjectUtilities() {
	}

	/**
	 * @return the error's text, else the name of its code, with the code
	 */
	public static String getErrorString(Error error) {
		if (error == null) {
			return "";
		}
		String text = error.getContent();
		if (text == null || text.trim().length() == 0) {
			text = DictionaryUtil.getErrorName(error.getCode());
		}
		return text + " (" + error.getCode() + ")";
	}

	/**
	 * Turns a navigation node, with all its children, into a tree node.
	 */
	public static DefaultNavNodeModel createDefaultNavNodeModel(Node node) {
		if (node == null) {
			return null;
		}
		DefaultNavNodeModel m = new DefaultNavNodeModel(node.getReference(), node.getItemName());
		m.setLabel(node.getLabel() != null ? node.getLabel() : node.getItemName());
		m.setClassId(Integer.valueOf(node.getClassId()));
		m.setClassVersion(node.getClassVersion());
		m.setType(node.getType());
		m.setViewType(node.getViewType());
		m.setStatus(node.getStatus());
		if (node.getNode() != null) {
			for (Node child : node.getNode()) {
				m.add(createDefaultNavNodeModel(child));
			}
		}
		return m;
	}

	/**
	 * @return the tree nodes of the node's children
	 */
	@SuppressWarnings("unchecked")
	public static <T extends com.rennovio.framework.ui.component.tree.NavNode> List<T> getConvertedChildren(Node node) {
		if (node == null || node.getNode() == null) {
			return Collections.emptyList();
		}
		List<T> l = new ArrayList<T>();
		for (Node child : node.getNode()) {
			l.add((T) createDefaultNavNodeModel(child));
		}
		return l;
	}

	/**
	 * @return a view of one group and subgroup holding the properties
	 */
	public static View createView(List<Property> properties) {
		SubGroup sg = new SubGroup();
		sg.setProperty(properties);
		Group g = new Group();
		g.setSubGroup(Collections.singletonList(sg));
		View v = new View();
		v.setGroup(Collections.singletonList(g));
		return v;
	}

	/**
	 * @return a view holding one property per id and value
	 */
	public static View createView(Integer[] ids, Data[] values) {
		List<Property> props = new ArrayList<Property>();
		for (int i = 0; i < ids.length; i++) {
			props.add(new Property(values[i], ids[i]));
		}
		return createView(props);
	}

	/**
	 * @param groupId the group to look in, or null for any
	 * @param subGroupId the subgroup to look in, or null for any
	 * @return the first property with the id, or null
	 */
	public static Property getPropertyFromView(View view, Integer groupId, Integer subGroupId, int propertyId) {
		if (view == null || view.getGroup() == null) {
			return null;
		}
		for (Group g : view.getGroup()) {
			if (groupId != null && !groupId.equals(g.getId()) || g.getSubGroup() == null) {
				continue;
			}
			for (SubGroup sg : g.getSubGroup()) {
				if (subGroupId != null && !subGroupId.equals(sg.getId()) || sg.getProperty() == null) {
					continue;
				}
				for (Property p : sg.getProperty()) {
					if (p.getId() != null && p.getId().intValue() == propertyId) {
						return p;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the site part of a reference ("site:device/item" gives "site")
	 */
	public static String getSiteReference(String reference) {
		if (reference == null) {
			return null;
		}
		int i = reference.indexOf(':');
		return i >= 0 ? reference.substring(0, i) : reference;
	}

	/**
	 * @return a structure with one empty element per element description, of the described type
	 */
	public static Struct createNewStructObject(StructProp structProp) {
		Struct s = new Struct();
		List<StructElement> elements = new ArrayList<StructElement>();
		if (structProp != null && structProp.getStructElementProp() != null) {
			int i = 0;
			for (StructElementProp p : structProp.getStructElementProp()) {
				StructElement e = new StructElement();
				e.setIndex(i++);
				e.setUniqueProp(p.getUniqueProp());
				fillEmpty(e, NMToken.fromString(p.getType()), p.getUniqueProp());
				elements.add(e);
			}
		}
		s.setStructElement(elements);
		return s;
	}

	private static void fillEmpty(Data d, NMToken type, UniqueProp up) {
		if (type == null) {
			d.setString("");
			return;
		}
		switch (type) {
		case ENUM:
			Enum e = new Enum();
			e.setNil(true);
			EnumProp ep = up == null ? null : up.getEnumProp();
			if (ep != null && ep.getSet() != null) {
				try {
					e.setSet(Integer.valueOf(ep.getSet().trim()));
				} catch (NumberFormatException x) {
					// no set
				}
			}
			d.setEnum(e);
			break;
		case OBJREF:
			ObjRef r = new ObjRef();
			r.setNil(true);
			d.setObjref(r);
			break;
		case ATTRREF:
			d.setAttrref(new AttrRef());
			break;
		case BOOLEAN:
			d.setBooleanVal(new com.rennovio.domain.core.BooleanPointer(false));
			break;
		case FLOAT:
		case DOUBLE:
			d.setFloatVal(new com.rennovio.domain.core.FloatPointer(0f));
			break;
		case UNSIGNEDBYTE:
			d.setUnsignedByte(new com.rennovio.domain.core.IntegerPointer(0));
			break;
		case UNSIGNEDSHORT:
		case SHORT:
			d.setUnsignedShort(new com.rennovio.domain.core.IntegerPointer(0));
			break;
		case UNSIGNEDLONG:
		case LONG:
			d.setUnsignedLong(new com.rennovio.domain.core.LongPointer(0L));
			break;
		case STRUCT:
			d.setStruct(createNewStructObject(up == null ? null : up.getStructProp()));
			break;
		default:
			d.setString("");
		}
	}

	/**
	 * @return the enumeration member's text from its set's dictionary
	 */
	public static String getEnumString(Enum e) {
		if (e == null || e.isNil() || e.getContent() == null) {
			return "";
		}
		try {
			int member = Integer.parseInt(e.getContent().trim());
			return e.getSet() == null ? e.getContent() : DictionaryUtil.getEnumItem(e.getSet().intValue(), member);
		} catch (NumberFormatException x) {
			return e.getContent();
		}
	}

	/**
	 * @return the type token of the value an object holds (a Data, or one of its member objects)
	 */
	public static NMToken getType(Object o) {
		Object v = o instanceof Data ? ((Data) o).getCurrentValue() : o;
		if (v instanceof Enum) {
			return NMToken.ENUM;
		}
		if (v instanceof ObjRef) {
			return NMToken.OBJREF;
		}
		if (v instanceof AttrRef) {
			return NMToken.ATTRREF;
		}
		if (v instanceof Struct) {
			return NMToken.STRUCT;
		}
		if (v instanceof com.rennovio.domain.core.BooleanPointer) {
			return NMToken.BOOLEAN;
		}
		if (v instanceof com.rennovio.domain.core.FloatPointer) {
			return NMToken.FLOAT;
		}
		if (v instanceof com.rennovio.domain.core.DoublePointer) {
			return NMToken.DOUBLE;
		}
		if (v instanceof com.rennovio.domain.core.LongPointer) {
			return NMToken.UNSIGNEDLONG;
		}
		if (v instanceof com.rennovio.domain.core.IntegerPointer) {
			return NMToken.UNSIGNEDSHORT;
		}
		if (v instanceof com.rennovio.domain.core.ShortPointer) {
			return NMToken.SHORT;
		}
		return NMToken.STRING;
	}

	/**
	 * Copies the value a list element holds into a Data.
	 */
	public static void copyData(ListElement from, Data to) {
		to.setString(from.getString());
		to.setStruct(from.getStruct());
		to.setArray(from.getArray());
		to.setListof(from.getListof());
		to.setList(from.getList());
		to.setEnum(from.getEnum());
		to.setObjref(from.getObjref());
		to.setAttrref(from.getAttrref());
		to.setBACoid(from.getBACoid());
		to.setUnsignedByte(from.getUnsignedByte());
		to.setUnsignedShort(from.getUnsignedShort());
		to.setUnsignedLong(from.getUnsignedLong());
		to.setLongVal(from.getLongVal());
		to.setShortVal(from.getShortVal());
		to.setBooleanVal(from.getBooleanVal());
		to.setFloatVal(from.getFloatVal());
		to.setDoubleVal(from.getDoubleVal());
		to.setTime(from.getTime());
		to.setDate(from.getDate());
	}

	/**
	 * Adds an item to a value list.
	 *
	 * @param values for OBJREF the reference and the item name; else the text
	 * @return the list (a new one when null was given)
	 */
	public static ValueList addElement(ValueList list, NMToken type, String[] values) {
		ValueList l = list == null ? new ValueList() : list;
		l.setNil(false);
		if (type == NMToken.OBJREF) {
			ObjRef r = new ObjRef();
			r.setObjRef(values[0]);
			if (values.length > 1) {
				r.setItemName(values[1]);
			}
			l.setObjref(append(l.getObjref(), r, ObjRef.class));
		} else if (type == NMToken.ATTRREF) {
			AttrRef a = new AttrRef();
			a.setContent(values[0]);
			l.setAttrref(append(l.getAttrref(), a, AttrRef.class));
		} else {
			l.setString(append(l.getString(), new DomainString(values[0]), DomainString.class));
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] append(T[] a, T item, Class<T> type) {
		List<T> l = a == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(a));
		l.add(item);
		return l.toArray((T[]) Array.newInstance(type, l.size()));
	}

	/**
	 * The values of one struct of a property (e.g. one entry of a list of structs) as data types, keyed
	 * by the id of their struct element. Elements and element descriptions pair by position; an
	 * element without a type description takes its element's. The data types belong to the property
	 * (its id) and are writable and configurable as it is.
	 *
	 * @param property the property the struct is part of
	 * @param elementProps the descriptions of the struct's elements, in order
	 * @param elements the struct's elements, in order
	 * @param propMap values other properties redirect to (may be null)
	 * @param valueRequired whether each element must hold a value
	 */
	public static Map<Integer, DataType> decomposeStruct(Property property, Collection<StructElementProp> elementProps,
			Collection<StructElement> elements, Hashtable<Integer, RedirectedValue> propMap, boolean valueRequired) {
		Map<Integer, DataType> map = new LinkedHashMap<Integer, DataType>();
		if (elementProps == null || elements == null) {
			return map;
		}
		boolean writable = property == null || property.getW() == null || property.getW().booleanValue();
		boolean configurable = property == null || property.getC() == null || property.getC().booleanValue();
		Iterator<StructElement> e = elements.iterator();
		for (StructElementProp prop : elementProps) {
			if (!e.hasNext()) {
				break;
			}
			StructElement element = e.next();
			UniqueProp up = prop.getUniqueProp() != null ? prop.getUniqueProp() : element.getUniqueProp();
			DataType dt = DataTypeFactory.getDataType(element, up, propMap);
			if (property != null && property.getId() != null) {
				dt.setPropertyId(property.getId().intValue());
			}
			dt.setValueRequired(valueRequired);
			dt.setWritable(writable);
			dt.setConfigurable(configurable);
			map.put(prop.getId(), dt);
		}
		return map;
	}
}
