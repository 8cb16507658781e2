package com.rennovio.metasys.ui.component.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * A device's syslog view against the stand-in, as its tab opens: the director runs the
 * SyslogGetViewCmd, which reads the view and hands the view its model; the view of an item the
 * server does not have stays empty.
 */
public class SyslogViewTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    private static SyslogView open(String reference)
    {
        ViewDefinition def = new ViewDefinition(reference, 185, 92, null);
        SyslogView view = (SyslogView) MetasysComponentFactory.instance().createSyslogView(def);
        view.prepareForShow();
        return view;
    }

    @Test
    public void theDevicesSyslogSettingsShow()
    {
        SyslogView view = open("site:ADS1");
        assertEquals(185, view.getClassId());
        JTable rows = WizardGui.find(view, JTable.class, null);
        assertTrue(rows.getRowCount() > 0);
        assertEquals("Name", rows.getValueAt(0, 0));
        assertEquals("ADS1", rows.getValueAt(0, 1));

        SyslogView gone = open("site:ADS1/Gone");
        assertEquals(0, WizardGui.find(gone, JTable.class, null).getRowCount());
        assertNull(gone.getModel());
    }
}
