package com.rennovio.metasys.ui.component.scheduleenhanced;

import com.rennovio.domain.getview.View;

/**
 * The enhanced schedule model as the get-view command fills it: the weekly schedule and default
 * value of the view read.
 */
public class DefaultScheduleModel extends ScheduleModel
{
    private static final long serialVersionUID = 1L;

    @Override
    public void addViewData(View view)
    {
        setViewData(view);
    }
}
