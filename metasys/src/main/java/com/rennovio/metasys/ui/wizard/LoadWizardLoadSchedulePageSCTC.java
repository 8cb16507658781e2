package com.rennovio.metasys.ui.wizard;

/**
 * The load schedule page of the configuration tool run on the cloud: the site's ActionQ takes the load
 * as soon as it is queued, so the load runs now.
 */
public class LoadWizardLoadSchedulePageSCTC extends LoadWizardLoadSchedulePage
{
    private static final long serialVersionUID = 1L;

    public LoadWizardLoadSchedulePageSCTC(int lastStep, ChildListener owner)
    {
        super(lastStep, owner);
        scheduled.setEnabled(false);
    }
}
