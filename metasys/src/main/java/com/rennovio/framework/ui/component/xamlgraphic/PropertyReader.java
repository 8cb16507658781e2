package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.domain.getview.Property;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;

/**
 * Reads attributes of one item for the graphic's services, as the graphic view reads its alias.
 */
public final class PropertyReader
{
    private final ReadPropertiesDirectable reader;
    private final String reference;

    /** Reads the attributes of the item; a read error is an IllegalStateException with the server's text. */
    public PropertyReader(String reference, int... attributeIds)
    {
        this.reference = reference;
        reader = MetasysComponentFactory.instance().createReadPropertiesDirectable();
        for (int id : attributeIds)
        {
            reader.addObjectAttr(reference, id);
        }
        reader.readTheAttributes();
        if (reader.getErrorString() != null)
        {
            throw new IllegalStateException(reader.getErrorString());
        }
    }

    /** @return the attribute read, or null when the item has none */
    public Property get(int attributeId)
    {
        return reader.getReturnedProperty(0, attributeId);
    }

    /** @return the item's class id, or -1 when the server gave none */
    public int getClassId()
    {
        com.rennovio.domain.getview.Object o = reader.getObjectAtIndex(0);
        return o == null || o.getClassId() == null ? -1 : o.getClassId().intValue();
    }

    public String getReference()
    {
        return reference;
    }
}
