package com.rennovio.metasys.ui.wizard.loadWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.all;
import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.checkFirstRows;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.clickWhenEnabled;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.devices.DeviceService;

/**
 * Tools > Load archive uploads a device's database into the archive and downloads it back, through the
 * site's ActionQ after the device login is tested; a schedule time that has passed is refused (needs a
 * display: profile gui).
 */
public class LoadWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    private static void run(String type, boolean pastSchedule) throws Exception
    {
        Dialog d = start(new Runnable() { public void run()
        {
            site.getDirector().menuItemSelected(MetasysMenuItemSpecification.TOOLS_LOAD_ARCHIVE);
        } });
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        click(d, LangStringResources.getString(type));
        click(d, next);
        selectInTree(d, "site:ADS1");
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
        if (LangStringResources.getString("loadWizard.Download").equals(LangStringResources.getString(type)))
        {
            click(d, next); // communication options: as the archive has them
        }
        checkFirstRows(d);
        type(d, 1, "admin");
        click(d, LangStringResources.getString("loadWizard.TestLoginButton"));
        clickWhenEnabled(d, next);
        while (button(d, next).isEnabled())
        {
            click(d, next);
        }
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
    }
}
