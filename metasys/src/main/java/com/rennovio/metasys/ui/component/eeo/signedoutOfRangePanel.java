package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of an out of range event (signed values): low limit, high limit, deadband.
 */
public class signedoutOfRangePanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public signedoutOfRangePanel(ChildListener parent, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.lowlimit", Kind.SIGNED);
        addField("eeo.param.highlimit", Kind.SIGNED);
        addField("eeo.param.deadband", Kind.UNSIGNED);
    }

    /** {@inheritDoc} Also refuses a low limit above the high limit or a negative deadband. */
    @Override
    public boolean validateItem()
    {
        return inOrder(0, 1) && number(2).doubleValue() >= 0;
    }
}
