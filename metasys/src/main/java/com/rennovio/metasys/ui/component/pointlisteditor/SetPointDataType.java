package com.rennovio.metasys.ui.component.pointlisteditor;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;

/**
 * The value of a setpoint reference cell of the point list editor: one of the list's points (the
 * attribute references in allPoints, the first one blank). Choosing a point writes its reference
 * into the row's property of that column.
 */
public class SetPointDataType extends DefaultDataType
{
    private final Option[] options;
    private final PointListRow row;
    private final int columnIndex;
    private int selectedIndex;

    /**
     * @param selectedIndex the point the row's setpoint refers to now (0: none)
     * @param allPoints a list of the points' attribute references
     * @param setpointData the row's setpoint property value
     * @param row the row whose property a choice changes
     * @param columnIndex the cell's column
     */
    public SetPointDataType(int selectedIndex, Data allPoints, Data setpointData, PointListRow row, int columnIndex)
            throws InvalidPropertyException
    {
        super("");
        if (allPoints == null || allPoints.getListof() == null || allPoints.getListof().getAttrref() == null)
        {
            throw new InvalidPropertyException("No points to refer to");
        }
        AttrRef[] points = allPoints.getListof().getAttrref();
        options = new Option[points.length];
        for (int i = 0; i < points.length; i++)
        {
            String text = points[i].getContent() == null ? "" : points[i].getContent();
            options[i] = new Option(text, points[i]);
        }
        this.row = row;
        this.columnIndex = columnIndex;
        this.selectedIndex = selectedIndex < 0 || selectedIndex >= options.length ? 0 : selectedIndex;
        setDomainObject(setpointData, null);
    }

    public Option[] getOptions()
    {
        return options;
    }

    public Option getOptionData()
    {
        return options.length == 0 ? null : options[selectedIndex];
    }

    public String getData()
    {
        Option o = getOptionData();
        return o == null ? "" : o.getDisplayValue();
    }

    public String getFormatedData()
    {
        return getData();
    }

    public boolean setData(Option option)
    {
        for (int i = 0; i < options.length; i++)
        {
            if (options[i].equals(option))
            {
                if (i != selectedIndex)
                {
                    selectedIndex = i;
                    setModified(true);
                    if (row != null)
                    {
                        row.setValueAt(options[i].getValue(), columnIndex);
                    }
                    fireValueChangeEvent();
                }
                return true;
            }
        }
        return false;
    }

    public boolean setData(String data)
    {
        for (Option o : options)
        {
            if (o.getDisplayValue().equals(data))
            {
                return setData(o);
            }
        }
        return false;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }
}
