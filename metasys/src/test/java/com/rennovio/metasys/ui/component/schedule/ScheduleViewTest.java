/*
 * Opens an enhanced schedule view from the component factory and edits its ScheduleModel directly.
 * An entry with an impossible time must fail to save, leaving edit mode on and the server's
 * schedule text unchanged. The same last row is then corrected in place, saved, and read back.
 */
package com.rennovio.metasys.ui.component.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView;

/**
 * The schedule view reads the stand-in's weekly schedule through the director
 * (EnhancedScheduleGetViewCmd), refuses an entry at a time that is no time of day, and saves an
 * added entry that reads back.
 */
public class ScheduleViewTest
{
    private static final String SCHEDULE = "site:ADS1/Programming.Schedule-1";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void entryIsAddedAndABadTimeRefused()
    {
        EnhancedScheduleView view = (EnhancedScheduleView) MetasysComponentFactory.instance().createScheduleView(
                new ViewDefinition(SCHEDULE, 263, 34, null), null);
        view.prepareForShow();
        ScheduleModel model = view.getModel();
        // The schedule starts with ten entries, the first at 08:00.
        assertEquals(10, model.getRowCount());
        assertEquals("08:00", model.getValueAt(0, ScheduleModel.TIME_COLUMN));

        view.setEditMode(true);
        // The entry is appended as the last row, which is why the correction below targets
        // getRowCount() - 1.
        model.addEntry(5, "25:00", "1");
        assertFalse(view.save());
        assertTrue(view.isInEditMode());
        // Property 123 is read as text; the time is looked for with seconds appended, as the
        // server holds it.
        assertFalse(site.server().getPropertyText(SCHEDULE, 123).contains("09:30:00"));

        model.setValueAt("09:30", model.getRowCount() - 1, ScheduleModel.TIME_COLUMN);
        assertTrue(view.save());
        assertTrue(site.server().getPropertyText(SCHEDULE, 123).contains("09:30:00"));
        // Row 10 is the added entry: eleven rows now, and its day column shows the name dayName
        // gives for 5.
        assertEquals(11, view.getModel().getRowCount());
        assertEquals(ScheduleModel.dayName(5), view.getModel().getValueAt(10, ScheduleModel.DAY_COLUMN));
    }
}
