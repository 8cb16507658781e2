/*
 * Carries an event enrollment's settings between the server and its editing panels. setViewData
 * fills the fields from a returned view and tells each listener receivedNewValues; retrieveValues
 * asks each listener retrieveNewValues, and the panels answer through the setCurrent setters.
 * getViewData then builds a view of only the settings that are set, and writeChanges writes it to
 * the stored reference. setReference must come before writeChanges, and retrieveValues before it
 * too, or entries still in the panels are not written.
 */
package com.rennovio.metasys.ui.component.eeo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * The settings of an event enrollment: the watched attribute (input reference), the time delay,
 * the event type and its parameters. The panels that edit it put their values in when asked
 * (retrieveValues), and the settings are written back as one view.
 */
public class EEOViewModel implements WizardViewerModel
{
    /** The attributes of an event enrollment the model holds. */
    public static final int EVENT_TYPE_PROP_ID = 37;
    public static final int INPUT_REFERENCE_PROP_ID = 78;
    public static final int EVENT_PARAMETERS_PROP_ID = 83;
    public static final int TIME_DELAY_PROP_ID = 113;
    /** The enumeration set of event types. */
    public static final int EVENT_TYPE_SET = 167;

    /**
     * addModelChangeListener keeps each listener once; both notification loops walk a copy, so a
     * listener may add or remove listeners during its callback.
     */
    private final Vector<ModelListener> listeners = new Vector<ModelListener>();
    private String reference;
    /**
     * -1 means no event type: setViewData resets to it when the view lacks one, and getViewData
     * then leaves the event type out.
     */
    private int eventType = -1;
    /**
     * A null value here means the view had no parameter list, and the parameter list is then left
     * out of the write.
     */
    private Collection<ListElement> params;
    private Integer delay;
    private String inputRef;
    private String inputRefName;
    private Integer inputRefAttr;

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void addModelChangeListener(ModelListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeModelChangeListener(ModelListener listener)
    {
        listeners.remove(listener);
    }

    /** Reads the settings out of the view the server returned. */
    public void setViewData(View view)
    {
        Property p = DomainObjectUtilities.getPropertyFromView(view, null, null, EVENT_TYPE_PROP_ID);
        eventType = -1;
        if (p != null && p.getData() != null && p.getData().getEnum() != null && p.getData().getEnum().getContent() != null)
        {
            // Content that is not an integer throws NumberFormatException out of setViewData,
            // after the old event type was already reset to -1.
            eventType = Integer.parseInt(p.getData().getEnum().getContent().trim());
        }
        p = DomainObjectUtilities.getPropertyFromView(view, null, null, EVENT_PARAMETERS_PROP_ID);
        // The elements go into a new list, so setting a new collection later does not alter the
        // view's own list object.
        params = p == null || p.getData() == null || p.getData().getList() == null ? null
                : new ArrayList<ListElement>(p.getData().getList().getListElement());
        p = DomainObjectUtilities.getPropertyFromView(view, null, null, TIME_DELAY_PROP_ID);
        Object d = p == null || p.getData() == null ? null : p.getData().getCurrentValue();
        // The delay is parsed from the current value's text, trimmed: " 30" gives 30, and text
        // that is not an integer throws NumberFormatException.
        delay = d == null ? null : Integer.valueOf(String.valueOf(d).trim());
        p = DomainObjectUtilities.getPropertyFromView(view, null, null, INPUT_REFERENCE_PROP_ID);
        AttrRef r = p == null || p.getData() == null ? null : p.getData().getAttrref();
        inputRef = r == null ? null : r.getContent();
        inputRefAttr = r == null ? null : r.getId();
        // The name is derived from the reference, so it is "" when the view holds no input
        // reference.
        inputRefName = name(inputRef);
        for (ModelListener l : new ArrayList<ModelListener>(listeners))
        {
            l.receivedNewValues();
        }
    }

    private static String name(String ref)
    {
        if (ref == null)
        {
            return "";
        }
        // Cuts after whichever separator comes last: "a/b.c" gives "c", "a.b/c" gives "c", and
        // with no separator cut is -1 so the whole reference is kept.
        int cut = Math.max(ref.lastIndexOf('.'), ref.lastIndexOf('/'));
        return ref.substring(cut + 1);
    }

    /** Asks the panels to put the values entered into the model. */
    public void retrieveValues()
    {
        for (ModelListener l : new ArrayList<ModelListener>(listeners))
        {
            l.retrieveNewValues();
        }
    }

    public void setCurrentEventType(int eventType)
    {
        this.eventType = eventType;
    }

    @SuppressWarnings("unchecked")
    public void setCurrentParams(ArrayList<?> params, int eventType, Integer delay)
    {
        // The cast is unchecked, so an element that is not a ListElement fails only when the list
        // is later read.
        this.params = params == null ? null : new ArrayList<ListElement>((Collection<ListElement>) params);
        this.eventType = eventType;
        this.delay = delay;
    }

    public void setCurrentInputRef(String reference, String name, Integer attributeId)
    {
        inputRef = reference;
        inputRefName = name;
        inputRefAttr = attributeId;
    }

    public int getEventType()
    {
        return eventType;
    }

    public Collection<ListElement> getParams()
    {
        return params;
    }

    public Integer getDelay()
    {
        return delay;
    }

    public String getInputRef()
    {
        return inputRef;
    }

    public String getInputRefName()
    {
        return inputRefName;
    }

    public Integer getInputRefAttr()
    {
        return inputRefAttr;
    }

    /** @return the settings as a view of the enrollment's attributes (those set) */
    public View getViewData()
    {
        List<Property> props = new ArrayList<Property>();
        // Each setting is added only when set; with eventType -1 and params null, the view carries
        // just the delay and the input reference.
        if (eventType >= 0)
        {
            Data d = new Data();
            d.setEnum(new com.rennovio.domain.core.Enum(eventType, EVENT_TYPE_SET));
            props.add(new Property(d, Integer.valueOf(EVENT_TYPE_PROP_ID)));
        }
        if (params != null)
        {
            com.rennovio.domain.core.List list = new com.rennovio.domain.core.List();
            list.setListElement(params);
            Data d = new Data();
            d.setList(list);
            props.add(new Property(d, Integer.valueOf(EVENT_PARAMETERS_PROP_ID)));
        }
        if (delay != null)
        {
            Data d = new Data();
            // The delay is written as an unsigned short, whatever its type was when it was read.
            d.setUnsignedShort(delay.intValue());
            props.add(new Property(d, Integer.valueOf(TIME_DELAY_PROP_ID)));
        }
        // An empty reference is treated like a missing one, so it never clears the enrollment's
        // input reference.
        if (inputRef != null && inputRef.length() > 0)
        {
            AttrRef r = new AttrRef();
            r.setContent(inputRef);
            r.setId(inputRefAttr);
            Data d = new Data();
            d.setAttrref(r);
            props.add(new Property(d, Integer.valueOf(INPUT_REFERENCE_PROP_ID)));
        }
        return DomainObjectUtilities.createView(props);
    }

    /** Writes the settings to the enrollment. */
    public void writeChanges(int classId) throws Exception
    {
        // The written view comes from the current fields, so values still in the panels are lost
        // unless retrieveValues ran first.
        ItemMonitoringAndCommandingWS.writePropertyMultiple(getViewData(), reference, classId, null);
    }
}
