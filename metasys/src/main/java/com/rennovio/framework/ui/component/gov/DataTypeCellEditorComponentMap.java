package com.rennovio.framework.ui.component.gov;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.type.DataTypeComponent;

/**
 * The components that edit values in tables, by data-type class: a list value's entries with its
 * modify button, a list of the value's options when it has options, else a text field, unless one
 * was registered.
 */
public class DataTypeCellEditorComponentMap
{
    private final Map<Class<?>, Component> components = new HashMap<Class<?>, Component>();

    public void put(Class<?> dataTypeClass, Component component)
    {
        components.put(dataTypeClass, component);
    }

    /** @return the component that edits the value, filled with it */
    public Component getComponent(DataType value)
    {
        Component c = value == null ? null : components.get(value.getClass());
        if (c instanceof DataTypeComponent)
        {
            ((DataTypeComponent) c).setDataType(value, true, true);
            return c;
        }
        if (value instanceof com.rennovio.framework.type.ListOfInterface)
        {
            // a list is shown with its entries and changed in its modification pane
            com.rennovio.framework.ui.component.type.ListOfDataTypeField f = new com.rennovio.framework.ui.component.type.ListOfDataTypeField(false);
            f.setDataType(value, true, true);
            return f;
        }
        Option[] options = value == null ? null : value.getOptions();
        if (options != null && options.length > 0)
        {
            JComboBox<Object> box = new JComboBox<Object>(options);
            box.setSelectedItem(value.getOptionData());
            return box;
        }
        return new JTextField(value == null ? "" : value.getData());
    }

    /** @return the text or option the component holds */
    public static Object getValue(Component c)
    {
        if (c instanceof JComboBox)
        {
            return ((JComboBox<?>) c).getSelectedItem();
        }
        if (c instanceof JTextField)
        {
            return ((JTextField) c).getText();
        }
        if (c instanceof DataTypeComponent)
        {
            return ((DataTypeComponent) c).getDataType();
        }
        return null;
    }

    /**
     * @return the component that edits the value in a table cell: the value's registered component,
     *         its options in a list, or a text field; a value that may not be changed now gets a label
     */
    public javax.swing.JComponent getCellComponent(DataType value, boolean editMode, boolean configMode)
    {
        if (!com.rennovio.framework.util.DataTypeUtilities.isEditable(editMode, configMode, value))
        {
            return new javax.swing.JLabel(value == null ? "" : value.getFormatedData());
        }
        Component c = getComponent(value);
        return c instanceof javax.swing.JComponent ? (javax.swing.JComponent) c : new JTextField(value.getData());
    }
}
