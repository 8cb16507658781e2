package com.rennovio.metasys.ui.component.scheduleenhanced;

import com.rennovio.domain.getview.View;

/**
 * The model of an enhanced schedule view: the schedule's weekly entries and default value, filled
 * from one or more views the server returned.
 */
public abstract class ScheduleModel extends com.rennovio.metasys.ui.component.schedule.ScheduleModel
{
    private static final long serialVersionUID = 1L;

    /** Takes the schedule's attributes out of a view the server returned. */
    public abstract void addViewData(View view);
}
