package com.rennovio.metasys.ui.component.tlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.tlm.data.TLMSample;
import com.rennovio.metasys.ui.component.tlm.data.TLMSampleValue;

import stubs.site.SiteServer;

/**
 * The trend log multiple view against the stand-in: it asks the device for the log's records of
 * the last day through the dispatcher (a routed data-refresh message) and lists them
 * (the log's start and the logged points' values); a view of an item that is no trend log shows
 * the device's refusal.
 */
public class TLMViewTest
{
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.ONLINE);
        // as the main window does after the login
        if (FrameworkProperties.useDataRefresh)
        {
            OSServicesFactory.getClientOSServices().beginMessaging();
        }
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /** @return the view's status line once the device answered */
    private static String shown(TLMView view) throws Exception
    {
        JLabel status = null;
        for (Component c : view.getComponents())
        {
            if (c instanceof JLabel)
            {
                status = (JLabel) c;
            }
        }
        final JLabel label = status;
        final String[] text = new String[1];
        view.prepareForShow();
        for (int i = 0; i < 100; i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> text[0] = label.getText());
            if (!text[0].startsWith("Reading"))
            {
                break;
            }
        }
        return text[0];
    }

    @Test
    public void theLogsRecordsOfTheLastDayAreListedAndAnItemThatIsNoLogIsRefused() throws Exception
    {
        TLMView view = new TLMView(new ViewDefinition("site:ADS1/Programming.TLM-1", 597, 0, null));
        String status = shown(view);
        assertTrue(status, view.getModel().getRowCount() >= 2);
        TLMSample start = (TLMSample) view.getModel().getValueAt(0, 0);
        assertTrue(start.isLogStatusEvent());
        assertEquals("AV-1", view.getModel().getColumnName(1));
        TLMSampleValue av = (TLMSampleValue) view.getModel().getValueAt(1, 1);
        assertFalse(av.isFailure());
        assertTrue(av.getValue(), av.getValue().startsWith("72"));

        TLMView notALog = new TLMView(new ViewDefinition("site:ADS1/Programming.AV-1", 165, 0, null));
        status = shown(notALog);
        assertEquals(0, notALog.getModel().getRowCount());
        assertTrue(status, status.contains("error"));
    }
}
