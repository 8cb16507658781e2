/*
 * Maps Date values to positions across a visible window of a full date range, maps positions back
 * to dates, and builds tick scales for that window. Three ranges work together: range is the full
 * span, viewRange holds the visible part as fractions of it, and visibleRange holds the same part
 * as dates. RangeListener and setVisibleRange keep the last two in step. getScale returns a tick
 * scale whose marks are computed once, when it is built, from visibleRange and the shared
 * calendar, so the cached scale is dropped whenever the window or the unit bounds change; each
 * unit scale lazily creates a finer sub scale, down to finestUnits.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleAxisMapperRange;
import lt.selmera.util.DateParser;
import lt.selmera.util.JavaVersion;
import lt.selmera.util.ObjectArray;

/**
 * An axis mapper, which is used to map Date objects to the chart area,
 * and axis positions to Date objects. This class is used when datetime-type
 * data must be visualized. An internal date scale is built, containing all
 * the scale ticks, which lie within the visible range.
 */

public class DateAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper {

    /** Read by ColorMapper; 0 keeps its plain path. */
    public static int modeFlag = 0;

    /**
     * Per-unit label formats set by setDateFormat; null makes the matching scale use its built-in
     * pattern. They are read only when a scale is constructed, so a change reaches labels only
     * once getScale builds a new scale.
     */
    private DateFormat millisecondsFormat, secondsFormat, minutesFormat,
            hoursFormat, daysFormat, monthsFormat, yearsFormat;

    /**
     * Supplied by the caller; the mapper listens to it through rangeListener and writes fractions
     * into it in setVisibleRange.
     */
    private AxisMapperRange viewRange;

    private final AxisMapperRangeListener rangeListener = new RangeListener();

    /**
     * range is the full span used to turn fractions into dates and back.
     */
    private DateAxisRange range;
    /**
     * visibleRange is the window in dates that map, mapBack and every scale measure against.
     */
    private DateAxisRange visibleRange;

    /**
     * When true, getScale ignores startingUnits and the cache and builds a new StepScale from
     * stepUnits and stepCount on each call.
     */
    private boolean stepScaleEnabled = false;
    private int stepUnits, stepCount;
    /**
     * startingUnits picks the top scale in getScale; finestUnits stops the sub scale chain at the
     * scale of that unit. The defaults give years down to days.
     */
    private int startingUnits = Calendar.YEAR;
    private int finestUnits = Calendar.DAY_OF_MONTH;
    /**
     * Shared by every scale: DateScale reads the window start through it and WeeksScale computes
     * week numbers with it, both by calling setTime, so its time changes as scales are built or
     * labelled.
     */
    private Calendar calendar;
    /**
     * Used only by formatKey; the per-unit formats above label the scale marks.
     */
    private DateFormat dateFormat;
    /**
     * Cached top-level unit scale, or null so that the next getScale call rebuilds it.
     */
    private AxisScale scale;

    /**
     * Creates the mapper covering the specified date range.
     *
     * @param minDate the minimum date to cover.
     * @param maxDate the maximum date to cover.
     */

    public DateAxisMapper(Date minDate, Date maxDate) {
        // Uses a fresh SimpleAxisMapperRange as the view range.
        this(minDate, maxDate, new SimpleAxisMapperRange());
    }

    /**
     * Creates the mapper covering the specified date range.
     *
     * @param minDate the minimum date to cover.
     * @param maxDate the maximum date to cover.
     */

    public DateAxisMapper(Date minDate, Date maxDate, AxisMapperRange viewRange) {
        this.viewRange = viewRange;
        // From here on every view-range event updates visibleRange through RangeListener.
        viewRange.addListener(rangeListener);
        calendar = Calendar.getInstance();
        dateFormat = DateFormat.getInstance();

        range = new DateAxisRange(minDate, maxDate);
        visibleRange = new DateAxisRange(minDate, maxDate);
        // The window starts as the whole range and is then narrowed to the fractions the view
        // range already holds: a view of 0.25 to 0.75 on a 0 to 1000 ms range shows 250 to 750 ms.
        syncVisibleRange();

        daysFormat = null;
        monthsFormat = null;
        yearsFormat = null;
    }

    /**
     * Updates the current calendar and the key format only; setCalendar later replaces the
     * calendar without carrying this zone over, and a cached scale keeps the marks it already
     * computed.
     */
    public void setTimeZone(TimeZone tz) {
        calendar.setTimeZone(tz);
        dateFormat.setTimeZone(tz);
    }

    /**
     * The new calendar is used by scales built from now on; the cached scale is not reset here.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * WEEK_OF_MONTH is rejected here, so week marks in a step scale take the days format. Setting
     * a format does not reset the cached scale.
     */
    public void setDateFormat(DateFormat dateFormat, int units) {
        switch (units) {
            case Calendar.MILLISECOND:
                millisecondsFormat = dateFormat;
                break;
            case Calendar.SECOND:
                secondsFormat = dateFormat;
                break;
            case Calendar.MINUTE:
                minutesFormat = dateFormat;
                break;
            case Calendar.HOUR_OF_DAY:
                hoursFormat = dateFormat;
                break;
            case Calendar.DAY_OF_MONTH:
                daysFormat = dateFormat;
                break;
            case Calendar.MONTH:
                monthsFormat = dateFormat;
                break;
            case Calendar.YEAR:
                yearsFormat = dateFormat;
                break;
            default:
                throw new IllegalArgumentException("Illegal date scale units");
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public AxisMapperRange getViewRange() {
        return viewRange;
    }

    public DateRange getVisibleRange() {
        return visibleRange;
    }

    public DateRange getRange() {
        return range;
    }

    /**
     * Sets the full span, then makes all of it visible; setVisibleRange writes the matching
     * fractions into viewRange and drops the cached scale.
     */
    public void setDateRange(Date minDate, Date maxDate) {
        range.setRange(minDate, maxDate);
        setVisibleRange(minDate, maxDate);
        fireMappingChanged();
    }

    /**
     * The start is the full minimum plus min times the full span, and the end adds the fractional
     * length times the span. With a full range of 1000 to 3000 ms and a view of 0.5 to 0.75, the
     * window becomes 2000 to 2500 ms. The long casts truncate to whole milliseconds.
     */
    private void syncVisibleRange() {
        double min = viewRange.getMinimum();
        double absLength = viewRange.getMaximum() - min;
        long minDate = (long) (range.getLongMinimum() + range.getRange() * min);
        long maxDate = minDate + (long) (range.getRange() * absLength);
        visibleRange.setRange(new Date(minDate), new Date(maxDate));
        // The cached scale holds marks for the old window, so it must be rebuilt.
        scale = null;

    }

    /**
     * Inverse of syncVisibleRange. With a full range of 1000 to 3000 ms, dates at 1500 and 2000 ms
     * give fractions of 0.25 and 0.5. Dates outside the full range give fractions outside [0, 1].
     */
    public void setVisibleRange(Date minDate, Date maxDate) {
        visibleRange.setRange(minDate, maxDate);
        // convert back to [0, 1]
        double min = (double) (minDate.getTime() - range.getLongMinimum()) / range.getRange();
        double max = (double) (maxDate.getTime() - range.getLongMinimum()) / range.getRange();
        viewRange.setRange(min, max);
        scale = null;
    }

    /**
     * Accepts the same eight units as setStartingScaleUnits, and an invalid unit throws before any
     * state changes. A unit coarser than the starting one never matches a scale in the chain, so
     * sub scales then continue down to milliseconds.
     */
    public void setFinestScaleUnits(int units) {
        switch (units) {
            case Calendar.MILLISECOND:
            case Calendar.SECOND:
            case Calendar.MINUTE:
            case Calendar.HOUR_OF_DAY:
            case Calendar.DAY_OF_MONTH:
            case Calendar.WEEK_OF_MONTH:
            case Calendar.MONTH:
            case Calendar.YEAR:
                finestUnits = units;
                scale = null;
                break;
            default:
                throw new IllegalArgumentException("Illegal date scale units");
        }
    }

    /**
     * Clearing scale makes the next getScale call build the top scale for the new unit.
     */
    public void setStartingScaleUnits(int units) {
        switch (units) {
            case Calendar.MILLISECOND:
            case Calendar.SECOND:
            case Calendar.MINUTE:
            case Calendar.HOUR_OF_DAY:
            case Calendar.DAY_OF_MONTH:
            case Calendar.WEEK_OF_MONTH:
            case Calendar.MONTH:
            case Calendar.YEAR:
                startingUnits = units;
                scale = null;
                break;
            default:
                throw new IllegalArgumentException("Illegal date scale units");
        }
    }

    /**
     * Counts below 1 are clamped to 1. Once enabled, the step scale replaces the unit-based
     * scales, since nothing here clears stepScaleEnabled.
     */
    public void setStepScale(int units, int count) {
        if (count < 1)
            count = 1;
        // stepUnits and stepCount change only after the unit is validated, so an invalid unit
        // leaves any earlier step scale in place.
        switch (units) {
            case Calendar.MILLISECOND:
            case Calendar.SECOND:
            case Calendar.MINUTE:
            case Calendar.HOUR_OF_DAY:
            case Calendar.DAY_OF_MONTH:
            case Calendar.WEEK_OF_MONTH:
            case Calendar.MONTH:
            case Calendar.YEAR:
                stepScaleEnabled = true;
                stepUnits = units;
                stepCount = count;
                break;
            default:
                throw new IllegalArgumentException("Illegal date scale units");
        }
    }

    public int getFinestScaleUnits() {
        return finestUnits;
    }

    public int getStartingScaleUnits() {
        return startingUnits;
    }

    /**
     * Divides the date's offset from the visible minimum by the visible length: in a window of
     * 1000 to 2000 ms, a date of 1500 maps to 0.5, and dates outside the window map below 0 or
     * above 1. A value that is not a Date throws ClassCastException.
     */
    public double map(Object val) {
        return (double) (((Date) val).getTime() - visibleRange.getLongMinimum()) / visibleRange.getRange();
    }

    /**
     * Inverse of map. The product is truncated toward zero by the long cast, so pos 0.25 in a
     * window of 1000 to 2000 ms gives 1250 ms.
     */
    public Object mapBack(double pos) {
        long date = (long) (pos * visibleRange.getRange()) + visibleRange.getLongMinimum();

        return new Date(date);
    }

    /**
     * A step scale is built anew on every call and never cached. Unit scales stay cached until a
     * setter or a view change clears scale. The switch covers all eight units the setters accept,
     * so the result is never null.
     */
    public AxisScale getScale() {
        if (stepScaleEnabled) {
            return new StepScale();
        }

        if (scale == null) {
            switch (startingUnits) {
                case Calendar.YEAR:
                    scale = new YearsScale();
                    break;
                case Calendar.MONTH:
                    scale = new MonthsScale();
                    break;
                case Calendar.DAY_OF_MONTH:
                    scale = new DaysScale();
                    break;
                case Calendar.WEEK_OF_MONTH:
                    scale = new WeeksScale();
                    break;
                case Calendar.HOUR_OF_DAY:
                    scale = new HoursScale();
                    break;
                case Calendar.MINUTE:
                    scale = new MinutesScale();
                    break;
                case Calendar.SECOND:
                    scale = new SecondsScale();
                    break;
                case Calendar.MILLISECOND:
                    scale = new MillisecondsScale();
                    break;
            }
        }


        return scale;
    }

    /**
     * Expects a Date key. The DateParser path is taken only when the java.version string sorts
     * lexically before "1.2".
     */
    public String formatKey(Object key) {
        if (System.getProperty("java.version").compareTo("1.2") >= 0)
            return dateFormat.format((Date) key);
        else {
            // runtimes older than 1.2 format the date through a DateParser
            return (new DateParser(dateFormat)).parse(key);
        }
    }

    /**
     * rangeAdjusting only notifies mapping listeners, without recomputing visibleRange. Shifts are
     * handled as changes. A change always recomputes visibleRange, but notifies listeners only
     * once the source has stopped adjusting.
     */
    private class RangeListener implements AxisMapperRangeListener, Serializable {

        public void rangeAdjusting(AxisMapperRange source) {
            fireMappingChanged();
        }

        public void rangeShifted(AxisMapperRange source) {
            rangeChanged(source);
        }

        public void rangeChanged(AxisMapperRange source) {
            syncVisibleRange();
            if (!source.isAdjusting())
                fireMappingChanged();
        }
    }

    // returns the index of the first date that is not earlier than the given time
    private static int binarySearchDate(Date[] dateArr, long date) {

        // The result is never dates.length: when every date is earlier, the search ends on the
        // last index, and an empty array gives 0. With marks at 10, 20 and 30 ms, a time of 25
        // moves first to 2, and a time of 35 also returns 2.
        int first = 0;
        int upto = dateArr.length - 1;
        int mid;
        // Each pass keeps the answer within [first, upto]; setting upto to mid rather than mid - 1
        // keeps an equal or later date as a candidate.
        while (first < upto) {
            mid = (first + upto) / 2;  // Compute mid point.
            long midVal = dateArr[mid].getTime();
            int cmp = date < midVal ? -1 : date == midVal ? 0 : 1;

            if (cmp > 0)
                first = mid + 1;  // Repeat search in top half.
            else
                upto = mid; // Repeat search in bottom half.
        }
        return first;
    }

    /**
     * Single-level scale with one mark every stepCount units of stepUnits; its label pattern falls
     * back per unit as in the switch below.
     */
    protected class StepScale extends DateScale {

        protected AxisScale subScale;

        protected StepScale() {
            super(stepUnits, stepCount);
            switch (stepUnits) {
                case Calendar.YEAR:
                    if (yearsFormat != null) {
                        setLabelFormat(yearsFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("yyyy"));
                    }
                    break;
                case Calendar.MONTH:
                    if (monthsFormat != null) {
                        setLabelFormat(monthsFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("MM"));
                    }
                    break;
                case Calendar.DAY_OF_MONTH:
                    if (daysFormat != null) {
                        setLabelFormat(daysFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("dd"));
                    }
                    break;
                // Week steps reuse the days format, because setDateFormat has no week slot.
                case Calendar.WEEK_OF_MONTH:
                    if (daysFormat != null) {
                        setLabelFormat(daysFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("dd"));
                    }
                    break;
                case Calendar.HOUR_OF_DAY:
                    if (hoursFormat != null) {
                        setLabelFormat(hoursFormat);
                    } else {
                        // Lowercase hh is the 12-hour clock, unlike the H pattern in HoursScale.
                        setLabelFormat(new SimpleDateFormat("hh"));
                    }
                    break;
                case Calendar.MINUTE:
                    if (minutesFormat != null) {
                        setLabelFormat(minutesFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("mm"));
                    }
                    break;
                case Calendar.SECOND:
                    if (secondsFormat != null) {
                        setLabelFormat(secondsFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("ss"));
                    }
                    break;
                case Calendar.MILLISECOND:
                    if (millisecondsFormat != null) {
                        setLabelFormat(millisecondsFormat);
                    } else {
                        setLabelFormat(new SimpleDateFormat("SSS"));
                    }
                    break;
            }
        }

        public AxisScale getSubScale() {
            return null;
        }

        public String getLabelAt(int index, Locale locale) {
            if (dateFormatSetByUser && scaleDateFormat != null) {
                return getLabelAt(index);
            } else {
                setLabelFormat(new SimpleDateFormat("dd:hh:mm:ss", locale));
                return getLabelAt(index);
            }
        }
    }

    /**
     * Finest level of the chain; it inherits the null sub scale from DateScale.
     */
    protected class MillisecondsScale extends DateScale {

        protected AxisScale subScale;

        protected MillisecondsScale() {
            super(Calendar.MILLISECOND, 1);
            if (millisecondsFormat != null) {
                setLabelFormat(millisecondsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("S");
            }
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    /**
     * Marks every 10 ms. Its sub scale is always MillisecondsScale, whatever finestUnits says.
     */
    protected class Milliseconds10Scale extends DateScale {

        protected AxisScale subScale;

        protected Milliseconds10Scale() {
            super(Calendar.MILLISECOND, 10);
            if (millisecondsFormat != null) {
                setLabelFormat(millisecondsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("SS");
            }
        }

        public AxisScale getSubScale() {
            if (subScale == null)
                subScale = new MillisecondsScale();
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    /**
     * Marks every 100 ms and always refines to 10 ms marks.
     */
    protected class Milliseconds100Scale extends DateScale {

        protected AxisScale subScale;

        protected Milliseconds100Scale() {
            super(Calendar.MILLISECOND, 100);
            if (millisecondsFormat != null) {
                setLabelFormat(millisecondsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("SSS");
            }
        }

        public AxisScale getSubScale() {
            if (subScale == null)
                subScale = new Milliseconds10Scale();
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }


    protected class SecondsScale extends DateScale {

        protected AxisScale subScale;

        protected SecondsScale() {
            super(Calendar.SECOND, 1);
            if (secondsFormat != null) {
                setLabelFormat(secondsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("ss");
            }
        }

        /**
         * Refines to 100 ms marks unless seconds are the finest unit.
         */
        public AxisScale getSubScale() {
            if (subScale == null
                    && finestUnits != Calendar.SECOND) {
                subScale = new Milliseconds100Scale();
            }
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    protected class Seconds10Scale extends DateScale {

        protected AxisScale subScale;

        protected Seconds10Scale() {
            super(Calendar.SECOND, 10);
            if (secondsFormat != null) {
                setLabelFormat(secondsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("ss");
            }
        }

        /**
         * The 10-second level always refines to single seconds, so finestUnits is checked only at
         * the one-second level.
         */
        public AxisScale getSubScale() {
            if (subScale == null)
                subScale = new SecondsScale();
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    protected class MinutesScale extends DateScale {

        protected AxisScale subScale;

        protected MinutesScale() {
            super(Calendar.MINUTE, 1);
            if (minutesFormat != null) {
                setLabelFormat(minutesFormat);
            } else {
                // HH is the 24-hour clock, so 14:05 is shown as "14:05".
                scaleDateFormat = new SimpleDateFormat("HH:mm");
            }
        }

        public AxisScale getSubScale() {
            // Refines to 10-second marks unless minutes are the finest unit.
            if (subScale == null
                    && finestUnits != Calendar.MINUTE) {
                subScale = new Seconds10Scale();
            }
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    protected class Minutes10Scale extends DateScale {

        protected AxisScale subScale;

        protected Minutes10Scale() {
            super(Calendar.MINUTE, 10);
            if (minutesFormat != null) {
                setLabelFormat(minutesFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("HH:mm");
            }
        }

        public AxisScale getSubScale() {
            // The 10-minute level always refines to single minutes.
            if (subScale == null)
                subScale = new MinutesScale();
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }
    }

    protected class HoursScale extends DateScale {

        protected AxisScale subScale;

        protected HoursScale() {
            super(Calendar.HOUR_OF_DAY, 1);
            if (hoursFormat != null) {
                setLabelFormat(hoursFormat);
            } else {
                // The quoted part is literal text, so hour 9 is labelled "9:00".
                setLabelFormat(new SimpleDateFormat("H':00'"));
            }
        }

        public AxisScale getSubScale() {
            // Refines to 10-minute marks unless hours are the finest unit.
            if (subScale == null
                    && finestUnits != Calendar.HOUR_OF_DAY) {
                subScale = new Minutes10Scale();
            }
            return subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            if (dateFormatSetByUser && scaleDateFormat != null) {
                return getLabelAt(index);
            } else {
                setLabelFormat(new SimpleDateFormat("H':00'", locale));
                return getLabelAt(index);
            }
        }

    }

    protected class DaysScale extends DateScale {

        protected AxisScale subScale;

        protected DaysScale() {
            super(Calendar.DAY_OF_MONTH, 1);
            if (daysFormat != null) {
                setLabelFormat(daysFormat);
            } else {
                setLabelFormat(new SimpleDateFormat("dd"));
            }
        }

        public String getLabelAt(int index, Locale locale) {
            if (dateFormatSetByUser && scaleDateFormat != null) {
                return getLabelAt(index);
            } else {
                setLabelFormat(new SimpleDateFormat("dd", locale));
                return getLabelAt(index);
            }
        }

        public AxisScale getSubScale() {
            // Refines to hours unless days are the finest unit.
            if (subScale == null
                    && finestUnits != Calendar.DAY_OF_MONTH) {
                subScale = new HoursScale();
            }
            return subScale;
        }
    }

    protected class WeeksScale extends DateScale {

        protected AxisScale subScale;

        /**
         * No label format is set; getLabelFor is overridden instead.
         */
        protected WeeksScale() {
            super(Calendar.WEEK_OF_MONTH, 1);
        }

        protected String getLabelFor(Date date) {
            // Calls setTime on the shared calendar, so the week number follows that calendar's
            // week rules and moves its time.
            calendar.setTime(date);
            return Integer.toString(calendar.get(Calendar.WEEK_OF_MONTH));
        }

        public String getLabelAt(int index, Locale locale) {
            return getLabelAt(index);
        }

        public AxisScale getSubScale() {
            // Refines to days unless weeks are the finest unit.
            if (subScale == null
                    && finestUnits != Calendar.WEEK_OF_MONTH) {
                subScale = new DaysScale();
            }

            return subScale;
        }
    }

    protected class MonthsScale extends DateScale {

        protected AxisScale subScale;

        protected MonthsScale() {
            super(Calendar.MONTH, 1);
            if (monthsFormat != null) {
                setLabelFormat(monthsFormat);
            } else {
                // Assigned directly, so dateFormatSetByUser stays false.
                scaleDateFormat = new SimpleDateFormat("MMM");
            }
        }

        public String getLabelAt(int index, Locale locale) {
            // On the first locale-aware call, the default is replaced with a locale-specific
            // "MMM". setLabelFormat then marks it as set, so later calls reuse that first locale.
            if (dateFormatSetByUser && scaleDateFormat != null) {
                return getLabelAt(index);
            } else {
                setLabelFormat(new SimpleDateFormat("MMM", locale));
                return getLabelAt(index);
            }
        }

        public AxisScale getSubScale() {
            if (subScale == null
                    && finestUnits != Calendar.MONTH) {
                // Weeks join the chain only here, and only when weeks are the finest unit, so that
                // chain ends at WeeksScale; any other finest unit below months goes to days.
                subScale = (finestUnits == Calendar.WEEK_OF_MONTH) ? (AxisScale) (new WeeksScale()) :
                        (AxisScale) (new DaysScale());
            }
            return subScale;
        }
    }

    protected class YearsScale extends DateScale {

        protected AxisScale subScale;

        protected YearsScale() {
            super(Calendar.YEAR, 1);
            if (yearsFormat != null) {
                setLabelFormat(yearsFormat);
            } else {
                scaleDateFormat = new SimpleDateFormat("yyyy");
            }
        }

        public String getLabelAt(int index, Locale locale) {
            // Uses the same first-locale rule as MonthsScale.
            if (dateFormatSetByUser && scaleDateFormat != null) {
                return getLabelAt(index);
            } else {
                setLabelFormat(new SimpleDateFormat("yyyy", locale));
                return getLabelAt(index);
            }
        }

        public AxisScale getSubScale() {
            // Refines to months unless years are the finest unit.
            if (subScale == null
                    && finestUnits != Calendar.YEAR) {
                subScale = new MonthsScale();
            }
            return subScale;
        }
    }

    /**
     * Holds marks computed once, when the scale is built, from visibleRange. mapMark and
     * getLabelAt also accept -1 and getMarkCount() as indexes, for lowerBound and upperBound,
     * which lie one step outside each end of the window.
     */
    public abstract class DateScale implements AxisScale, Serializable {

        protected final Date[] dates; // order is always from minDate to maxDate
        protected DateFormat scaleDateFormat;
        /**
         * True whenever setLabelFormat received a non-null format, including the scales' own
         * defaults; the locale-aware getLabelAt overrides consult it.
         */
        protected boolean dateFormatSetByUser = false;
        private final Date lowerBound; // the previous date before the first visible date
        private final Date upperBound; // the next date after the last visible date


        protected void setLabelFormat(DateFormat format) {
            scaleDateFormat = format;
            dateFormatSetByUser = (format != null);
        }

        protected DateScale(int field, int stepSize) {
            // Runs before the subclass constructor body, so the marks exist before a label format
            // is chosen. Setting the window start on the shared calendar overwrites its time.
            calendar.setTime(visibleRange.getMinimum());
            // Reset irrelevant fields to guarantee calendar stability
            Calendar firstDate = Calendar.getInstance();
            // Every case falls through to YEAR, so the placeholder year 2000 is always
            // overwritten.
            firstDate.clear();
            firstDate.set(Calendar.MILLISECOND, 0);
            firstDate.set(Calendar.SECOND, 0);
            firstDate.set(Calendar.MINUTE, 0);
            firstDate.set(Calendar.HOUR_OF_DAY, 0);
            firstDate.set(Calendar.DAY_OF_MONTH, 1);
            firstDate.set(Calendar.MONTH, 0);
            firstDate.set(Calendar.YEAR, 2000);
            firstDate.setTimeZone(calendar.getTimeZone());

            // Set relevant fields to have required values only for defined granularities
            switch (field) {
                // The cases fall through on purpose. The chosen field and every coarser one are
                // copied from the visible minimum, while finer fields keep the reset values above.
                // For MONTH, a minimum of 14 Mar 10:25 becomes 1 Mar 00:00:00.000. The alignment
                // below then rounds down to a multiple of the step: minute 37 with a step of 10
                // loses 7 minutes and starts at :30. MONTH is zero-based, so month steps count
                // from January. WEEK_OF_MONTH copies the day, month and year, and is then moved
                // back to the start of the week before.
                case Calendar.MILLISECOND:
                    firstDate.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                case Calendar.SECOND:
                    firstDate.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                case Calendar.MINUTE:
                    firstDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                case Calendar.HOUR_OF_DAY:
                    firstDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                case Calendar.WEEK_OF_MONTH:
                case Calendar.DAY_OF_MONTH:
                    firstDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                case Calendar.MONTH:
                    firstDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                case Calendar.YEAR:
                    firstDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            }
            // With Sunday as first day of the week, a Wednesday moves back 7 + 3 = 10 days, to the
            // Sunday of the week before. With Monday first, a Sunday moves back 6 days, to the
            // Monday that starts its own week. The first day of the week comes from firstDate, a
            // default-locale Calendar, not from the shared calendar.
            if (field == Calendar.WEEK_OF_MONTH) {
                // stick label to the beginning of the week
                addUnitsSafely(firstDate,
                        Calendar.DAY_OF_MONTH, -7 - (firstDate.get(Calendar.DAY_OF_WEEK) - firstDate.getFirstDayOfWeek()));
            }
            // align the start to a multiple of the step size
            addUnitsSafely(firstDate, field, -(firstDate.get(field) % stepSize));

            ObjectArray objArray = new ObjectArray();

            // collect the dates that lie within the visible range
            while (true) {
                // firstDate advances before the tests, so when the loop breaks it is one step past
                // the first mark beyond the window. Marks equal to either end are kept. For a
                // window of 10:25 to 11:05 with 10-minute steps, the start aligns to 10:20, which
                // is skipped; 10:30 to 11:00 are kept, and 11:10 ends the loop.
                Date addDate = firstDate.getTime();
                addUnitsSafely(firstDate, field, stepSize); // move one step ahead
                if (addDate.before(visibleRange.getMinimum())) {
                    continue;
                }
                if (addDate.after(visibleRange.getMaximum())) {
                    break;
                }
                objArray.addElement(addDate);
            }

            // dates keeps the loop order, earliest first, which binarySearchDate relies on.
            dates = (Date[]) objArray.toArray(new Date[objArray.size()]);

            // get the next unit after last visible one
            addUnitsSafely(firstDate, field, -stepSize);
            // Stepping back once gives the first mark past the window, which is 11:10 in the
            // example above.
            upperBound = firstDate.getTime();

            // get the previous unit before first visible one
            if (dates.length != 0)
                firstDate.setTime(dates[0]); // restore to the first date
            // With no visible marks, firstDate still holds upperBound, so lowerBound is one step
            // before it. For a negative step, a plain add does what addUnitsSafely would. In the
            // example, lowerBound is 10:20.
            firstDate.add(field, -stepSize);
            lowerBound = firstDate.getTime();
        }

        /**
         * Adds units to the calendar field. On the Microsoft VM positive steps
         * are applied one unit at a time; elsewhere Calendar.add is used directly.
         *
         * @param calendar the calendar to manipulate
         * @param field    the field to add to
         * @param step     the number of units to add
         */
        private void addUnitsSafely(Calendar calendar, int field, int step) {
            if (!JavaVersion.isMicrosoftVM()) {
                calendar.add(field, step);
                return;
            }

            if (step > 0) {
                for (int i = 0; i < step; i++) {
                    advanceOneUnit(calendar, field);
                }
            } else {
                calendar.add(field, step);
            }
        }

        /**
         * Adds one unit and clears the finer fields, so a monthly step from 15 Mar 10:00 lands on
         * 1 Apr 00:00. If the time did not move forward, it adds two more days for day steps and
         * two hours for any other unit.
         */
        private void advanceOneUnit(Calendar calendar, int field) {
            Date beforeAdvance = calendar.getTime();
            calendar.add(field, 1);
            truncateToUnit(calendar, field);
            Date afterAdvance = calendar.getTime();
            if (beforeAdvance.equals(afterAdvance) || beforeAdvance.after(afterAdvance)) {
                if (field == Calendar.DATE) {
                    calendar.add(Calendar.DATE, 2);
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, 2);
                }
            }
        }

        /**
         * The fall-through clears every field finer than the given one. DATE is the same constant
         * as DAY_OF_MONTH, and WEEK_OF_MONTH and MILLISECOND clear nothing.
         */
        private void truncateToUnit(Calendar calendar, int field) {
            switch (field) {
                case Calendar.YEAR:
                    calendar.set(Calendar.MONTH, 0);
                case Calendar.MONTH:
                    calendar.set(Calendar.DATE, 1);
                case Calendar.DATE:
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                case Calendar.HOUR_OF_DAY:
                    calendar.set(Calendar.MINUTE, 0);
                case Calendar.MINUTE:
                    calendar.set(Calendar.SECOND, 0);
                case Calendar.SECOND:
                    calendar.set(Calendar.MILLISECOND, 0);
                default:
                    break;
            }
        }

        /**
         * Needs scaleDateFormat to be set; WeeksScale, which never sets it, overrides this method.
         */
        protected String getLabelFor(Date date) {
            if (System.getProperty("java.version").compareTo("1.2") >= 0)
                return scaleDateFormat.format(date);
            else {
                // runtimes older than 1.2 format the date through a DateParser
                return (new DateParser(scaleDateFormat)).parse(date);
            }
        }

        /**
         * Any index other than -1 or one in [0, dates.length] throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getLabelAt(int index) {
            if (index == -1) {
                return getLabelFor(lowerBound);
            }
            if (index == dates.length) {
                return getLabelFor(upperBound);
            }
            return getLabelFor(dates[index]);
        }

        // map a mark to 0-1 coordinates of the visible range
        public double mapMark(int index) {
            long date; // the date to map
            if (index == -1) {
                date = lowerBound.getTime();
            } else if (index == dates.length) {
                date = upperBound.getTime();
            } else {
                date = dates[index].getTime();
            }
            // Uses the same formula as map. For the 10:25 to 11:05 window, lowerBound 10:20 maps
            // to -0.125 and upperBound 11:10 maps to 1.125.
            return (double) (date - visibleRange.getLongMinimum()) / visibleRange.getRange();
        }

        public int findNearestMark(double pos) {
            // Turns the position into a time as mapBack does and takes the mark at or after it. It
            // moves to the previous mark only when that one is strictly closer, so ties go to the
            // later mark. With marks at 10, 20 and 30 ms and a time of 14, the search gives 1, and
            // 4 < 6 moves it to 0. With no marks it returns 0, which getLabelAt and mapMark read
            // as upperBound.
            long date = visibleRange.getLongMinimum() + (long) (pos * visibleRange.getRange());
            int index = binarySearchDate(dates, date);
            // check the previous date
            if (index > 0 && date - dates[index - 1].getTime() < dates[index].getTime() - date)
                --index;

            return index;
        }

        public int getMarkCount() {
            // Counts only the visible marks, not the two bounds.
            return dates.length;
        }

        public AxisScale getSubScale() {
            // The base scale has no finer level; the unit scales override this method to build
            // their sub scales.
            return null;
        }
    }

}
