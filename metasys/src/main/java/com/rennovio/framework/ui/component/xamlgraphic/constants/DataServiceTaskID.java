/*
 * Numbers the two ends of each service in the graphics exchange. Each Java end has an odd value
 * and its viewer end the next even one, for example COV_SERVICE_JAVA 5 and COV_SERVICE_CSHARP 6.
 * Endpoints pass the Java value to their base class and address their messages to the matching
 * viewer value.
 */
package com.rennovio.framework.ui.component.xamlgraphic.constants;

/**
 * The task ids that address the services of the graphics exchange: each service has a Java end
 * and a viewer (page) end.
 */
public enum DataServiceTaskID
{
    STATE_SERVICE_JAVA(1), STATE_SERVICE_CSHARP(2),
    RETRIEVAL_SERVICE_JAVA(3), RETRIEVAL_SERVICE_CSHARP(4),
    COV_SERVICE_JAVA(5), COV_SERVICE_CSHARP(6),
    ALIAS_SERVICE_JAVA(7), ALIAS_SERVICE_CSHARP(8),
    PROFILER_SERVICE_JAVA(9), PROFILER_SERVICE_CSHARP(10),
    PRINTING_SERVICE_JAVA(11), PRINTING_SERVICE_CSHARP(12),
    TREND_DATA_SERVICE_JAVA(13), TREND_DATA_SERVICE_CSHARP(14),
    NAVIGATION_SERVICE_JAVA(15), NAVIGATION_SERVICE_CSHARP(16),
    MODIFY_RESOURCE_SERVICE_JAVA(17), MODIFY_RESOURCE_SERVICE_CSHARP(18),
    VALUE_LIST_SERVICE_JAVA(19), VALUE_LIST_SERVICE_CSHARP(20),
    SHOW_DIALOG_SERVICE_JAVA(21), SHOW_DIALOG_SERVICE_CSHARP(22),
    SEARCH_ITEMS_SERVICE_JAVA(23), SEARCH_ITEMS_SERVICE_CSHARP(24),
    COMMANDING_SERVICE_JAVA(25), COMMANDING_SERVICE_CSHARP(26),
    APPLICATION_SERVICE_JAVA(27), APPLICATION_SERVICE_CSHARP(28),
    METADATA_SERVICE_JAVA(29), METADATA_SERVICE_CSHARP(30),
    SITE_INFO_SERVICE_JAVA(31), SITE_INFO_SERVICE_CSHARP(32);

    private final int value;

    DataServiceTaskID(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Returns null for any value outside 1 to 32, for example 0 or 33, so a lookup must be
     * null-checked.
     */
    public static DataServiceTaskID fromValue(int v)
    {
        for (DataServiceTaskID t : values())
        {
            if (t.value == v)
            {
                return t;
            }
        }
        return null;
    }
}
