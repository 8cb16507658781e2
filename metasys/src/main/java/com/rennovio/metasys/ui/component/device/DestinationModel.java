package com.rennovio.metasys.ui.component.device;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.StructInterface;

/**
 * One destination of a destinations view: its structure value (one element of the destinations
 * list) and the element that names it.
 */
public class DestinationModel
{
    private final StructInterface destination;
    private final String labelElementName;
    private final int type;
    private final String label;

    /**
     * @param destination the destination's structure value
     * @param labelElementName the name of the element that holds the destination's label
     * @param type DestinationsModel.EXISTING_DESTINATION or NEW_DESTINATION
     */
    public DestinationModel(StructInterface destination, String labelElementName, int type)
    {
        this.destination = destination;
        this.labelElementName = labelElementName;
        this.type = type;
        this.label = currentLabel();
    }

    public StructInterface getDestination()
    {
        return destination;
    }

    public int getType()
    {
        return type;
    }

    /** @return the destination's label when it was read (or added: ""), before any edit */
    public String getLabel()
    {
        return label;
    }

    private String currentLabel()
    {
        DataType value = destination.getDataType(labelElementName);
        return value == null || value.getData() == null ? "" : value.getData();
    }

    /** @return the label as edited */
    @Override
    public String toString()
    {
        return currentLabel();
    }
}
