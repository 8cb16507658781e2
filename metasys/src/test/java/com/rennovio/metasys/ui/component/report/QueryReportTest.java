package com.rennovio.metasys.ui.component.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * The Query menu reports against the stand-in server, as the menu runs them: with the site's
 * device selected in the navigation tree, the alarm report opens in the display panel and lists
 * the items an event enrollment holds in alarm, their events discarded or not, and only those (an
 * item back to normal, or watched by an enrollment no longer of a limit type, is not); the out
 * of service report (a type the menu names as the server does) lists the one point that is out
 * of service; the dormant user report lists the account that never logged in.
 */
public class QueryReportTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    /** @return the first column of the report's table once the report is read */
    private static List<Object> items(ReportView view) throws Exception
    {
        final JTable table = WizardGui.find(view, JTable.class, null);
        final List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < 100 && items.isEmpty(); i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getModel().getRowCount(); r++)
                {
                    items.add(table.getModel().getValueAt(r, 0));
                }
            });
        }
        return items;
    }

    /** Writes AV-1's present value. */
    private static void writeAv1(float v) throws Exception
    {
        Data value = new Data();
        value.setFloatVal(v);
        ItemMonitoringAndCommandingWS.writePropertyMultiple("site:ADS1/Programming.AV-1", 85, value, 165, -1);
    }

    @Test
    public void alarmReportOfTheSelectedDeviceListsItsItemsInAlarm() throws Exception
    {
        // AV-1 in a high alarm of EEO-1 (limits 50 and 90, its delay 0), its events (the start-up
        // one and the enrollment's) discarded
        Data noDelay = new Data();
        noDelay.setUnsignedShort(0);
        ItemMonitoringAndCommandingWS.writePropertyMultiple("site:ADS1/Programming.EEO-1", 113, noDelay, 190, -1);
        writeAv1(150f);
        EventRepositoryUserInterfaceWS.discardEvents("site:ADS1", new Vector<String>(Arrays.asList("1", "2")), true, null);
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        Object root = tree.getModel().getRoot();
        NavNode device = (NavNode) tree.getModel().getChild(root, 0);
        tree.setSelectionPath(new TreePath(new Object[] { root, device }));

        director.menuItemSelected(MetasysMenuItemSpecification.QUERY_ALARM_REPORT);

        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        assertTrue(panel.getCurrentViewer() instanceof ReportView);
        ReportView report = (ReportView) panel.getCurrentViewer();
        assertEquals("Alarm", report.getType());
        assertEquals("Alarm report", panel.getTitleText());
        List<Object> items = items(report);
        assertTrue(items.toString(), items.contains("AV-1"));
        assertTrue("BV-1 is not in alarm: " + items, !items.contains("BV-1"));

        director.menuItemSelected(MetasysMenuItemSpecification.QUERY_OUT_OF_SERVICE_REPORT);
        report = (ReportView) panel.getCurrentViewer();
        assertEquals("[ZN-T]", items(report).toString());

        // the dormant user report: accounts never logged in (admin just did)
        site.server().addUser("olduser", "Old-pass1");
        director.menuItemSelected(MetasysMenuItemSpecification.QUERY_DORMANT_USER_REPORT);
        report = (ReportView) panel.getCurrentViewer();
        assertTrue(report instanceof DormantReportView);
        assertEquals("[olduser]", items(report).toString());

        // AV-1 back within the limits of EEO-1: no longer in alarm
        writeAv1(60f);
        director.menuItemSelected(MetasysMenuItemSpecification.QUERY_ALARM_REPORT);
        items = items((ReportView) panel.getCurrentViewer());
        assertTrue(items.toString(), !items.contains("AV-1"));

        // AV-1 past the limit again, then EEO-1 of Change of Value: no limit holds it in alarm
        writeAv1(150f);
        Data changeOfValue = new Data();
        changeOfValue.setEnum(new com.rennovio.domain.core.Enum(2, 167));
        ItemMonitoringAndCommandingWS.writePropertyMultiple("site:ADS1/Programming.EEO-1", 37, changeOfValue, 190, -1);
        director.menuItemSelected(MetasysMenuItemSpecification.QUERY_ALARM_REPORT);
        items = items((ReportView) panel.getCurrentViewer());
        assertTrue(items.toString(), !items.contains("AV-1"));
    }
}
