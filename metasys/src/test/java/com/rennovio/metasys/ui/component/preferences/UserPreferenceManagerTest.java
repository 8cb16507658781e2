package com.rennovio.metasys.ui.component.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;

/**
 * The user's preferences are saved per user and read back at the next login.
 */
public class UserPreferenceManagerTest
{
    @Test
    public void preferencesAreSavedAndReadBackPerUser() throws Exception
    {
        File dir = Files.createTempDirectory("prefs").toFile();
        System.setProperty("metasys.prefs.dir", dir.getPath());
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
}
