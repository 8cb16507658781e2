/*
 * Declares how an equipment definition's point data is built: a default vector of data types for a
 * new point, a vector made from a given PointDefinition, and the unique properties and struct
 * elements that describe those values.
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

/**
 * The definition of the points of an equipment definition.
 */
public interface IPointDataDefinition
{
    Vector<DataType> createNewDefault();

    UniqueProp getUniqueProp();

    UniqueProp getDisplayDataUniqueProp();

    Collection<StructElementProp> getUniquePropStructElements();

    Vector<DataType> createPointData(PointDefinition pointDefinition);
}
