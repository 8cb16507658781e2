package com.rennovio.metasys.ui.component.preferences.data;

/**
 * The system preferences the preference manager compares and hands on.
 */
public interface ISystemPreferences
{
    /** The preferences whose change is announced to listeners. */
    enum PREFERENCE
    {
        ALARM_SOUND_INTERVAL, TIME_SYNC_INTEVAL, MAX_GLOBAL_SEARCH_RESULTS, MAX_SCT_GLOBAL_SEARCH_RESULTS, DEFAULT_PAPER_SIZE,
        HIDE_UNAUTHORIZED_COMMAND, NEW_ENTRY_TIMEFRAME, ALARM_COLOR, ALARM_LEVEL_PRIORITY, ALARM_AUDIO_FILE
    }

    /** Which preferences the server returns: the configured ones, the defaults, or both (the sum of ids). */
    enum PREF_TYPE
    {
        CONFIGURED(1), DEFAULT(2);

        private final int enumId;

        PREF_TYPE(int enumId)
        {
            this.enumId = enumId;
        }

        public int getEnumId()
        {
            return enumId;
        }
    }

    Integer getAudioSoundInterval();

    Integer getServerTimeSync();

    Integer getMaxResultsInGlobalSearch();

    Integer getMaxResultsInSCTGlobalSearch();

    Integer getDefaultPaperSize();

    Boolean getDefaultHideUnauthorizedCmd();

    Integer getNewEntryTimeframe();

    AlarmLevel[] getAlarmLevels();
}
