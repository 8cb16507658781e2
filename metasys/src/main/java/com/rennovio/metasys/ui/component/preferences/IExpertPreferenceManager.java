package com.rennovio.metasys.ui.component.preferences;

/**
 * The expert (diagnostic) preferences of this computer: expert mode and the client's diagnostic logs.
 */
public interface IExpertPreferenceManager
{
    boolean getExpertMode();

    boolean getEnableLogging();

    boolean getEnableBinaryLogging();

    boolean getWsEnabledInstrumenting();

    /** @return the size of a log file in megabytes */
    Integer getMaxLogFileSize();

    Integer getNumBkupLogFiles();
}
