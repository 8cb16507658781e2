package com.rennovio.metasys.ui.wizard.extensionWizard;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;

import stubs.site.SiteServer;

/**
 * The extension wizard of AV-1, as ExtensionWizardCmd makes it, against the stand-in: it lists the
 * point's trend extension with its class, and Delete removes it at the server (a new wizard lists
 * none).
 */
public class ExtensionWizardTest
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
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    private static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (type != JButton.class
                    || LangStringResources.getString("ExtensionWizard.delete").equals(((JButton) child).getText())))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T t = find((Container) child, type);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void thePointsTrendExtensionIsListedAndDeleted()
    {
        DefaultNavNodeModel av = new DefaultNavNodeModel("site:ADS1/Programming.AV-1", "AV-1");
        av.setClassId(Integer.valueOf(165));
        av.setType("object");
        ExtensionWizard wizard = new ExtensionWizard(av);
        JTable rows = find(wizard, JTable.class);
        assertEquals(1, rows.getRowCount());
        assertEquals("Trend", rows.getValueAt(0, 0));
        assertEquals("Trend Extension", rows.getValueAt(0, 1));

        rows.setRowSelectionInterval(0, 0);
        find(wizard, JButton.class).doClick();
        assertEquals(0, rows.getRowCount());
        assertEquals(0, find(new ExtensionWizard(av), JTable.class).getRowCount());
    }
}
