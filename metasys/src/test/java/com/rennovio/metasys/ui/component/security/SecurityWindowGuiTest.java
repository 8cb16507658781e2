package com.rennovio.metasys.ui.component.security;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * The security window's dialogs against the stand-in (needs a display: profile gui): Active Directory
 * Configuration, ticked and saved, turns directory logins on at the site.
 */
public class SecurityWindowGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    @Test
    public void activeDirectorySavedInItsDialogIsOnAtTheSite() throws Exception
    {
        try
        {
            SwingUtilities.invokeAndWait(() -> {
                ActiveDirectoryConfigDlg dialog = new ActiveDirectoryConfigDlg(null, false);
                WizardGui.find(dialog, JCheckBox.class, null).setSelected(true);
                button(dialog, "common.save").doClick();
            });
            assertTrue(SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled());
            assertTrue(ActiveDirectoryRemoteCommands.getActiveDirectoryFeatureStatus().isAdAuthEnabled());
        }
        finally
        {
            activeDirectory(false);
        }
    }

    private static AbstractButton button(Container in, String key)
    {
        for (Component c : WizardGui.all(in, new ArrayList<Component>()))
        {
            if (c instanceof AbstractButton && LangStringResources.getString(key).equals(((AbstractButton) c).getText()))
            {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /** Turns directory logins on or off at the site and in the client's preferences. */
    private static void activeDirectory(boolean on) throws Exception
    {
        ADConfig config = ActiveDirectoryRemoteCommands.getADConfig();
        config.setEnabled(on);
        ActiveDirectoryRemoteCommands.saveADConfig(config, null);
        ActiveDirectoryStatus status = new ActiveDirectoryStatus();
        status.setAdAuthEnabled(on);
        SystemPreferenceManager.getInstance().setActiveDirectoryStatus(status);
    }
}
