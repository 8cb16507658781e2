/*
 * Collects writable Property objects (setW TRUE) for a new point-list row or extension. Each
 * public add method passes a starting value to one of the private typed helpers, which wraps it in
 * Data and hands it to add. add skips an attribute id that is already present, so building onto
 * existing properties only fills gaps and the first value for an id wins. Every method returns
 * this so calls can be chained, and getProperties returns the same collection that was given or
 * created.
 */
package com.rennovio.metasys.ui.component.pointlisteditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.getview.Property;

/**
 * Builds the properties of a new point or extension object (the point list editor's rows, the
 * rapid archive's points): each add puts one attribute with its starting value, unless the
 * collection already holds that attribute. Attribute ids are those of the point list editor's
 * columns (PointListEditorColumns).
 */
public class PropertiesBuilder
{
    /** Object order of an item below its parent (an unsigned number). */
    public static final int OBJECT_ORDER = 796;
    /** The input reference of an extension (trend, alarm, totalization): an attribute of its parent item. */
    public static final int INPUT_REFERENCE = 545;
    /** The enumeration set of engineering units. */
    public static final int UNITS_SET = 507;
    /** The enumeration set of two-state texts. */
    public static final int TWO_STATE_SET = 801;

    /**
     * When passed in by the caller, this is the caller's own collection, so every add and removal
     * shows there.
     */
    private final Collection<Property> properties;

    public PropertiesBuilder()
    {
        this(new ArrayList<Property>());
    }

    /** Builds onto (and changes) the given properties. */
    public PropertiesBuilder(Collection<Property> properties)
    {
        this.properties = properties;
    }

    public Collection<Property> getProperties()
    {
        return properties;
    }

    /** Removes every property with the attribute id. */
    public PropertiesBuilder removePropery(int id)
    {
        // Removing through the iterator lets matching entries be dropped while scanning;
        // properties with a null id are kept. Removing and then adding is the way to replace a
        // value, since add never overwrites.
        for (Iterator<Property> i = properties.iterator(); i.hasNext();)
        {
            Property p = i.next();
            if (p.getId() != null && p.getId().intValue() == id)
            {
                i.remove();
            }
        }
        return this;
    }

    private boolean has(int id)
    {
        // Linear scan; a property with a null id never matches.
        for (Property p : properties)
        {
            if (p.getId() != null && p.getId().intValue() == id)
            {
                return true;
            }
        }
        return false;
    }

    private PropertiesBuilder add(int id, Data data)
    {
        // The first value for an id wins: addUserName("A") then addUserName("B") keeps "A".
        if (!has(id))
        {
            Property p = new Property(data, Integer.valueOf(id));
            p.setW(Boolean.TRUE);
            properties.add(p);
        }
        return this;
    }

    /**
     * A null text is stored as "".
     */
    private PropertiesBuilder string(int id, String value)
    {
        Data d = new Data();
        d.setString(new DomainString(value == null ? "" : value));
        return add(id, d);
    }

    /**
     * Stores the enumeration value together with its set id; several callers pass set 0.
     */
    private PropertiesBuilder enumeration(int id, int value, int set)
    {
        Data d = new Data();
        d.setEnum(new com.rennovio.domain.core.Enum(value, set));
        return add(id, d);
    }

    private PropertiesBuilder real(int id, float value)
    {
        Data d = new Data();
        d.setFloatVal(new FloatPointer(value));
        return add(id, d);
    }

    private PropertiesBuilder unsigned(int id, long value)
    {
        Data d = new Data();
        d.setUnsignedLong(new LongPointer(value));
        return add(id, d);
    }

    private PropertiesBuilder bool(int id, boolean value)
    {
        Data d = new Data();
        d.setBooleanVal(new BooleanPointer(value));
        return add(id, d);
    }

    /** An attribute reference: attribute attributeId of the item reference (empty: none chosen). */
    private PropertiesBuilder attributeReference(int id, int attributeId, String reference)
    {
        // The property id (id) and the referenced attribute (attributeId) differ:
        // addGenericSetpointReference(id) gives property id an attribute reference to attribute 85
        // with empty content.
        AttrRef ref = new AttrRef();
        ref.setId(attributeId);
        ref.setContent(reference == null ? "" : reference);
        Data d = new Data();
        d.setAttrref(ref);
        return add(id, d);
    }

    public PropertiesBuilder addReference(String reference) { return string(PointListEditorColumns.REFERENCE.getAttributeId(), reference); }
    public PropertiesBuilder addUserName() { return addUserName(""); }
    public PropertiesBuilder addUserName(String name) { return string(PointListEditorColumns.USERNAME.getAttributeId(), name); }
    public PropertiesBuilder addDescription() { return string(PointListEditorColumns.DESCRIPTION.getAttributeId(), ""); }
    /**
     * A new point starts with instance number 0.
     */
    public PropertiesBuilder addInstanceNumber() { return unsigned(PointListEditorColumns.INSTANCE_NUMBER.getAttributeId(), 0); }
    public PropertiesBuilder addObjectOrder(int order) { return unsigned(OBJECT_ORDER, order); }

    public PropertiesBuilder addUnits()
    {
        // New points start with the default units enumeration from PointListRow, in set 507.
        return enumeration(PointListEditorColumns.UNITS.getAttributeId(), PointListRow.DEFAULT_UNITS_ENUM_ID, UNITS_SET);
    }

    /**
     * Two-state texts come from set 801, multi-state texts use set 0; both start at value 0.
     */
    public PropertiesBuilder addStatesText_Two() { return enumeration(PointListEditorColumns.STATES.getAttributeId(), 0, TWO_STATE_SET); }
    public PropertiesBuilder addStatesText_Multi() { return enumeration(PointListEditorColumns.STATES.getAttributeId(), 0, 0); }

    public PropertiesBuilder addNumberStates_Multi()
    {
        // The state count is an unsigned short holding PointListRow's default number of states.
        Data d = new Data();
        d.setUnsignedShort(new IntegerPointer(PointListRow.DEFAULT_MULTI_STATES_NUMBER_OF_STATES));
        return add(PointListEditorColumns.STATES_SIZE.getAttributeId(), d);
    }

    // trend extension
    public PropertiesBuilder addSampleInterval() { return unsigned(PointListEditorColumns.TREND_EXTENSION_SAMPLE_INTERVAL.getAttributeId(), 60); }
    public PropertiesBuilder addBufferSize() { return unsigned(PointListEditorColumns.TREND_EXTENSION_BUFFER_SIZE.getAttributeId(), 100); }
    public PropertiesBuilder addSetpointReference() { return unsigned(PointListEditorColumns.TREND_EXTENSION_TRANSFER_SETPOINT.getAttributeId(), 0); }
    public PropertiesBuilder addRepositoryEnabled() { return bool(PointListEditorColumns.TREND_EXTENSION_REPOSITORY_ENABLED.getAttributeId(), false); }
    public PropertiesBuilder addClientCovIncrement() { return real(PointListEditorColumns.TREND_EXTENSION_CLIENT_COV_INCREMENT.getAttributeId(), 0f); }

    /**
     * The input of an extension of class classId: attribute 85 (present value) of the parent item.
     * (The class tells which extension the reference belongs to; all keep it in INPUT_REFERENCE.)
     */
    public PropertiesBuilder addInputReference(int classId, String parentReference) { return attributeReference(INPUT_REFERENCE, 85, parentReference); }

    /** A totalization's input: the given attribute of the parent item. */
    public PropertiesBuilder addItemReference(int attributeId, String parentReference) { return attributeReference(INPUT_REFERENCE, attributeId, parentReference); }

    // alarm extension
    public PropertiesBuilder addAlarmMessageText() { return string(PointListEditorColumns.ALARM_EXTENSION_ALARM_MESSAGE_TEXT.getAttributeId(), ""); }
    /** A setpoint reference not chosen yet (the editor offers the points of the list). */
    public PropertiesBuilder addGenericSetpointReference(int id) { return attributeReference(id, 85, ""); }
    public PropertiesBuilder addNormalState(int state) { return enumeration(PointListEditorColumns.ALARM_EXTENSION_NORMAL_STATE.getAttributeId(), state, 0); }
    public PropertiesBuilder addUnoccupiedState() { return enumeration(PointListEditorColumns.ALARM_EXTENSION_UNOCCUPIED_STATE.getAttributeId(), 0, 0); }
    public PropertiesBuilder addHighWarningOffset() { return real(PointListEditorColumns.ALARM_EXTENSION_HIGH_WARNING_OFFSET.getAttributeId(), 0f); }
    public PropertiesBuilder addWarningReference() { return real(PointListEditorColumns.ALARM_EXTENSION_WARNING_REF.getAttributeId(), 0f); }
    public PropertiesBuilder addLowWarningOffset() { return real(PointListEditorColumns.ALARM_EXTENSION_LOW_WARNING_OFFSET.getAttributeId(), 0f); }
    /**
     * Alarm limits start at 100 (high) and 0 (low); offsets, differential and delays start at 0.
     */
    public PropertiesBuilder addHighAlarm() { return real(PointListEditorColumns.ALARM_EXTENSION_HIGH_ALARM.getAttributeId(), 100f); }
    public PropertiesBuilder addLowAlarm() { return real(PointListEditorColumns.ALARM_EXTENSION_LOW_ALARM.getAttributeId(), 0f); }
    public PropertiesBuilder addDifferential() { return real(PointListEditorColumns.ALARM_EXTENSION_DIFFERENTIAL.getAttributeId(), 0f); }
    public PropertiesBuilder addReferenceDelayTime() { return unsigned(PointListEditorColumns.ALARM_EXTENSION_REFERENCE_DELAY_TIME.getAttributeId(), 0); }
    public PropertiesBuilder addReportDelay() { return unsigned(PointListEditorColumns.ALARM_EXTENSION_REPORT_DELAY.getAttributeId(), 0); }

    // totalization extension
    public PropertiesBuilder addRollover() { return bool(PointListEditorColumns.TOTALIZATION_EXTENSION_ROLLOVER.getAttributeId(), false); }
    public PropertiesBuilder addTotalizationLimit() { return real(PointListEditorColumns.TOTALIZATION_EXTENSION_TOTALIZE_LIMIT.getAttributeId(), 0f); }
    public PropertiesBuilder addTimebase() { return enumeration(PointListEditorColumns.TOTALIZATION_EXTENSION_TIMEBASE.getAttributeId(), 0, 0); }
    /**
     * Scale factor and value per pulse start at 1; the limit and timebase start at 0.
     */
    public PropertiesBuilder addScaleFactor() { return real(PointListEditorColumns.TOTALIZATION_EXTENSION_SCALE_FACTOR.getAttributeId(), 1f); }
    public PropertiesBuilder addValuePerPulse() { return real(PointListEditorColumns.TOTALIZATION_EXTENSION_VALUE_PER_PULSE.getAttributeId(), 1f); }
    /**
     * The reference enumeration takes the caller's state with set 0.
     */
    public PropertiesBuilder addTotalizationReference(int state) { return enumeration(PointListEditorColumns.TOTALIZATION_EXTENSION_REFERENCE.getAttributeId(), state, 0); }
}
