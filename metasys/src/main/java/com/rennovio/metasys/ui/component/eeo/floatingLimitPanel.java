package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of a floating limit event: the setpoint attribute, the differences below and above it that are alarms, and the deadband.
 */
public class floatingLimitPanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public floatingLimitPanel(ChildListener parent, String reference, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.setpointref", Kind.TEXT);
        addField("eeo.param.lowdiff", Kind.REAL);
        addField("eeo.param.highdiff", Kind.REAL);
        addField("eeo.param.deadband", Kind.REAL);
    }

    /** {@inheritDoc} Also refuses a negative limit or deadband. */
    @Override
    public boolean validateItem()
    {
        return super.validateItem() && number(1).doubleValue() >= 0 && number(2).doubleValue() >= 0 && number(3).doubleValue() >= 0;
    }
}
