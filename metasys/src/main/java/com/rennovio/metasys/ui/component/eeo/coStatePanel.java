package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of a change of state event: the states (numbers, separated by commas) that are alarms.
 */
public class coStatePanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public coStatePanel(ChildListener parent, boolean editMode, String reference)
    {
        super(parent, editMode);
        addField("eeo.param.alarmvalues", Kind.TEXT);
    }

    /** {@inheritDoc} Also refuses a state list that is not whole numbers separated by commas. */
    @Override
    public boolean validateItem()
    {
        return super.validateItem() && getField(0).getText().trim().matches("\\d+(\\s*,\\s*\\d+)*");
    }
}
