package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of a change of bit string event: the bits watched and the bit strings that are alarms.
 */
public class coBitstringPanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public coBitstringPanel(ChildListener parent, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.bitmask", Kind.UNSIGNED);
        addField("eeo.param.alarmvalues", Kind.TEXT);
    }
}
