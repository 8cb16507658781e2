package com.rennovio.metasys.ui.component.device;

import com.rennovio.domain.type.StructDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.StructInterface;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * The configuration of one destination, as rows of a generic view: first its label (under the
 * destinations property's id), then the other elements of its structure. The rows edit the
 * destination's structure itself.
 */
public class DestinationGOVModel extends MetasysGOVModel
{
    private final int type;
    private final String label;

    /**
     * @param type DestinationsModel.EXISTING_DESTINATION or NEW_DESTINATION
     * @param label the destination's label when the model was made
     */
    public DestinationGOVModel(int type, String label)
    {
        this.type = type;
        this.label = label;
    }

    public int getType()
    {
        return type;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Shows a destination.
     *
     * @param destination its structure value
     * @param labelPropertyId the id its label row goes under
     * @param labelElementName the element that holds its label
     */
    public void setDestination(StructInterface destination, int labelPropertyId, String labelElementName)
    {
        rows.clear();
        DataType labelData = destination.getDataType(labelElementName);
        rows.add(new Row(labelPropertyId, labelElementName, labelData));
        if (destination instanceof StructDataType)
        {
            StructDataType struct = (StructDataType) destination;
            String[] names = struct.getElementLabels();
            for (int i = 0; i < names.length; i++)
            {
                if (!names[i].equals(labelElementName))
                {
                    rows.add(new Row(-1, names[i], struct.getDataType(names[i])));
                }
            }
        }
        fireTableDataChanged();
    }

    /** @return the value of the row with the id, or null */
    public DataType getPropertyData(Integer propertyId)
    {
        int row = findRow(propertyId.intValue());
        return row < 0 ? null : getRow(row).getValue();
    }
}
