/*
 * Gives each kind of message in the graphics exchange the int carried in a Message's type field.
 * The values are grouped by service, mostly in tens, and fromValue turns a received int back into
 * a constant.
 */
package com.rennovio.framework.ui.component.xamlgraphic.constants;

/**
 * The kinds of message the graphics exchange carries.
 */
public enum DataServiceMessageType
{
    PAUSE_GRAPHIC(1), RESUME_GRAPHIC(2),
    RETRIEVAL_REQUEST(10), RETRIEVAL_RESPONSE(11),
    COV_REGISTER_REQUEST(20), COV_UPDATE(21), COV_DEREGISTER_REQUEST(22),
    ALIAS(30), PROFILER_TIMESTAMP(31),
    PRINT_REQUEST(40), PRINT_RESPONSE(41),
    TREND_REQUEST(50), TREND_RESPONSE(51),
    NAVIGATION_REQUEST(60),
    MODIFY_RESOURCE_REQUEST(70), MODIFY_RESOURCE_RESPONSE(71),
    VALUE_LIST_REQUEST(80), VALUE_LIST_RESPONSE(81),
    SHOW_COMMAND_DIALOG_REQUEST(90),
    SEARCH_ITEMS_REQUEST(100), SEARCH_PARENT_REQUEST(101), SEARCH_ITEMS_RESPONSE(102),
    COMMAND_REQUEST(110), COMMAND_RESPONSE(111),
    APPLICATION_REQUEST(120),
    METADATA_REQUEST(130), METADATA_RESPONSE(131),
    SITE_TIME_REQUEST(140), SITE_TIME_RESPONSE(141),
    SITE_VERSION_REQUEST(142), SITE_VERSION_RESPONSE(143);

    private final int value;

    DataServiceMessageType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Searches all constants in turn. An unknown value such as 3 returns null rather than
     * throwing, so callers must check for null.
     */
    public static DataServiceMessageType fromValue(int v)
    {
        for (DataServiceMessageType t : values())
        {
            if (t.value == v)
            {
                return t;
            }
        }
        return null;
    }
}
