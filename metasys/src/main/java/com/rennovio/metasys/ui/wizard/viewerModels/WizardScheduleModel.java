package com.rennovio.metasys.ui.wizard.viewerModels;

import com.rennovio.metasys.ui.component.schedule.ScheduleModel;

/**
 * The schedule entered on the schedule page of the object wizard, handed to the wizard as the
 * new schedule's attributes.
 */
public class WizardScheduleModel extends ScheduleModel implements WizardViewerModel
{
    private static final long serialVersionUID = 1L;
}
