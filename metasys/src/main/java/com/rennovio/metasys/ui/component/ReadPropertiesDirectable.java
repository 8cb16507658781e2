package com.rennovio.metasys.ui.component;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.event.ReadPropertiesEvent;

/**
 * A request to read attributes of objects: callers name the objects and attributes, the director's
 * command reads them from the server and hands the result back; callers then look up each returned
 * property by object index and attribute id.
 */
public class ReadPropertiesDirectable implements DirectableComponent
{
    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private final List<ReadPropertiesInputs> objects = new ArrayList<ReadPropertiesInputs>();
    private String reference;
    private ReadPropertyMultipleResult returnValue;

    /** Adds an attribute of an object to the request (the object once, its attributes gathered). */
    public void addObjectAttr(String objectReference, int attributeId)
    {
        int i = getRequestedIndex(objectReference);
        ReadPropertiesInputs in;
        if (i < 0)
        {
            in = new ReadPropertiesInputs();
            in.setName(objectReference);
            in.setReadProps(new ArrayList<ReadPropertiesProp>());
            objects.add(in);
            if (reference == null)
            {
                reference = objectReference;
            }
        }
        else
        {
            in = objects.get(i);
        }
        ReadPropertiesProp p = new ReadPropertiesProp();
        p.setId(attributeId);
        List<ReadPropertiesProp> props = new ArrayList<ReadPropertiesProp>(in.getReadProps());
        props.add(p);
        in.setReadProps(props);
    }

    /** Makes the request one attribute of one object. */
    public void setSingleObjectAttr(String objectReference, int attributeId)
    {
        objects.clear();
        reference = null;
        returnValue = null;
        addObjectAttr(objectReference, attributeId);
    }

    private int getRequestedIndex(String objectReference)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            if (objects.get(i).getName().equals(objectReference))
            {
                return i;
            }
        }
        return -1;
    }

    /** Makes the request the objects and attributes of a read-properties request. */
    public void setObjects(ReadProperties request)
    {
        objects.clear();
        returnValue = null;
        if (request != null && request.getObjects() != null)
        {
            objects.addAll(request.getObjects());
        }
        reference = objects.isEmpty() ? null : objects.get(0).getName();
    }

    /** @return the objects the server returned (with their attributes) */
    public java.util.Collection<com.rennovio.domain.getview.Object> getReturnedObjects()
    {
        List<com.rennovio.domain.getview.Object> l = new ArrayList<com.rennovio.domain.getview.Object>();
        for (Item item : items())
        {
            if (item.getObject() != null)
            {
                l.add(item.getObject());
            }
        }
        return l;
    }

    public ReadProperties getObjects()
    {
        ReadProperties rp = new ReadProperties();
        rp.setObjects(objects);
        return rp;
    }

    /** @return the reference the request is sent for (the first object's) */
    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    /** Reads the attributes (the director's command runs on this thread). */
    public void readTheAttributes()
    {
        returnValue = null;
        fireComponentChangedEvent(new ReadPropertiesEvent(this));
    }

    public void setReturnValue(ReadPropertyMultipleResult result)
    {
        returnValue = result;
    }

    public ReadPropertyMultipleResult getReturnValue()
    {
        return returnValue;
    }

    private List<Item> items()
    {
        if (returnValue == null || returnValue.getItems() == null || returnValue.getItems().getItems() == null)
        {
            return new ArrayList<Item>();
        }
        return returnValue.getItems().getItems();
    }

    /** @return null when the read succeeded, else why it failed */
    public String getErrorString()
    {
        if (returnValue == null)
        {
            return "No answer from the server";
        }
        for (Item item : items())
        {
            if (item.getError() != null && item.getError().getCode() != 0)
            {
                return item.getError().getContent() == null ? String.valueOf(item.getError().getCode()) : item.getError().getContent();
            }
        }
        return null;
    }

    /** @return the index of the object in the result, or -1 */
    public int getObjectIndex(String objectReference)
    {
        List<Item> items = items();
        for (int i = 0; i < items.size(); i++)
        {
            com.rennovio.domain.getview.Object o = items.get(i).getObject();
            if (o != null && objectReference.equals(o.getRef()))
            {
                return i;
            }
        }
        return -1;
    }

    public com.rennovio.domain.getview.Object getObjectAtIndex(int index)
    {
        List<Item> items = items();
        return index >= 0 && index < items.size() ? items.get(index).getObject() : null;
    }

    /** @return the attribute of the object at the index, or null when it was not returned */
    public Property getReturnedProperty(int objectIndex, int attributeId)
    {
        com.rennovio.domain.getview.Object o = getObjectAtIndex(objectIndex);
        return o == null ? null : o.findProperty(attributeId);
    }

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }
}
