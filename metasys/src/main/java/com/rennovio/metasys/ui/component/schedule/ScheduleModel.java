/*
 * Holds a schedule object's weekly entries as a table of day, time and value rows: setViewData
 * loads them from a server view, the table edits them, and getViewData turns them back into a view
 * for writeChanges. The entry list is re-sorted by day and then time after every load, add and
 * time edit, so each day's entries sit next to each other. The modified flag is set by every edit
 * and cleared by a load or a write that returns normally. Run validate before writing, because
 * getViewData parses each value with Float.parseFloat and throws on one that is not a number.
 */
package com.rennovio.metasys.ui.component.schedule;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.Time;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

/**
 * The weekly schedule of a schedule object: for each day of the week the times at which the
 * scheduled value changes and the value from then on, plus the default value (when no entry
 * applies). One row per entry, by day and time. The entries are written back as one value.
 */
public class ScheduleModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /** The weekly schedule (array of 7 days, Monday first, of time-value lists). */
    public static final int WEEKLY_SCHEDULE_PROP_ID = 123;
    /** The value when no entry applies. */
    public static final int SCHEDULE_DEFAULT_PROP_ID = 174;

    /**
     * Column indexes; getColumnName and getValueAt treat any column that is not DAY_COLUMN or
     * TIME_COLUMN as the value column.
     */
    public static final int DAY_COLUMN = 0;
    public static final int TIME_COLUMN = 1;
    public static final int VALUE_COLUMN = 2;

    /** One entry: from this time of the day on, the value. */
    public static class Entry implements Comparable<Entry>
    {
        /**
         * Package-visible and mutable so that setValueAt can edit an entry in place. Day 0 is
         * Monday, as dayName maps it through DayOfWeek.of(day + 1).
         */
        int day;
        String time;
        String value;

        Entry(int day, String time, String value)
        {
            this.day = day;
            this.time = time;
            this.value = value;
        }

        public int getDay() { return day; }
        public String getTime() { return time; }
        public String getValue() { return value; }

        /**
         * Orders by day, then by time as a string. That matches clock order only for zero-padded
         * times: "09:30" sorts before "10:00", but "9:30" sorts after it. The subtraction cannot
         * overflow for days 0 to 6.
         */
        public int compareTo(Entry o)
        {
            return day != o.day ? day - o.day : time.compareTo(o.time);
        }
    }

    /**
     * getEntries returns this list itself, so changes made through it set no modified flag and
     * fire no table event.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    /**
     * An empty string means no default: validate skips it and getViewData leaves the default
     * property out.
     */
    private String defaultValue = "";
    private String reference;
    private boolean editMode;
    private boolean modified;

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public boolean isEditMode() { return editMode; }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        // Fires a full data change so that views refresh under the new edit mode.
        fireTableDataChanged();
    }

    public boolean isModified() { return modified; }
    public List<Entry> getEntries() { return entries; }

    /** Reads the weekly schedule and the default value out of the view the server returned. */
    public void setViewData(View view)
    {
        // Cleared first, so a reload replaces the entries instead of appending to them.
        entries.clear();
        Property weekly = DomainObjectUtilities.getPropertyFromView(view, null, null, WEEKLY_SCHEDULE_PROP_ID);
        // Any null along this chain leaves the entries empty, but the default value is still read
        // below.
        ValueList days = weekly == null || weekly.getData() == null || weekly.getData().getArray() == null ? null
                : weekly.getData().getArray();
        if (days != null && days.getArray() != null)
        {
            // At most seven days are read. The array index becomes the day, so a null day is
            // skipped and the following days still keep their own weekday.
            for (int d = 0; d < days.getArray().length && d < 7; d++)
            {
                Struct[] day = days.getArray()[d] == null ? null : days.getArray()[d].getStruct();
                if (day == null)
                {
                    continue;
                }
                for (Struct s : day)
                {
                    List<StructElement> e = s.getStructElement();
                    // Only structs with at least two elements and a time in the first one become
                    // entries; other structs are skipped without notice.
                    if (e != null && e.size() >= 2 && e.get(0).getTime() != null)
                    {
                        // Keeps the first five characters of the time, so "08:30:00" becomes
                        // "08:30", the hh:mm form that validate expects. getViewData adds ":00"
                        // back. A shorter string is kept as it is.
                        String t = String.valueOf(e.get(0).getTime().getContent());
                        entries.add(new Entry(d, t.length() >= 5 ? t.substring(0, 5) : t, String.valueOf(e.get(1).getCurrentValue())));
                    }
                }
            }
        }
        // Sorting puts the rows in day and time order, which validate's neighbour check for
        // duplicate times depends on.
        Collections.sort(entries);
        Property def = DomainObjectUtilities.getPropertyFromView(view, null, null, SCHEDULE_DEFAULT_PROP_ID);
        Object v = def == null || def.getData() == null ? null : def.getData().getCurrentValue();
        defaultValue = v == null ? "" : String.valueOf(v);
        // A fresh load matches the server, so nothing counts as modified.
        modified = false;
        fireTableDataChanged();
    }

    public String getDefaultValue() { return defaultValue; }

    public void setDefaultValue(String value)
    {
        // Null becomes empty, which means no default. No table event is fired, because the default
        // is not a table cell.
        defaultValue = value == null ? "" : value.trim();
        modified = true;
    }

    /** Adds an entry (the day 0 = Monday .. 6 = Sunday) and keeps the rows in order. */
    public void addEntry(int day, String time, String value)
    {
        // Time and value are trimmed here but not checked; validate does the checking. Both must
        // be non-null, since trim is called on them.
        entries.add(new Entry(day, time.trim(), value.trim()));
        Collections.sort(entries);
        modified = true;
        fireTableDataChanged();
    }

    public void removeEntry(int row)
    {
        // The row is an index into the sorted entry list, which is also the table's row order.
        entries.remove(row);
        modified = true;
        fireTableDataChanged();
    }

    /**
     * @return why the schedule can't be written (a time that is not hh:mm of a day, a value or
     *         default that is not a number, two entries at the same time of a day), or null
     */
    public String validate()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            Entry e = entries.get(i);
            // Accepts two-digit hours 00 to 23 and minutes 00 to 59. For example "07:30" passes,
            // while "7:30" and "24:00" are refused.
            if (!e.time.matches("([01]\\d|2[0-3]):[0-5]\\d"))
            {
                return LangStringResources.getString("schedule.badtime") + " " + e.time;
            }
            // Float.parseFloat decides what counts as a number, so forms such as "1e3" or "NaN"
            // also pass.
            if (!isNumber(e.value))
            {
                return LangStringResources.getString("schedule.badvalue") + " " + e.value;
            }
            // Comparing each entry with the one before it finds every same-day duplicate time,
            // because sorting places equal day and time pairs side by side.
            if (i > 0 && entries.get(i - 1).day == e.day && entries.get(i - 1).time.equals(e.time))
            {
                return LangStringResources.getString("schedule.sametime") + " " + dayName(e.day) + " " + e.time;
            }
        }
        // An empty default is allowed and means it is not written.
        if (defaultValue.length() > 0 && !isNumber(defaultValue))
        {
            return LangStringResources.getString("schedule.badvalue") + " " + defaultValue;
        }
        // Null means the schedule is valid. Only the first problem found is reported.
        return null;
    }

    private static boolean isNumber(String s)
    {
        try
        {
            Float.parseFloat(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /** @return the schedule as a view of its two attributes (for writing) */
    public View getViewData()
    {
        // All seven days are built, empty ones included, so the array always has seven elements
        // and each entry stays at its weekday position.
        List<ValueList> days = new ArrayList<ValueList>();
        for (int d = 0; d < 7; d++)
        {
            List<Struct> day = new ArrayList<Struct>();
            for (Entry e : entries)
            {
                if (e.day == d)
                {
                    StructElement time = new StructElement();
                    time.setIndex(0);
                    // Adds the seconds back, so "08:30" is sent as "08:30:00".
                    time.setTime(new Time(e.time + ":00"));
                    StructElement value = new StructElement();
                    value.setIndex(1);
                    // Throws NumberFormatException on a value that is not a number; validate
                    // rejects such values beforehand.
                    value.setFloatVal(new FloatPointer(Float.parseFloat(e.value)));
                    Struct s = new Struct();
                    List<StructElement> els = new ArrayList<StructElement>();
                    els.add(time);
                    els.add(value);
                    s.setStructElement(els);
                    day.add(s);
                }
            }
            ValueList l = new ValueList();
            l.setStruct(day.toArray(new Struct[day.size()]));
            days.add(l);
        }
        ValueList week = new ValueList();
        week.setArray(days.toArray(new ValueList[days.size()]));
        Data weekly = new Data();
        weekly.setArray(week);
        List<Property> props = new ArrayList<Property>();
        props.add(new Property(weekly, Integer.valueOf(WEEKLY_SCHEDULE_PROP_ID)));
        // The default property is added only when a default was given, so the view holds one or
        // two properties.
        if (defaultValue.length() > 0)
        {
            Data def = new Data();
            def.setFloatVal(new FloatPointer(Float.parseFloat(defaultValue)));
            props.add(new Property(def, Integer.valueOf(SCHEDULE_DEFAULT_PROP_ID)));
        }
        return DomainObjectUtilities.createView(props);
    }

    /** Writes the schedule to the item. */
    public void writeChanges(int classId) throws Exception
    {
        // Sends both attributes in one call. The flag is cleared only if the call returns without
        // an exception, so a failed write leaves the schedule marked as modified.
        ItemMonitoringAndCommandingWS.writePropertyMultiple(getViewData(), reference, classId, null);
        modified = false;
    }

    public static String dayName(int day)
    {
        // Day 0 becomes DayOfWeek.of(1), which is Monday, named in the default locale. A day
        // outside 0 to 6 throws DateTimeException.
        return DayOfWeek.of(day + 1).getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    public int getRowCount() { return entries.size(); }
    public int getColumnCount() { return 3; }

    @Override
    public String getColumnName(int column)
    {
        return LangStringResources.getString(column == DAY_COLUMN ? "schedule.day" : column == TIME_COLUMN ? "schedule.time" : "schedule.value");
    }

    public Object getValueAt(int row, int column)
    {
        Entry e = entries.get(row);
        return column == DAY_COLUMN ? dayName(e.day) : column == TIME_COLUMN ? e.time : e.value;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // The day of an entry can never be edited in the table. Moving an entry to another day
        // means removing it and adding it again.
        return editMode && column != DAY_COLUMN;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        Entry e = entries.get(row);
        if (column == TIME_COLUMN)
        {
            // A time edit re-sorts the list, so the edited row can move to another index. A value
            // edit keeps the order. Neither edit is validated here.
            e.time = String.valueOf(value).trim();
            Collections.sort(entries);
        }
        else if (column == VALUE_COLUMN)
        {
            e.value = String.valueOf(value).trim();
        }
        modified = true;
        fireTableDataChanged();
    }
}
