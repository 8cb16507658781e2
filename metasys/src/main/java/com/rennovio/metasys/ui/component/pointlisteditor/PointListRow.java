package com.rennovio.metasys.ui.component.pointlisteditor;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.ObjRefProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;
import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Node;
import com.jidesoft.grid.RootExpandableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * The Class PointListRow.
 * 
 * Represents a single row in the PointListEditor's collection of rows.
 * 
 * PointListRow wraps a getview Object so that its properties can be
 * displayed in columns.
 * 
 */
public class PointListRow extends AbstractExpandableRow
{
    /** The Constant BLANK_DATA_TYPE. */
    public static final DataType BLANK_DATA_TYPE = new DefaultDataType("---");

    /** The Constant DEFAULT_MULTI_STATES_NUMBER_OF_STATES. */
    public static final int DEFAULT_MULTI_STATES_NUMBER_OF_STATES = 4;

    /** The Constant DEFAULT_UNITS_ENUM_ID. */
    public static final int DEFAULT_UNITS_ENUM_ID = 95;

    /** The child rows. */
    private List<PointListRow> children;

    /** The object. */
    private com.rennovio.domain.getview.Object object;

    /**
     * Instantiates a new point list row.
     *
     * @param object
     *            the object
     */
    public PointListRow(com.rennovio.domain.getview.Object object)
    {
        // The row keeps the given object itself, so edits through this row change that object.
        this.object = object;
        this.children = new ArrayList<>();

    }

    /**
     * Adjust for class id change.
     *
     * @param old_class_id
     *            the old_class_id
     * @param new_class_id
     *            the new_class_id
     * @param object
     *            the object
     */
    private void adjustForClassIdChange(int old_class_id, int new_class_id, com.rennovio.domain.getview.Object object)
    {
        // An unchanged class leaves the properties untouched. The early return at 106 does the
        // same.
        if (old_class_id == new_class_id)
        {
            return;
        }

        PropertiesBuilder b = new PropertiesBuilder(object.getProperty());

        /* switching between the two totalization classes */
        if (old_class_id == 276 && new_class_id == 275)
        {
            // Between the two totalization classes the properties are swapped directly, because
            // neither 275 nor 276 is in any ClassIdType list. Both would map to ANALOG and the
            // type comparison below would return without changing anything.
            b.removePropery(2042).addTimebase().removePropery(799);
        }
        else if (old_class_id == 275 && new_class_id == 276)
        {
            b.addValuePerPulse().removePropery(2035).addScaleFactor();
        }
        else
        {
            // Class ids found in no list fall back to ANALOG. So a change between two unlisted
            // ids, or between an unlisted id and 599-601, leaves the properties as they are.
            ClassIdType oldType = determineClassIdType(old_class_id);
            ClassIdType newType = determineClassIdType(new_class_id);
            if (oldType == newType)
            {
                return;
            }
            // remove correct properties based on old type
            switch (oldType)
            {
            case ANALOG:
                b.removePropery(117);
                break;
            case MULTI_STATE:
                // Multi-state rows carry both 931 and 74, because the STATES column reads both.
                // Two-state rows carry only 931.
                b.removePropery(931).removePropery(74);
                break;
            case TWO_STATE:
                b.removePropery(931);
                break;
            // MSTP_PULSE_COUNTER (608) has no type-specific properties here, so leaving or
            // entering it only adds or removes the other side's properties.
            default:
                break;
            }
            // add correct properties based on new type
            switch (newType)
            {
            case ANALOG:
                b.addUnits();
                break;
            case MULTI_STATE:
                b.addStatesText_Multi().addNumberStates_Multi();
                break;
            case TWO_STATE:
                b.addStatesText_Two();
                break;
            default:
                break;
            }
        }

        // This writes to this.object. The only caller passes this.object, so it is the same object
        // as the parameter.
        this.object.setProperty(b.getProperties());
    }

    /**
     * Determine class id type.
     *
     * @param classId
     *            the class id
     * @return the class id type
     */
    private ClassIdType determineClassIdType(int classId)
    {
        // The lists are disjoint, so the order of checks does not change the result. For example,
        // 608 gives MSTP_PULSE_COUNTER, and 275 falls through to ANALOG.
        if (getClassIdsSupportingUnits().contains(classId))
        {
            return ClassIdType.ANALOG;
        }
        if (getClassIdsSupportingTwoStates().contains(classId))
        {
            return ClassIdType.TWO_STATE;
        }
        if (getClassIdsSupportingMultiStates().contains(classId))
        {
            return ClassIdType.MULTI_STATE;
        }
        if (getClassIdsSupportingMstpPulseCounter().contains(classId))
        {
            return ClassIdType.MSTP_PULSE_COUNTER;
        }
        return ClassIdType.ANALOG;

    }

    /**
     * Find data.
     *
     * @param attributeId
     *            the attribute id
     * @return the data
     */
    private Data findData(int attributeId)
    {
        // Returns the first property with the id, or null when there is none.
        for (final Property p : object.getProperty())
        {
            if (p.getId().intValue() == attributeId)
            {
                return p.getData();
            }
        }
        return null;
    }

    /**
     * Gets the children.
     *
     * @return the children
     */
    @Override
    public List<?> getChildren()
    {
        return children;
    }

    /**
     * Gets the all points.
     *
     * @return the all points
     */
    private Data getAllPoints()
    {
        Data domain = new Data();
        UniqueProp uniqueProp = new UniqueProp();
        ListofProp listofProp = new ListofProp();
        uniqueProp.setObjrefProp(new ObjRefProp());
        UniqueProp uniquePropWrapper = new UniqueProp();
        listofProp.setUniqueProp(uniqueProp);
        uniquePropWrapper.setListofProp(listofProp);
        domain.setUniqueProp(uniquePropWrapper);
        ValueList listof = new ValueList();

        // This requires the row to have a parent. The walk climbs to the node without a parent and
        // then to that node's first sibling. Points are collected from that node's children.
        Node walker = getParent();

        while (walker.getParent() != null)
        {
            walker = walker.getParent();
        }

        while (walker.getPreviousSibling() != null)
        {
            walker = walker.getPreviousSibling();
        }

        List<AttrRef> refs = getPointsFromTree((ExpandableRow) walker);
        // Index 0 is an empty AttrRef, so a setpoint that matches no point keeps selectedIndex 0.
        // For example, three points found give an array of four, with the blank entry first.
        refs.add(0, new AttrRef());
        AttrRef[] refArray = refs.toArray(new AttrRef[0]);
        listof.setAttrref(refArray);
        domain.setListof(listof);

        return domain;
    }

    /**
     * Gets the points from tree.
     *
     * @param parentRow
     *            the parent row
     * @return the points from tree
     */
    private List<AttrRef> getPointsFromTree(ExpandableRow parentRow)
    {
        List<AttrRef> result = new ArrayList<>();
        // Depth-first, in tree order. Rows of class 176 are only descended into. Rows of a
        // supported class add their 32527 reference as an AttrRef with id 85. Rows without a class
        // value, or of any other class, add nothing.
        for (Object object : parentRow.getChildren())
        {
            if (object instanceof ExpandableRow)
            {
                ExpandableRow row = (ExpandableRow) object;
                Object classValue = row.getValueAt(PointListEditorColumns.CLASS_ID.getIndex());
                if (classValue != null)
                {
                    int classId = ((EnumDataType) classValue).getEnumItem();
                    if (classId == 176)
                    {
                        result.addAll(getPointsFromTree(row));
                    }
                    else if (getSupportedClassIds().contains(classId))
                    {
                        // This cast relies on getValueAt returning the row itself for the
                        // REFERENCE column.
                        final PointListRow pointListRow = (PointListRow) row.getValueAt(PointListEditorColumns.REFERENCE.getIndex());
                        final Property refProperty = pointListRow.getProperty(32527);
                        AttrRef attrRef = new AttrRef();
                        attrRef.setContent(refProperty.getData().getString().getString());
                        attrRef.setId(85);
                        result.add(attrRef);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets the class id.
     *
     * @return the class id
     */
    public int getClassId()
    {
        return object.getClassId();
    }

    /**
     * Gets the data type for column.
     *
     * Creates a DataType object for the column specified, or BLANK_DATA_TYPE.
     *
     * @param column
     *            the column
     * @return the data type for column
     */
    public DataType getDataTypeForColumn(int column)
    {
        PointListEditorColumns colType = PointListEditorColumns.getColumn(column);

        Property property = null;
        DataType result = null;

        switch (colType)
        {
        /*
         * The class_id is a special case because the range of values that its enum includes varies
         * depending on the class of the current point.
         */
        case CLASS_ID:
            Data data = new Data();
            // The enum is built from the current class id so that it shows as selected.
            // Totalization rows (275, 276) may only switch between each other, and all other rows
            // only among the supported ids.
            data.setEnum(new com.rennovio.domain.core.Enum(object.getClassId(), 508L));

            try
            {
                if (getMultiStateTotalizationIds().contains(object.getClassId()))
                {
                    result = new EnumDataTypeSubset(data, getMultiStateTotalizationIds());
                }
                else
                {
                    result = new EnumDataTypeSubset(data, getSupportedClassIds());
                }
                result.setConfigurable(false);
                result.setWritable(false);
                return result;
            }
            catch (InvalidPropertyException e)
            {
            }
            // Reaching this break leaves property null, so the method returns BLANK_DATA_TYPE.
            break;
        /*
         * The value of the states field varies depending on whether the point is
         * multi-state or two-state. For a multi-state point the states_text (931)
         * property is shown as a multi-state value, for a two-state point as a
         * two-state set.
         */
        case STATES:

            Data smart_data = findData(931);
            Data smart_data_object = null;
            result = null;
            // The 931 data gets category 35. The current value of property 74 is passed as a
            // redirect under key 74.
            if (ClassIdType.MULTI_STATE == determineClassIdType(object.getClassId()))
            {
                smart_data_object = findData(74);
                UniqueProp uniqueProp = new UniqueProp();
                uniqueProp.setCategory(35);
                smart_data.setUniqueProp(uniqueProp);

                result = DataTypeFactory.getDataType(smart_data);
                Hashtable<Integer, RedirectedValue> redirects = new Hashtable<>();
                redirects.put(74, new RedirectedValue(((IntegerPointer) smart_data_object.getCurrentValue()).getValue().toString()));

                try
                {
                    result.setDomainObject(smart_data, redirects);
                    return result;
                }
                catch (InvalidPropertyException e)
                {
                }
            }

            else if (ClassIdType.TWO_STATE == determineClassIdType(object.getClassId()))
            {
                UniqueProp uniqueProp = new UniqueProp();
                EnumProp enumProp = new EnumProp();
                enumProp.setSet("801");
                uniqueProp.setEnumProp(enumProp);
                // A two-state row without property 931 shows as blank.
                if (smart_data == null)
                {
                    return BLANK_DATA_TYPE;
                }
                smart_data.setUniqueProp(uniqueProp);

                result = DataTypeFactory.getDataType(smart_data);

                Hashtable<Integer, RedirectedValue> redirects = new Hashtable<>();

                try
                {
                    result.setDomainObject(smart_data, redirects);
                    return result;
                }
                catch (InvalidPropertyException e)
                {
                }
            }

            break;
        case ALARM_EXTENSION_SETPOINT:
        case ALARM_EXTENSION_COOLING_SETPOINT:
        case ALARM_EXTENSION_HEATING_SETPOINT:
        case ALARM_EXTENSION_OCCUPANCY_SETPOINT:
        case ALARM_EXTENSION_COMMAND_REFERENCE:
            Data setpointData = findData(colType.getAttributeId());

            // A row without this setpoint property shows as blank. Otherwise the first point whose
            // content equals the stored reference's content is selected.
            if (setpointData != null)
            {
                Data allPoints = getAllPoints();
                int selectedIndex = 0;
                if (setpointData.getAttrref() != null)
                {
                    AttrRef[] points = allPoints.getListof().getAttrref();

                    for (int i = 0; i < points.length; i++)
                    {
                        if ((setpointData.getAttrref().getContent() == null && points[i].getContent() == null) || setpointData.getAttrref().getContent().equals(points[i].getContent()))
                        {
                            selectedIndex = i;
                            // The matched entry takes the stored setpoint's id, so the selection
                            // keeps that id instead of the 85 set when the list was built.
                            points[i].setId(setpointData.getAttrref().getId());
                            break;
                        }
                    }
                }

                try
                {
                    return new SetPointDataType(selectedIndex, allPoints, setpointData, this, colType.getIndex());
                }
                catch (InvalidPropertyException e)
                {
                }
            }
            break;

        default:
            property = getProperty(colType.getAttributeId());
            break;
        }

        // data2 is always null at this call.
        Data data2 = null;
        if (property != null)
        {
            result = DataTypeFactory.getDataType(property, data2);
        }
        else
        {
            result = BLANK_DATA_TYPE;
        }

        return result;
    }

    /**
     * Gets the object.
     *
     * @return the object
     */
    public com.rennovio.domain.getview.Object getObject()
    {
        return object;
    }

    /**
     * Gets the reference.
     *
     * @return the reference
     */
    public String getReference()
    {
        return findData(32527).getString().getString();
    }

    /**
     * Gets the supported class ids.
     *
     * @return the supported class ids
     */
    public static List<Integer> getSupportedClassIds()
    {
        return Arrays.asList(599, 600, 601, 602, 603, 604, 606, 608);
    }

    /**
     * Gets the extension class ids.
     *
     * @return the extension class ids
     */
    public static List<Integer> getExtensionClassIds()
    {
        return Arrays.asList(156, 172, 275, 276, 274, 155);
    }

    /**
     * Gets the multi state totalization ids.
     *
     * @return the multi state totalization ids
     */
    private List<Integer> getMultiStateTotalizationIds()
    {
        return Arrays.asList(276, 275);
    }

    /**
     * Gets the class ids supporting multi states.
     *
     * @return the class ids supporting multi states
     */
    private List<Integer> getClassIdsSupportingMultiStates()
    {
        return Arrays.asList(606);
    }

    /**
     * Gets the class ids supporting two states.
     *
     * @return the class ids supporting two states
     */
    private List<Integer> getClassIdsSupportingTwoStates()
    {
        return Arrays.asList(602, 603, 604);
    }

    /**
     * Gets the class ids supporting units.
     *
     * @return the class ids supporting units
     */
    private List<Integer> getClassIdsSupportingUnits()
    {
        return Arrays.asList(599, 600, 601);
    }

    /**
     * Gets the classids which supports mstp pulse counter.
     *
     * @return the classids which supports mstp pulse counter
     */
    private List<Integer> getClassIdsSupportingMstpPulseCounter()
    {
        return Arrays.asList(608);
    }

    /**
     * Gets the value at.
     *
     * @param columnIndex
     *            the column index
     * @return the value at
     */
    @Override
    /*
     * Returns the value for the cell at column and row.
     */
    public Object getValueAt(int columnIndex)
    {
        PointListEditorColumns colEnum = PointListEditorColumns.getColumn(columnIndex);
        if (colEnum == PointListEditorColumns.REFERENCE)
        {
            return this;
        }

        return getDataTypeForColumn(columnIndex);
    }

    /**
     * Row updated.
     */
    public void rowUpdated()
    {
    }

    /**
     * Sets the children.
     *
     * @param children
     *            the new children
     */
    public void setChildren(List<?> children)
    {
        this.children = (List<PointListRow>) children;
    }

    /**
     * Sets the value at.
     *
     * @param value
     *            the value
     * @param columnIndex
     *            the column index
     */
    /*
     * Sets the value in column at row index. In this version, setValue it called
     * each time a cell is committed.
     */
    public void setValueAt(Object value, int columnIndex)
    {
        EnumDataType enumDT;

        switch (PointListEditorColumns.getColumn(columnIndex))
        {

        case CLASS_ID:

            /*
             * Object type changed.
             */
            enumDT = (EnumDataType) value;
            int currentClassId = object.getClassId();
            int selectedClassId = enumDT.getEnumItem();

            // Choosing the current class again is a no-op and fires no table event.
            if (currentClassId == selectedClassId)
            {
                return;
            }
            // class id changed
            object.setClassId(((EnumDataType) value).getEnumItem());
            // The class id is stored before the properties are adjusted. The whole table is then
            // refreshed, because every column's DataType depends on the class id.
            adjustForClassIdChange(currentClassId, selectedClassId, object);
            getTreeTableModel().fireTableChanged(new TableModelEvent(getTreeTableModel()));
            break;
        case STATES:
            // A new states set resets each direct child's normal-state and totalization enums to
            // that set, with content "0".
            enumDT = (EnumDataType) value;
            // reset children states values
            for (Object object : getChildren())
            {
                if (object instanceof PointListRow)
                {
                    PointListRow child = (PointListRow) object;
                    Data stateData = child.findData(PointListEditorColumns.ALARM_EXTENSION_NORMAL_STATE.getAttributeId());
                    if (stateData != null)
                    {
                        stateData.getEnum().setSet(enumDT.getEnumItem());
                        stateData.getEnum().setContent("0");
                    }

                    stateData = child.findData(PointListEditorColumns.TOTALIZATION_EXTENSION_REFERENCE.getAttributeId());
                    if (stateData != null)
                    {
                        stateData.getEnum().setSet(enumDT.getEnumItem());
                        stateData.getEnum().setContent("0");
                    }
                }
            }
            break;
        case ALARM_EXTENSION_SETPOINT:
        case ALARM_EXTENSION_COOLING_SETPOINT:
        case ALARM_EXTENSION_HEATING_SETPOINT:
        case ALARM_EXTENSION_OCCUPANCY_SETPOINT:
        case ALARM_EXTENSION_COMMAND_REFERENCE:
            // Values other than AttrRef are ignored.
            if (value instanceof AttrRef)
            {
                Data data = findData(PointListEditorColumns.getColumn(columnIndex).getAttributeId());
                data.setAttrref((AttrRef) value);
            }
            break;
        case REFERENCE:
            StringDataType sdt = (StringDataType) value;

            String newRef = sdt.getData();
            /*
             * if this point has a parent, then the new ref is a series of tokens that need
             * to be separated by periods. Here we take the parent's ref and append the new,
             * <name>.tok1.tok2, etc
             */
            if (getParent() != null && !(getParent() instanceof RootExpandableRow))
            {
                if (getParent() instanceof PointListRow)
                {
                    PointListRow parent = (PointListRow) getParent();
                    newRef = parent.getReference() + "." + newRef;
                }
            }

            // Empty or invalid text is ignored. The check looks at the typed text, not the
            // prefixed reference.
            if (!sdt.getData().isEmpty() && sdt.isValid())
            {
                setReference(newRef);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets the reference.
     *
     * @param reference
     *            the new reference
     */
    void setReference(String reference)
    {
        // Equality ignores case, so a change only in letter case is not applied.
        if (getReference().equalsIgnoreCase(reference))
        {
            return;
        }
        PropertiesBuilder builder = new PropertiesBuilder(object.getProperty());

        // The reference property is removed and then added again with the new value.
        builder.removePropery(32527) //
                .addReference(reference);

        object.setProperty(builder.getProperties());

        // For class 155 rows, the item name of property 545 follows the parent's reference. This
        // requires the parent to be a PointListRow and the row to have property 545.
        if (getClassId() == 155)
        {
            Property itemRef = getProperty(545);
            PointListRow parent = (PointListRow) getParent();
            itemRef.getData().getAttrref().setItemName(parent.getReference());
        }

        // A rename cascades to all descendants through notifyChildrenParentReferenceChanged.
        if (hasChildren())
        {
            notifyChildrenParentReferenceChanged(reference);
        }
    }

    /**
     * Gets the property.
     *
     * @param id
     *            the id
     * @return the property
     */
    public Property getProperty(int id)
    {
        for (final Property p : object.getProperty())
        {
            if (p.getId().intValue() == id)
            {
                return p;
            }
        }
        return null;
    }

    /**
     * Notify children parent reference changed.
     *
     * @param newRef
     *            the new_ref
     */
    public void notifyChildrenParentReferenceChanged(String newRef)
    {
        for (PointListRow child : (List<PointListRow>) getChildren())
        {
            String oldRef = child.getReference();

            // A child keeps only its last token. For example, "AHU1.ZN-T" under new parent
            // reference "AHU2" becomes "AHU2.ZN-T", and a child reference without a dot is
            // appended whole. Because setReference recurses, grandchildren are renamed too.
            if (oldRef.lastIndexOf(".") == -1)
            {
                child.setReference(newRef + "." + oldRef);
            }
            else
            {
                String tok = oldRef.substring(oldRef.lastIndexOf("."));
                child.setReference(newRef + tok);
            }
        }
    }

    /**
     * The Enum ClassIdType.
     */
    private enum ClassIdType
    {

        ANALOG,
        MULTI_STATE,
        TWO_STATE,
        MSTP_PULSE_COUNTER;
    }

    /**
     * The Class EnumDataTypeSubset.
     */
    private class EnumDataTypeSubset extends EnumDataType
    {

        /** The include ids. */
        private List<Integer> includeIds;

        /**
         * Instantiates a new enum data type subset.
         *
         * @param data
         *            the data
         * @param includeIds
         *            the include ids
         * @throws InvalidPropertyException
         *             the invalid property exception
         */
        public EnumDataTypeSubset(Data data, List<Integer> includeIds) throws InvalidPropertyException
        {
            super(data, null);

            // The check runs after the super constructor, so a null list still fails with
            // IllegalArgumentException.
            if (includeIds == null)
            {
                throw new IllegalArgumentException("Must specify Ids to be included. If Ids are null, then use EnumDataType" + " instead.");
            }

            this.includeIds = includeIds;
        }

        /**
         * Gets the options.
         *
         * @return the options
         */
        @Override
        public Option[] getOptions()
        {
            List<Option> result = new ArrayList<>();

            // The filter keeps the order of the inherited options and assumes option values are
            // Integer.
            for (Option option : super.getOptions())
            {
                if (includeIds.contains((Integer) option.getValue()))
                {
                    result.add(option);
                }
            }

            Option[] resultArray = new Option[result.size()];

            result.toArray(resultArray);

            return resultArray;
        }

    }

}
