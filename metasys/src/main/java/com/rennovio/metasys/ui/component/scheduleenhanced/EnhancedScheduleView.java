package com.rennovio.metasys.ui.component.scheduleenhanced;

import com.rennovio.metasys.ui.component.ScheduleView;
import com.rennovio.metasys.ui.component.event.GetEnhancedScheduleViewEvent;

/**
 * The schedule view whose data the director reads (EnhancedScheduleGetViewCmd), showing the
 * schedule attributes the object supports.
 */
public class EnhancedScheduleView extends ScheduleView
{
    private static final long serialVersionUID = 1L;

    /** Supported property bits: the weekly schedule, the default value. */
    public static final int WEEKLY_SCHEDULE = 1;
    public static final int SCHEDULE_DEFAULT = 2;

    /**
     * @param supportedProperties the schedule attributes the object has (WEEKLY_SCHEDULE,
     *            SCHEDULE_DEFAULT bits)
     */
    public EnhancedScheduleView(String reference, int viewId, boolean viewEditable, int supportedProperties)
    {
        super(reference, viewId, viewEditable);
        getDefaultValueField().setVisible((supportedProperties & SCHEDULE_DEFAULT) != 0);
    }

    /** Asks the director for the schedule. */
    @Override
    public void load()
    {
        fireComponentChangedEvent(new GetEnhancedScheduleViewEvent(this));
    }

    public void setModel(ScheduleModel model)
    {
        super.setModel(model);
    }

    @Override
    public ScheduleModel getModel()
    {
        com.rennovio.metasys.ui.component.schedule.ScheduleModel m = super.getModel();
        return m instanceof ScheduleModel ? (ScheduleModel) m : null;
    }
}
