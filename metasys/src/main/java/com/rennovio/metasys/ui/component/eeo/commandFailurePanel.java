package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * Parameters of a command failure event: the attribute that feeds back the commanded value.
 */
public class commandFailurePanel extends AbstractParamPanel
{
    private static final long serialVersionUID = 1L;

    public commandFailurePanel(ChildListener parent, String reference, boolean editMode)
    {
        super(parent, editMode);
        addField("eeo.param.feedback", Kind.TEXT);
    }
}
