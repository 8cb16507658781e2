/*
 * Edits a dotted IPv4 address as text and writes it into the data type as the user types. A
 * document listener calls write on every insert, remove or attribute change. write turns the text
 * red when it is neither empty nor a valid address, and stores only valid or empty text that
 * differs from the stored value. refresh shows the stored value with the updating flag raised so
 * that its own text change is not written back.
 */
package com.rennovio.framework.ui.component.type;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.rennovio.framework.type.DataType;

/**
 * Edits an IPv4 address held as text (e.g. 10.0.0.12). Typing writes the text into the data type
 * when it is a valid dotted address (or empty); an invalid address shows in red and is not written.
 */
public class DataTypeIPTextField extends JTextField implements DataTypeComponent
{
    private static final long serialVersionUID = 1L;

    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private DataType dataType;
    private boolean updating;

    public DataTypeIPTextField()
    {
        getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { write(); }
            public void removeUpdate(DocumentEvent e) { write(); }
            public void changedUpdate(DocumentEvent e) { write(); }
        });
    }

    /** @return true for a dotted IPv4 address */
    public static boolean isValidAddress(String text)
    {
        return text != null && IP.matcher(text.trim()).matches();
    }

    private void write()
    {
        if (updating || dataType == null)
        {
            return;
        }
        String text = getText().trim();
        boolean ok = text.isEmpty() || isValidAddress(text);
        setForeground(ok ? Color.BLACK : Color.RED);
        if (ok && !text.equals(dataType.getData()))
        {
            dataType.setData(text);
            dataType.setModified(true);
        }
    }

    public void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        this.dataType = dataType;
        refresh();
        setEditable(enabled && enabledByAttributeTypePermission);
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public void refresh()
    {
        // setText removes the old text and then inserts the new, firing the listener twice;
        // without this flag the removal would write an empty address.
        updating = true;
        try
        {
            setText(dataType == null || dataType.getData() == null ? "" : dataType.getData());
        }
        finally
        {
            updating = false;
        }
    }
}
