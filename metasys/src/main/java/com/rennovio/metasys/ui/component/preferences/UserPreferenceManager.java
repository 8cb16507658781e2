package com.rennovio.metasys.ui.component.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;

/**
 * The preferences of the user on this computer (extended labels, alarm pop-ups...), kept in a
 * properties file per user under the folder named by the system property "metasys.prefs.dir"
 * (default: .metasys in the user's home).
 */
public class UserPreferenceManager
{
    private static final Logger logger = Logger.getLogger(UserPreferenceManager.class);
    private static final UserPreferenceManager INSTANCE = new UserPreferenceManager();

    public static final String EXTENDED_LABELS = "enableExtendedLabels";
    public static final String ALARM_POPUPS = "enableAlarmPopUps";

    private final Properties prefs = new Properties();
    private String user = "default";

    public static UserPreferenceManager getInstance()
    {
        return INSTANCE;
    }

    private File file()
    {
        String dir = System.getProperty("metasys.prefs.dir", System.getProperty("user.home") + File.separator + ".metasys");
        return new File(dir, "userprefs-" + user.replaceAll("[^A-Za-z0-9_.-]", "_") + ".properties");
    }

    /**
     * Reads the preferences of the user who logged in (defaults when none were saved).
     */
    public synchronized void loadLocalUserPreferences()
    {
        String u = FrameworkProperties.enteredUsername;
        user = u == null || u.length() == 0 ? "default" : u;
        prefs.clear();
        File f = file();
        if (!f.exists())
        {
            return;
        }
        try (InputStream in = new FileInputStream(f))
        {
            prefs.load(in);
        }
        catch (IOException e)
        {
            logger.error("Unable to read " + f, e);
        }
    }

    /**
     * Writes the preferences of the current user.
     */
    public synchronized void saveLocalUserPreferences()
    {
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f))
        {
            prefs.store(out, "user preferences");
        }
        catch (IOException e)
        {
            logger.error("Unable to write " + f, e);
        }
    }

    private boolean get(String key, boolean def)
    {
        String v = prefs.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public synchronized boolean getEnableExtendedLabels() { return get(EXTENDED_LABELS, false); }

    public synchronized void setEnableExtendedLabels(boolean b) { prefs.setProperty(EXTENDED_LABELS, String.valueOf(b)); }

    public synchronized boolean getDefaultEnableAlarmPopUps() { return get(ALARM_POPUPS, true); }

    public synchronized void setDefaultEnableAlarmPopUps(boolean b) { prefs.setProperty(ALARM_POPUPS, String.valueOf(b)); }
}
