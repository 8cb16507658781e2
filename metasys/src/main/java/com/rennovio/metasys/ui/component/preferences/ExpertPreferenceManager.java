/*
 * Loads expert settings from a properties file on the first getInstance call and keeps that one
 * manager for the rest of the run. Each getter then reads its key from the loaded properties. When
 * a key is absent or the file is missing, the flags fall back to false and the two numbers to 10
 * and 3.
 */
package com.rennovio.metasys.ui.component.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The expert preferences, read from expertprefs.properties in the preferences folder (the system
 * property "metasys.prefs.dir", default .metasys in the user's home); all off when there is no file.
 */
public class ExpertPreferenceManager implements IExpertPreferenceManager
{
    private static final Logger logger = Logger.getLogger(ExpertPreferenceManager.class);
    private static ExpertPreferenceManager instance;

    private final Properties prefs = new Properties();

    /**
     * Copies the given properties, so later changes to the caller's object do not reach this
     * manager.
     */
    ExpertPreferenceManager(Properties p)
    {
        prefs.putAll(p);
    }

    public static synchronized IExpertPreferenceManager getInstance()
    {
        if (instance == null)
        {
            Properties p = new Properties();
            String dir = System.getProperty("metasys.prefs.dir", System.getProperty("user.home") + File.separator + ".metasys");
            File f = new File(dir, "expertprefs.properties");
            if (f.exists())
            {
                try (InputStream in = new FileInputStream(f))
                {
                    p.load(in);
                }
                catch (IOException e)
                {
                    // A read error is only logged; the manager is still created below, and
                    // getInstance does not try the file again.
                    logger.error("Unable to read " + f, e);
                }
            }
            instance = new ExpertPreferenceManager(p);
        }
        return instance;
    }

    private boolean flag(String key)
    {
        // Only the text true, in any case, gives true; values such as yes or 1 give false.
        return Boolean.parseBoolean(prefs.getProperty(key, "false"));
    }

    private Integer number(String key, int def)
    {
        try
        {
            // A value that is not a whole number, such as 10MB, falls back to def.
            return Integer.valueOf(prefs.getProperty(key, String.valueOf(def)).trim());
        }
        catch (NumberFormatException e)
        {
            return Integer.valueOf(def);
        }
    }

    public boolean getExpertMode() { return flag("expertMode"); }
    public boolean getEnableLogging() { return flag("enableLogging"); }
    public boolean getEnableBinaryLogging() { return flag("enableBinaryLogging"); }
    public boolean getWsEnabledInstrumenting() { return flag("wsEnabledInstrumenting"); }
    public Integer getMaxLogFileSize() { return number("maxLogFileSize", 10); }
    public Integer getNumBkupLogFiles() { return number("numBkupLogFiles", 3); }
}
