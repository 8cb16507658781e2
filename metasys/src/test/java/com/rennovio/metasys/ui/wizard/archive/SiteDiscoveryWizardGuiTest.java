package com.rennovio.metasys.ui.wizard.archive;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.clickWhenEnabled;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dialog;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Action > Discover site: the site director's login is tested (a wrong password keeps the wizard from
 * going on), then the discovery is queued on the site, which takes the site into the archive (needs a
 * display: profile gui).
 */
public class SiteDiscoveryWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    @Test
    public void aSiteIsDiscoveredAfterItsLoginPasses() throws Exception
    {
        Dialog d = start(new Runnable() { public void run()
        {
            site.getDirector().menuItemSelected(MetasysMenuItemSpecification.ACTION_DISCOVER_SITE);
        } });
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        selectInTree(d, "site:ADS1");
        click(d, next);
        // site director, user name, password
        type(d, 2, "wrong");
        click(d, LangStringResources.getString("loadWizard.TestLoginButton"));
        assertFalse("a wrong login is refused", button(d, next).isEnabled());
        type(d, 2, "admin");
        click(d, LangStringResources.getString("loadWizard.TestLoginButton"));
        clickWhenEnabled(d, next);
        // finish then points the main window's first menu item at the ActionQ: without a main window here
        // it stops there, after the discovery was queued, and the dialog is closed by hand
        click(d, LangStringResources.getString("Wizard.Finish"));
        assertEquals(Arrays.asList("site"), site.server().getArchiveService().getDevices().getDiscovered(""));
        final Dialog wizard = d;
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { wizard.dispose(); } });
    }
}
