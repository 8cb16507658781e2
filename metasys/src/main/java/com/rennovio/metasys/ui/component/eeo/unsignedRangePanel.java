package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of an unsigned range event: low limit and high limit.
 */
public class unsignedRangePanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public unsignedRangePanel(ChildListener parent, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.lowlimit", Kind.UNSIGNED);
        addField("eeo.param.highlimit", Kind.UNSIGNED);
    }

    /** {@inheritDoc} Also refuses a low limit above the high limit. */
    @Override
    public boolean validateItem()
    {
        return inOrder(0, 1);
    }
}
