package com.rennovio.metasys.ui.component.certificatemanagement;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.checkFirstRows;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.clickWhenEnabled;
import static com.rennovio.metasys.ui.wizard.WizardGui.dialog;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Dialog;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.devices.DeviceService;

/**
 * Tools > Certificate management uploads the HTTPS certificate the site's device serves into the archive and downloads it
 * back, after the device login is tested on the login page (a wrong password keeps the wizard from going
 * on); needs a display: profile gui.
 */
public class CertificateWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    private static void run(String choice, String password) throws Exception
    {
        Dialog q = start(new Runnable() { public void run()
        {
            site.getDirector().menuItemSelected(MetasysMenuItemSpecification.TOOLS_CERTIFICATE_MANAGEMENT);
        } });
        click(q, LangStringResources.getString(choice));
        waitClosed(q);
        Dialog d = dialog(q);
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        // the device's row is checked, then its login tested
        checkFirstRows(d);
        String test = LangStringResources.getString("loadWizard.TestLoginButton");
        if (password != null)
        {
            type(d, 1, password);
            click(d, test);
            assertFalse("a wrong device login is refused", button(d, next).isEnabled());
        }
        type(d, 1, "admin");
        click(d, test);
        clickWhenEnabled(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
    }

    @Test
    public void aCertificateIsUploadedToTheArchiveAndDownloadedBack() throws Exception
    {
        // the site's device serves its certificate from the start
        DeviceService devices = site.server().getArchiveService().getDevices();
        String served = devices.getCertificate("site:ADS1");
        assertNotNull(served);
        run("loadWizard.Upload", "wrong");
        assertEquals(served, devices.getArchivedCertificate("", "site:ADS1"));

        devices.setCertificate("site:ADS1", "CN=ADS1 replaced");
        run("loadWizard.Download", null);
        assertEquals(served, devices.getCertificate("site:ADS1"));
    }
}
