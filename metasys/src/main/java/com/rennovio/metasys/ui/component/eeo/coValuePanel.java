package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of a change of value event: the change that reports.
 */
public class coValuePanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public coValuePanel(ChildListener parent, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.increment", Kind.REAL);
    }

    /** {@inheritDoc} Also refuses an increment of 0 or less. */
    @Override
    public boolean validateItem()
    {
        return super.validateItem() && number(0).doubleValue() > 0;
    }
}
