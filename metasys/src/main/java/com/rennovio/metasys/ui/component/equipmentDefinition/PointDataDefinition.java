/*
 * Builds the default row of typed values for a new point from a struct definition, and fills such
 * a row from a PointDefinition. The constructor reads the struct's element list out of a nested
 * UniqueProp. createNewDefault turns each element into a DataType in the same order, seeding
 * strings and enums from a per-id default table. createPointData overwrites the first eight
 * positions with a definition's fields, in the order label, short name, category, source
 * attribute, instance numbers, address, type and search criteria.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.core.StringProp;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.domain.type.UShortDataType;
import com.rennovio.framework.type.DataType;

import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PointDataDefinition implements IPointDataDefinition {
	private static final Logger								logger					=	Logger.getLogger( PointDataDefinition.class );
	
	/**
	 * Element ids. Only the category, source attribute, net point type and search criteria ids
	 * receive a non-empty default below.
	 */
	public static final int									LABEL_ID				=	10;
	public static final int									SHORT_NAME_ID			=	470;
	public static final int									CATEGORY_ID				=	472;
	public static final int									SOURCE_ATTR_ID			=	225;
	public static final int									INSTANCE_NUMBER_ID		=	5;
	public static final int									NET_POINT_ADDR_ID		=	117;
	public static final int									NET_POINT_TYPE_ID		=	116;
	public static final int									SEARCH_CRITERIA_ID		=	471; 

	private UniqueProp										uniqueProp;
	private UniqueProp										displayDataUniqueProp;
	private Collection<StructElementProp>					props;

	public PointDataDefinition(UniqueProp uniqueProp, UniqueProp displayDataUniqueProp) {
		super();

		// Only displayDataUniqueProp is checked here; a null uniqueProp, or any missing link in
		// the chain below, lands in the NullPointerException handler.
		if (displayDataUniqueProp == null)
			throw new IllegalArgumentException("displayDataUniqueProp");

		try {
			props = uniqueProp.getListofProp()
			.getUniqueProp()
			.getStructProp()
			.getStructElementProp();
		} catch( NullPointerException npe ) {
			// On failure nothing is stored: the return skips the assignments below, so props,
			// uniqueProp and displayDataUniqueProp all stay null.
			logger.error( "Unable to obtain default point definition" );
			return;
		}
		this.uniqueProp = uniqueProp;
		this.displayDataUniqueProp = displayDataUniqueProp;
	}

	public Vector<DataType> createNewDefault() {
		Vector<DataType>				pointDataTypes;
		DataType						dataType;

		pointDataTypes = new Vector<DataType>();

		// Produces one DataType per element, in collection order. An element without its own
		// UniqueProp becomes an unsigned short of 0. One with a string prop copies its size and
		// takes the default text. One with an enum prop copies its set and builds an Enum from the
		// default text and the set parsed as a long. Example: an enum element with id 225 gets an
		// Enum from "85" and its set number.
		for (StructElementProp currProp : props) {
			Data data = new Data();
			data.setPropId(currProp.getId());

			if (currProp.getUniqueProp() == null) {
				data.setUnsignedShort(0);
			} else {
				UniqueProp uniqueProp = new UniqueProp();
				uniqueProp.setCategory(currProp.getUniqueProp().getCategory());
				
				if (currProp.getUniqueProp().getStringProp() != null) {
					StringProp stringProp = new StringProp();

					stringProp.setSize(currProp.getUniqueProp().getStringProp().getSize());
					uniqueProp.setStringProp(stringProp);
					data.setString(getDefaultStringValueByPropId(currProp.getId()));
				} else if (currProp.getUniqueProp().getEnumProp() != null) {
					EnumProp enumProp = new EnumProp();

					enumProp.setSet(currProp.getUniqueProp().getEnumProp().getSet());
					uniqueProp.setEnumProp(enumProp);
					// Long.parseLong needs the set to be a decimal string; otherwise a
					// NumberFormatException propagates to the caller.
					data.setEnum(new com.rennovio.domain.core.Enum(getDefaultStringValueByPropId(currProp.getId()), Long.parseLong(currProp.getUniqueProp().getEnumProp().getSet())));
				}

				data.setUniqueProp(uniqueProp);
			}

			// Every value is marked configurable and writable and given the same property id,
			// whatever its element.
			dataType = DataTypeFactory.getDataType(data);
			dataType.setConfigurable(true);
			dataType.setWritable(true);
			dataType.setPropertyId(4560);

			pointDataTypes.add(dataType);
		}

		return pointDataTypes;
	}
	
	/**
	 * Maps an element id to its initial text. Ids not listed, such as LABEL_ID or SHORT_NAME_ID,
	 * give an empty string.
	 */
	private String getDefaultStringValueByPropId(Integer propId) {
		switch (propId) {
			case NET_POINT_TYPE_ID: //Net Point Type
				return "1";
			case SOURCE_ATTR_ID: //Source Attribute
				return "85";
			case SEARCH_CRITERIA_ID: //Search Criteria
				return "*";
			case CATEGORY_ID: //Category
				return "0";
		}
		
		return "";
	}
	
	public UniqueProp getUniqueProp() {
		return uniqueProp;
	}
	
	public UniqueProp getDisplayDataUniqueProp() {
		return displayDataUniqueProp;
	}

	/**
	 * Returns the collection read in the constructor itself, so changes a caller makes to it show
	 * in later createNewDefault calls.
	 */
	public Collection<StructElementProp> getUniquePropStructElements() {
		return props;
	}
	
	/**
	 * Starts from fresh defaults and overwrites by position, casting each slot to the type it is
	 * expected to hold; a slot of another type throws a ClassCastException. Example: an
	 * n2PointAddress of 12 is stored as the text "12" in slot 5. Slots past 7 keep their defaults.
	 */
	public Vector<DataType> createPointData(PointDefinition pointDefinition) {
		Vector<DataType>			pointDataTypes;
		
		pointDataTypes = createNewDefault();
		for (int i = 0; i < pointDataTypes.size(); i++) {
			switch (i) {
			case 0:
				((StringDataType)pointDataTypes.get(i)).setDataInternal(pointDefinition.getLabel());
				break;
			case 1:
				((StringDataType)pointDataTypes.get(i)).setDataInternal(pointDefinition.getShortName());
				break;
			case 2:
				((EnumDataType)pointDataTypes.get(i)).setDataFromEnumId(pointDefinition.getCategory());
				break;
			case 3:
				((EnumDataType)pointDataTypes.get(i)).setDataFromEnumId(pointDefinition.getSourceAttribute());
				break;
			case 4:
				((StringDataType)pointDataTypes.get(i)).setDataInternal(pointDefinition.getInstanceNumbers());
				break;
			case 5:
				((UShortDataType)pointDataTypes.get(i)).setDataInternal(String.valueOf(pointDefinition.getN2PointAddress()));
				break;
			case 6:
				((EnumDataType)pointDataTypes.get(i)).setDataFromEnumId(pointDefinition.getN2PointType());
				break;
			case 7:
				((StringDataType)pointDataTypes.get(i)).setDataInternal(pointDefinition.getSearchCriteria());
				break;
			}
		}
		return pointDataTypes;
	}
}
