/*
 * Checks that user preferences are stored per user. The preference directory is pointed at a fresh
 * temporary folder through a system property, and the shared FrameworkProperties user name is
 * switched between loads. The singleton manager is reused for every user, so each load must
 * replace what the previous one set. The second test leaves the client on a server that is already
 * stopped. It then checks that a failed system preference load keeps the Active Directory status
 * set before it.
 */
package com.rennovio.metasys.ui.component.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;

/**
 * The user's preferences are saved per user and read back at the next login; the site's system
 * preferences stay as they were when they cannot be read.
 */
public class UserPreferenceManagerTest
{
    @Test
    public void preferencesAreSavedAndReadBackPerUser() throws Exception
    {
        File dir = Files.createTempDirectory("prefs").toFile();
        // Each run writes into its own empty folder, so the first load for operator finds nothing
        // and gives the defaults checked below.
        System.setProperty("metasys.prefs.dir", dir.getPath());
        // Saved so the finally block can restore the user name the rest of the suite sees.
        String old = FrameworkProperties.enteredUsername;
        try
        {
            UserPreferenceManager m = UserPreferenceManager.getInstance();
            FrameworkProperties.enteredUsername = "operator";
            m.loadLocalUserPreferences();
            assertFalse(m.getEnableExtendedLabels());
            assertTrue(m.getDefaultEnableAlarmPopUps());
            m.setEnableExtendedLabels(true);
            m.setDefaultEnableAlarmPopUps(false);
            m.saveLocalUserPreferences();

            // admin has no saved preferences, so loading for admin must drop the values operator
            // set in this same instance.
            FrameworkProperties.enteredUsername = "admin";
            m.loadLocalUserPreferences();
            assertFalse("another user has its own", m.getEnableExtendedLabels());

            FrameworkProperties.enteredUsername = "operator";
            m.loadLocalUserPreferences();
            assertTrue(m.getEnableExtendedLabels());
            assertFalse(m.getDefaultEnableAlarmPopUps());
        }
        finally
        {
            FrameworkProperties.enteredUsername = old;
            System.clearProperty("metasys.prefs.dir");
        }
    }

    @Test
    public void systemPreferencesStayWhenTheSiteCannotBeReached() throws Exception
    {
        // Starting a server and stopping it at once leaves the client pointed at a site that no
        // longer answers.
        SiteFixture.start(ServiceMode.ONLINE).stop();
        ISystemPreferenceManager m = SystemPreferenceManager.getInstance();
        ActiveDirectoryStatus directory = new ActiveDirectoryStatus();
        directory.setAdAuthEnabled(true);
        m.setActiveDirectoryStatus(directory);
        try
        {
            // false reports that the system preferences could not be read.
            assertFalse(m.loadLocalSystemPreferences());
            assertTrue(m.getActiveDirectoryStatus().isAdAuthEnabled());
        }
        finally
        {
            // Resets the shared singleton to a default status whatever the assertions did.
            m.setActiveDirectoryStatus(new ActiveDirectoryStatus());
        }
    }
}
