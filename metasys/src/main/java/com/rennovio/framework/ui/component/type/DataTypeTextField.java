package com.rennovio.framework.ui.component.type;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import com.rennovio.framework.type.DataType;

/**
 * Shows a value as text and edits it: each change of the text is handed to the data type, and a
 * text the data type refuses is not taken.
 */
public class DataTypeTextField extends JTextField implements DataTypeComponent
{
    private static final long serialVersionUID = 1L;

    private DataType dataType;
    /** true while the field shows a new value (the data type then judges nothing) */
    private boolean showing;

    public DataTypeTextField()
    {
        super();
    }

    public void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        this.dataType = dataType;
        refresh();
        setEnabled(enabled && enabledByAttributeTypePermission && dataType != null && dataType.isWritable());
        setToolTipText(dataType == null ? null : dataType.getToolTipText());
    }

    public DataType getDataType()
    {
        return dataType;
    }

    /** Shows the data type's value again. */
    public void refresh()
    {
        showing = true;
        try
        {
            setText(dataType == null ? "" : dataType.getData());
        }
        finally
        {
            showing = false;
        }
    }

    protected Document createDefaultModel()
    {
        return new ValidKeyDocument();
    }

    public Object clone()
    {
        return new DataTypeTextField();
    }

    /** A document that takes only the changes the data type takes. */
    private class ValidKeyDocument extends PlainDocument
    {
        private static final long serialVersionUID = 1L;

        public void insertString(int offset, String s, AttributeSet a) throws BadLocationException
        {
            StringBuilder sb = new StringBuilder(getText(0, getLength()));
            sb.insert(offset, s);
            if (accepts(sb.toString()))
            {
                super.insertString(offset, s, a);
            }
        }

        public void remove(int offset, int length) throws BadLocationException
        {
            StringBuilder sb = new StringBuilder(getText(0, getLength()));
            sb.delete(offset, offset + length);
            if (accepts(sb.toString()))
            {
                super.remove(offset, length);
            }
        }

        private boolean accepts(String text)
        {
            return showing || dataType == null || dataType.setData(text);
        }
    }
}
