/*
 * Turns a recipient Struct into one line of text for a table cell. getTableCellRendererComponent
 * swaps a Struct value for that text and leaves any other value to the default renderer.
 */
package com.rennovio.metasys.ui.component.notification;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.util.DomainObjectUtilities;

/**
 * Shows a recipient (a structure) as the text of its elements: an item by its name.
 */
public class RecipientRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        return super.getTableCellRendererComponent(table, value instanceof Struct ? text((Struct) value) : value, isSelected, hasFocus,
                row, column);
    }

    /** @return the elements of the recipient as text, separated by commas */
    public static String text(Struct recipient)
    {
        StringBuilder b = new StringBuilder();
        // Without elements the text is empty.
        if (recipient.getStructElement() != null)
        {
            for (StructElement e : recipient.getStructElement())
            {
                Object v = e.getCurrentValue();
                String s;
                if (v instanceof ObjRef)
                {
                    ObjRef r = (ObjRef) v;
                    // An item shows by its name, or by its object reference when the name is null
                    // or empty.
                    s = r.getItemName() != null && r.getItemName().length() > 0 ? r.getItemName() : String.valueOf(r.getObjRef());
                }
                else if (v instanceof com.rennovio.domain.core.Enum)
                {
                    s = DomainObjectUtilities.getEnumString((com.rennovio.domain.core.Enum) v);
                }
                else if (v instanceof com.rennovio.domain.core.DomainString)
                {
                    s = ((com.rennovio.domain.core.DomainString) v).getString();
                }
                else
                {
                    // Any other value goes through String.valueOf, so a null value shows as null.
                    s = String.valueOf(v);
                }
                // The separator goes only between elements: a named item Pump and a string Daily
                // give "Pump, Daily".
                if (b.length() > 0)
                {
                    b.append(", ");
                }
                b.append(s);
            }
        }
        return b.toString();
    }
}
