package com.rennovio.metasys.ui.component.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

import stubs.site.SiteServer;

/**
 * A device's syslog view against the stand-in, as its tab opens: the director runs the first-commit
 * SyslogGetViewCmd, which reads the view and hands the view its model; the view of an item the
 * server does not have stays empty.
 */
public class SyslogViewTest
{
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new SiteServer(0);
        server.start();
        String base = "http://localhost:" + server.getPort();
        FrameworkProperties.getFrameworkPropertiesInstance(new ServerAddress(base + ServiceMode.ONLINE.getRootLocation()));
        MetasysProperties.getMetasysPropertiesInstance(ServiceMode.ONLINE);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        MetasysComponentFactory.instance().setComponentChangedListener(director);
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    private static JTable table(Container c)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JTable)
            {
                return (JTable) child;
            }
            if (child instanceof Container && table((Container) child) != null)
            {
                return table((Container) child);
            }
        }
        return null;
    }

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
        JTable rows = table(view);
        assertTrue(rows.getRowCount() > 0);
        assertEquals("Name", rows.getValueAt(0, 0));
        assertEquals("ADS1", rows.getValueAt(0, 1));

        SyslogView gone = open("site:ADS1/Gone");
        assertEquals(0, table(gone).getRowCount());
        assertNull(gone.getModel());
    }
}
