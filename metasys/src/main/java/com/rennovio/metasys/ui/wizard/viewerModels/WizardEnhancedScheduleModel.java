package com.rennovio.metasys.ui.wizard.viewerModels;

import com.rennovio.metasys.ui.component.scheduleenhanced.DefaultScheduleModel;

/**
 * The schedule entered on the enhanced schedule page of the object wizard, handed to the wizard
 * as the new schedule's attributes.
 */
public class WizardEnhancedScheduleModel extends DefaultScheduleModel implements WizardViewerModel
{
    private static final long serialVersionUID = 1L;
}
