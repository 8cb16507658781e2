package com.rennovio.metasys.ui.component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Edits a Boolean cell with a centred check box; a click changes the value at once.
 */
public class BooleanCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;

    public BooleanCellEditor()
    {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        setClickCountToStart(1);
    }
}
