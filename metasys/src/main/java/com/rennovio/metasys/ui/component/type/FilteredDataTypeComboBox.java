package com.rennovio.metasys.ui.component.type;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.type.DataTypeComboBox;

/**
 * A data-type list for long option lists (enumeration sets): typed letters jump to the first option
 * whose text starts with what was typed since the last pause.
 */
public class FilteredDataTypeComboBox extends DataTypeComboBox
{
    private static final long serialVersionUID = 1L;
    private static final long PAUSE_MS = 1000;

    private final StringBuilder typed = new StringBuilder();
    private long lastKey;

    public FilteredDataTypeComboBox(boolean editMode)
    {
        super(editMode);
        setKeySelectionManager((aKey, model) -> -1);
        addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                if (Character.isISOControl(e.getKeyChar()))
                {
                    return;
                }
                long now = e.getWhen();
                if (now - lastKey > PAUSE_MS)
                {
                    typed.setLength(0);
                }
                lastKey = now;
                typed.append(e.getKeyChar());
                int i = indexOfPrefix(typed.toString());
                if (i >= 0)
                {
                    setSelectedIndex(i);
                }
            }
        });
    }

    /** @return the first option whose text starts with the prefix (ignoring case), or -1 */
    public int indexOfPrefix(String prefix)
    {
        String p = prefix.toLowerCase();
        for (int i = 0; i < getItemCount(); i++)
        {
            Option o = getItemAt(i);
            if (o != null && String.valueOf(o).toLowerCase().startsWith(p))
            {
                return i;
            }
        }
        return -1;
    }
}
