package com.rennovio.metasys.ui.component;

/**
 * The kinds of date entries the entry dialog takes.
 */
public final class DateEntityConstants
{
    /** A date and a time, each part a number or a wildcard ('*': any). */
    public static final int DATE_TIME_PATTERN_TYPE = 1;

    private DateEntityConstants()
    {
    }
}
