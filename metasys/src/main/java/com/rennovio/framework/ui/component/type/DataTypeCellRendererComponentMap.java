package com.rennovio.framework.ui.component.type;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import com.rennovio.framework.type.DataType;

/**
 * The components that show values in tables, by data-type class: a label unless one was registered.
 */
public class DataTypeCellRendererComponentMap
{
    private final Map<Class<?>, Component> components = new HashMap<Class<?>, Component>();
    private final JLabel label = new JLabel();

    public void put(Class<?> dataTypeClass, Component component)
    {
        components.put(dataTypeClass, component);
    }

    /** @return the component that shows the value, filled with it */
    public Component getComponent(DataType value)
    {
        Component c = value == null ? null : components.get(value.getClass());
        if (c instanceof DataTypeComponent)
        {
            ((DataTypeComponent) c).setDataType(value, true, true);
            return c;
        }
        label.setText(value == null ? "" : value.getFormatedData());
        label.setToolTipText(value == null ? null : value.getToolTipText());
        return label;
    }

    /**
     * @return the component that shows the value in a table cell (the value's registered
     *         component, else a label); editMode/configMode do not change how a value is shown
     */
    public javax.swing.JComponent getCellComponent(DataType value, boolean editMode, boolean configMode)
    {
        Component c = getComponent(value);
        return c instanceof javax.swing.JComponent ? (javax.swing.JComponent) c : label;
    }
}
