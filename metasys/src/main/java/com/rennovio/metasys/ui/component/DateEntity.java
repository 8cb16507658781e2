package com.rennovio.metasys.ui.component;

/**
 * A date entry (a date and a time of day, as text) that the entry dialog shows and edits.
 */
public class DateEntity
{
    private final String name;
    private String startDate = "";
    private String startTime = "";

    public DateEntity(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate == null ? "" : startDate;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime == null ? "" : startTime;
    }
}
