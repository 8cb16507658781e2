package com.rennovio.metasys.ui.wizard.loadWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.all;
import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.checkFirstRows;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.clickWhenEnabled;
import static com.rennovio.metasys.ui.wizard.WizardGui.find;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.LoadWizardSummaryPage;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.devices.DeviceService;

/**
 * Tools > Load archive uploads a device's database into the archive and downloads it back (also with its
 * HTTPS certificates), through the
 * site's ActionQ after the device login is tested, synchronizes, upgrades (with the system agent's password, a wrong one
 * refused) and patches it; a notification is no device to select; a schedule time that has passed
 * is refused; the list of steps names the load's pages and Finish is on at its summary (needs a display:
 * profile gui).
 */
public class LoadWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    /** @return the step the wizard's list of steps shows in bold */
    private static String step(Dialog d)
    {
        String bold = null;
        for (Component c : ((JPanel) find(d, MetasysWizard.class, null).getHistoryItem().getUIComponent()).getComponents())
        {
            bold = ((JLabel) c).getFont().isBold() ? ((JLabel) c).getText() : bold;
        }
        return bold;
    }

    /** @return Tools > Load archive, on to Select devices, where the items are selected */
    private static Dialog selectDevices(String... references) throws Exception
    {
        Dialog d = start(new Runnable() { public void run()
        {
            site.getDirector().menuItemSelected(MetasysMenuItemSpecification.TOOLS_LOAD_ARCHIVE);
        } });
        click(d, LangStringResources.getString("Wizard.Next"));
        click(d, LangStringResources.getString("Wizard.Next"));
        selectInTree(d, references);
        return d;
    }

    /** Runs a load of ADS1 (chosen on Select devices, then the load type and its options on Type) to its summary and finishes. */
    private static void run(String type, boolean pastSchedule, String... options) throws Exception
    {
        Dialog d = selectDevices("site:ADS1");
        String next = LangStringResources.getString("Wizard.Next");
        click(d, LangStringResources.getString("Wizard.Back"));
        click(d, LangStringResources.getString(type));
        for (String option : options)
        {
            click(d, LangStringResources.getString(option));
        }
        click(d, next);
        click(d, next);
        if (pastSchedule)
        {
            click(d, LangStringResources.getString("loadWizard.UploadSchedule"));
            for (Component c : all(d, new ArrayList<Component>()))
            {
                if (c instanceof JSpinner && c.isShowing())
                {
                    final JSpinner s = (JSpinner) c;
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() { s.setValue(new Date(0)); } });
                }
            }
            assertFalse("a schedule time that has passed is refused", button(d, next).isEnabled());
            click(d, LangStringResources.getString("loadWizard.UploadNow"));
        }
        click(d, next);
        if ("loadWizard.Download".equals(type))
        {
            assertEquals(LangStringResources.getString("loadWizard.CommunicationsOptions"), step(d));
            click(d, next); // communication options: as the archive has them
        }
        assertEquals(LangStringResources.getString("wizard.TrunkUtilities.Login"), step(d));
        if ("loadWizard.Upgrade".equals(type))
        {
            // the upgrade to 8.0 changes the security database the archive holds of ADS1: the system agent's password
            type(d, 0, "SysAgent#2");
            click(d, LangStringResources.getString("loadWizard.Login.AuthenticateForUpgrade"));
            boolean notOk = false;
            for (Component c : all(d, new ArrayList<Component>()))
            {
                notOk |= c instanceof JTextComponent && c.isShowing() && LangStringResources.getString("loadWizard.LoginIdNotOK").equals(((JTextComponent) c).getText());
            }
            assertTrue("the page says a wrong password is not OK", notOk);
            assertFalse("a wrong password is refused", button(d, next).isEnabled());
            type(d, 0, "SysAgent#1");
            click(d, LangStringResources.getString("loadWizard.Login.AuthenticateForUpgrade"));
            // back to Select devices and on: ADS1 keeps its login
            click(d, LangStringResources.getString("Wizard.Back"));
            click(d, LangStringResources.getString("Wizard.Back"));
            click(d, next);
            assertEquals(LangStringResources.getString("loadWizard.LoadSchedule"), step(d));
            click(d, next);
        }
        else
        {
            checkFirstRows(d);
            type(d, 1, "admin");
            click(d, LangStringResources.getString("loadWizard.TestLoginButton"));
        }
        clickWhenEnabled(d, next);
        if ("loadWizard.Upload".equals(type))
        {
            click(d, next); // repeats: once
        }
        assertEquals(LangStringResources.getString("loadWizard.Summary"), step(d));
        assertEquals("ADS1", find(d, LoadWizardSummaryPage.class, null).getValue(LangStringResources.getString("loadWizard.SummaryDevices")));
        // the summary is the last step
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
    }

    @Test
    public void aDeviceDatabaseIsUploadedIntoTheArchiveAndDownloadedBack() throws Exception
    {
        DeviceService devices = site.server().getArchiveService().getDevices();
        devices.setDatabase("site:ADS1", "ADS1 database, 12 objects");
        run("loadWizard.Upload", true);
        assertEquals("ADS1 database, 12 objects", devices.getArchivedDatabase("", "site:ADS1"));

        devices.setDatabase("site:ADS1", "ADS1 database, changed");
        run("loadWizard.Download", false);
        assertEquals("ADS1 database, 12 objects", devices.getDatabase("site:ADS1"));

        devices.setDatabase("site:ADS1", "ADS1 database, changed");
        run("loadWizard.Download", false, "loadWizard.Certificates");
        assertEquals("ADS1 database, 12 objects", devices.getDatabase("site:ADS1"));
        assertEquals("Download with certificates [site:ADS1]: done", queued());
    }

    /** @return the request the site's ActionQ took last, with its outcome */
    private static String queued()
    {
        List<String> q = site.server().getArchiveService().getDevices().getActionQ();
        return q.get(q.size() - 1);
    }

    @Test
    public void aSynchronizeFinishesOnItsSummary() throws Exception
    {
        run("loadWizard.Synchronize", false);
        assertTrue(queued(), queued().endsWith(": done"));
    }

    @Test
    public void anUpgradeOfOneDeviceIsDoneWithTheSystemAgentsPassword() throws Exception
    {
        run("loadWizard.Upload", false);
        run("loadWizard.Upgrade", false);
        assertTrue(queued(), queued().endsWith(" site:ADS1 []: done"));
    }

    @Test
    public void aNotificationIsNoDeviceToSelect() throws Exception
    {
        Dialog d = selectDevices("site:ADS1/Programming.Notification-1");
        assertFalse("a notification is taken for a device", button(d, LangStringResources.getString("Wizard.Next")).isEnabled());
        click(d, LangStringResources.getString("Wizard.Cancel"));
        waitClosed(d);
    }

    @Test
    public void aPatchOfADeviceIsDone() throws Exception
    {
        run("loadWizard.Patch", false);
        // a site before 10.2 takes the patch as its upgrade action
        assertEquals("Upgrade site:ADS1 []: done", queued());
    }
}
